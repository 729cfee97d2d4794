/*
 * Draws, for every score column of a tab-separated score table, a scatter plot of score against
 * distance over the site pairs the SitePairValidator accepts. All charts are written through one
 * ChartManager to the plot file. plot first counts the valid rows to size the arrays, then
 * re-reads the whole file once per score column, so the work grows with the number of scores times
 * the number of rows.
 */
package org.telnofen.coevolution.core.tasks;

import com.lowagie.text.DocumentException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.DefaultXYDataset;

/**
 * The CoevolutionScoresPlotter is used to analyze the quality of a scoring scheme.
 * {@link CoevolutionScoresPlotter} visualizes the correlation between each score and the
 * inter-residue distance of the valid site pairs in scatter plots.
 */
public class CoevolutionScoresPlotter
{
    /**
     * Expects a header with three leading columns followed by the score names. Each row holds two
     * positions, whose alignment column is the integer before '(', then a distance and the scores.
     * Reading stops at end of file or at the first empty line.
     */
    public static void plot(File scoreFile,
                            File plotFile,
                            SitePairValidator sitePairValidator) throws DocumentException, IOException
    {
        BufferedReader scoreFileReader = null;
        OutputStream plotFileOutputStream = null;

        try
        {
            scoreFileReader = new BufferedReader(new FileReader(scoreFile));
            plotFileOutputStream = new FileOutputStream(plotFile);

            /*******************************
            * Obtain valid site pairs
            *******************************/

            String line = scoreFileReader.readLine();
            StringTokenizer st = new StringTokenizer(line, "\t", false);
            // The first three header columns belong to the two positions and the distance.
            int scoreCount = st.countTokens() - 3;
            String[] scoreNames = new String[scoreCount];

            st.nextToken();
            st.nextToken();
            st.nextToken();

            for (int i = 0; i < scoreNames.length; i++)
            {
                scoreNames[i] = st.nextToken();
            }

            // Counted first so that each score's arrays can be sized exactly.
            int validSitePairCount = 0;

            line = scoreFileReader.readLine();

            while (line != null && line.length() != 0)
            {
                st = new StringTokenizer(line, "\t", false);

                String posI = st.nextToken();
                int msaPosI = Integer.parseInt(posI.substring(0, posI.indexOf("(")));
                String posJ = st.nextToken();
                int msaPosJ = Integer.parseInt(posJ.substring(0, posJ.indexOf("(")));

                if (sitePairValidator.isValidSitePair(msaPosI, msaPosJ))
                {
                    validSitePairCount++;
                }

                line = scoreFileReader.readLine();
            }

            // One chart slot per score column.
            ChartManager chartManager = new ChartManager(plotFileOutputStream, scoreNames.length);

            for (int scoreIndex = 0; scoreIndex < scoreCount; scoreIndex++)
            {
                double[][] data = new double[2][];

                for (int i = 0; i < 2; i++)
                {
                    data[i] = new double[validSitePairCount];
                }

                // The previous reader is closed and the file reopened, so every score column
                // starts from the header again.
                scoreFileReader.close();
                scoreFileReader = new BufferedReader(new FileReader(scoreFile));

                line = scoreFileReader.readLine();
                line = scoreFileReader.readLine();

                int lineCount = 0;
                // Smallest finite score in this column; it stays Double.MAX_VALUE if every value
                // is infinite or NaN.
                double minScore = Double.MAX_VALUE;

                while (line != null && line.length() != 0)
                {
                    st = new StringTokenizer(line, "\t", false);

                    String posI = st.nextToken();
                    int msaPosI = Integer.parseInt(posI.substring(0, posI.indexOf("(")));
                    String posJ = st.nextToken();
                    int msaPosJ = Integer.parseInt(posJ.substring(0, posJ.indexOf("(")));

                    if (sitePairValidator.isValidSitePair(msaPosI, msaPosJ))
                    {
                        double dist = Double.parseDouble(st.nextToken());

                        // Skips the score columns before the one being plotted.
                        for (int i = 0; i < scoreIndex; i++)
                        {
                            st.nextToken();
                        }

                        double score = Double.parseDouble(st.nextToken());

                        if (!Double.isInfinite(score) && !Double.isNaN(score) &&
                            score < minScore)
                        {
                            minScore = score;
                        }

                        data[0][lineCount] = score;
                        data[1][lineCount] = dist;
                        lineCount++;
                    }

                    line = scoreFileReader.readLine();
                }

                // Infinite and NaN scores are drawn at the smallest finite score, e.g. scores 2.5,
                // NaN, 0.7 are plotted as 2.5, 0.7, 0.7, so every point gets a finite x.
                for (int i = 0; i < validSitePairCount; i++)
                {
                    if (Double.isInfinite(data[0][i]) || Double.isNaN(data[0][i]))
                    {
                        data[0][i] = minScore;
                    }
                }

                DefaultXYDataset dataset = new DefaultXYDataset();

                // Row 0 of the series is x (the score) and row 1 is y (the distance).
                dataset.addSeries("", data);
                
                JFreeChart chart = ChartFactory.createScatterPlot(
                        "", scoreNames[scoreIndex], "Inter-residue distance", dataset,
                        PlotOrientation.VERTICAL, false, false, false);

                chartManager.addChart(scoreIndex, chart);
            }

            // Finishes the charts while plotFileOutputStream is still open; the finally block
            // closes that stream afterwards.
            chartManager.close();
        }
        finally
        {
            // Each close has its own try, so a failure, or a resource that is still null, does not
            // stop the other from closing.
            try
            {
                scoreFileReader.close();
            }
            catch (Exception e)
            {
            }
            try
            {
                plotFileOutputStream.close();
            }
            catch (Exception e)
            {
            }
        }
    }
}
