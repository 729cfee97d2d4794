/*
 * Ranks the site pairs of a tab-separated score table by each score column, and by each configured
 * combination of columns, then reports how close in space the top-ranked pairs are. analyze reads
 * the settings and passes over the score file several times: once to count and record the valid
 * pairs, once to collect their distances, and once more per score or combination inside
 * getScoreOrderedDists. That method returns the distances in descending score order, using the
 * merge sort coSort. Every pass keeps only the rows the SitePairValidator accepts, in file order,
 * so index j in every array refers to the same pair.
 */
package org.telnofen.coevolution.core.tasks;

import com.lowagie.text.DocumentException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;

import org.telnofen.coevolution.core.config.Config;
import org.telnofen.coevolution.core.config.ConfigException;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.DefaultXYDataset;

import umontreal.iro.lecuyer.probdist.HypergeometricDist;

/**
 * The CoevolutionScoresAnalyzer is used to analyze the quality of scoring schemes.
 * {@link CoevolutionScoresAnalyzer} quantifies and visualizes the quality of each score and
 * each configured score combination through global measurements such as mean distances of the
 * top-scoring site pairs, counts of interacting pairs among them with their p-values, and the
 * area under the ROC curve. It is not parameterized by a specific score threshold; instead the
 * measurements are reported at the configured reporting points.
 */
public class CoevolutionScoresAnalyzer
{
    /**
     * Runs the whole analysis. The score file needs a header with three leading columns followed
     * by one name per score. Each data row holds the first position, the second position, the
     * distance and then the scores, where a position starts with an integer alignment column
     * followed by '('. Reading stops at end of file or at the first empty line. If no row passes
     * the validator, the method returns before any analysis row is written.
     */
    public static void analyze(File scoreFile,
                               File analysisFile,
                               File validSitePairsFile,
                               File rocFile,
                               SitePairValidator sitePairValidator,
                               String headerPrefix,
                               String linePrefix,
                               Config config) throws ConfigException, DocumentException, IOException
    {
        BufferedReader scoreFileReader = null;
        PrintWriter analysisFileWriter = null;
        PrintWriter validSitePairsFileWriter = null;
        OutputStream rocFileOutputStream = null;
        // Seeded from the clock, so the sampled p-values of the mean distances vary slightly from
        // run to run.
        Random rand = new Random(System.currentTimeMillis());

        try
        {
            System.out.print("Plot ROC curves? ");
            // Plotting is turned on only by the text true, in any letter case.
            boolean plotROCCurves = config.getProperty("plotROCCurves").equalsIgnoreCase("true");

            System.out.println(plotROCCurves);

            System.out.print("Interaction distance: ");
            double interactDist = Double.parseDouble(config.getProperty("interactDist"));

            System.out.println(interactDist);
            // Zero is accepted, and a pair at exactly this distance counts as interacting because
            // every later test uses <=.
            if (interactDist < 0)
            {
                throw new ConfigException("Invalid interaction distance.");
            }

            System.out.print("Scoring function combinations: ");
            String funcCombsStr = config.getProperty("funcCombs");

            System.out.println(funcCombsStr);

            // A missing setting means there are no combinations, so only the single scores are
            // analyzed.
            if (funcCombsStr == null)
            {
                funcCombsStr = "";
            }

            // Combinations are separated by ';' and their members by ','. Each member is a
            // zero-based index into the score columns, e.g. "0,2;1,3,4" gives two combinations.
            StringTokenizer stCombs = new StringTokenizer(funcCombsStr, ";");
            int combCount = stCombs.countTokens();
            int[][] funcCombs = new int[combCount][];

            for (int i = 0; i < combCount; i++)
            {
                StringTokenizer stFuncs = new StringTokenizer(stCombs.nextToken(), ",");

                funcCombs[i] = new int[stFuncs.countTokens()];
                for (int j = 0; j < funcCombs[i].length; j++)
                {
                    int func = Integer.parseInt(stFuncs.nextToken());
                    funcCombs[i][j] = func;

                    if (func < 0)
                    {
                        throw new ConfigException("Invalid function: " + func);
                    }
                }

                // The sort is required: the combination overload of getScoreOrderedDists only
                // moves forward through a row's columns, the duplicate check below compares only
                // neighbours, and combination names are built in this order.
                Arrays.sort(funcCombs[i]);

                for (int j = 0; j < funcCombs[i].length - 1; j++)
                {
                    if (funcCombs[i][j] == funcCombs[i][j + 1])
                    {
                        throw new ConfigException("Duplicated function: " +
                                                  funcCombs[i][j]);
                    }
                }
            }

            System.out.print("Reporting points: ");
            String alphaStr = config.getProperty("alphas");
            System.out.println(alphaStr);

            // Reporting points stay as text until the valid pair count is known, because a value
            // ending in % is relative to that count.
            stCombs = new StringTokenizer(alphaStr, ",");
            int alphaCount = stCombs.countTokens();
            String[] alphaStrs = new String[alphaCount];

            for (int i = 0; i < alphaCount; i++)
            {
                alphaStrs[i] = stCombs.nextToken();
            }

            /***********************
            * Open files
            **********************/

            scoreFileReader = new BufferedReader(new FileReader(scoreFile));

            // An existing analysis file is appended to without a new header, so earlier rows only
            // line up with new ones if they used the same reporting points.
            if (analysisFile.exists())
            {
                analysisFileWriter = new PrintWriter(new FileWriter(analysisFile, true));
            }
            else
            {
                analysisFileWriter = new PrintWriter(new FileWriter(analysisFile));
                analysisFileWriter.print(headerPrefix + "Coevolution score");

                for (int i = 0; i < alphaCount; i++)
                {
                    analysisFileWriter.print("\tMean" + alphaStrs[i] +
                                             "\tpMean" + alphaStrs[i]);
                    analysisFileWriter.print("\tInteract" + alphaStrs[i] +
                                             "\tpInteract" + alphaStrs[i]);
                }

                analysisFileWriter.print("\tAUC");

                for (int i = 0; i < alphaCount; i++)
                {
                    // Intersection columns are always in the header, but only combination rows
                    // fill them.
                    analysisFileWriter.print("\tIntersection" + alphaStrs[i]);
                }

                analysisFileWriter.println();
            }

            validSitePairsFileWriter = new PrintWriter(new FileWriter(validSitePairsFile));

            if (plotROCCurves)
            {
                rocFileOutputStream = new FileOutputStream(rocFile);
            }

            /*******************************
            * Obtain valid site pairs
            *******************************/

            String line = scoreFileReader.readLine();
            StringTokenizer st = new StringTokenizer(line, "\t", false);
            // The first three header columns belong to the two positions and the distance; the
            // remaining ones name the scores.
            int scoreCount = st.countTokens() - 3;
            String[] scoreNames = new String[scoreCount];

            st.nextToken();
            st.nextToken();
            st.nextToken();

            for (int i = 0; i < scoreNames.length; i++)
            {
                scoreNames[i] = st.nextToken();
            }

            int validSitePairCount = 0;

            line = scoreFileReader.readLine();

            while (line != null && line.length() != 0)
            {
                st = new StringTokenizer(line, "\t", false);

                String posI = st.nextToken();
                // The alignment position is the integer before the first '('. A token without '('
                // makes substring throw.
                int msaPosI = Integer.parseInt(posI.substring(0, posI.indexOf("(")));
                String posJ = st.nextToken();
                int msaPosJ = Integer.parseInt(posJ.substring(0, posJ.indexOf("(")));

                if (sitePairValidator.isValidSitePair(msaPosI, msaPosJ))
                {
                    validSitePairCount++;
                    validSitePairsFileWriter.println(posI + "\t" + posJ);
                }

                line = scoreFileReader.readLine();
            }

            scoreFileReader.close();

            // The finally block still closes the files opened so far.
            if (validSitePairCount == 0)
            {
                return;
            }

            /****************
            * Parse alphas
            ****************/

            int[] alphas = new int[alphaStrs.length];

            int alphaMax = 0;

            for (int i = 0; i < alphas.length; i++)
            {
                if (alphaStrs[i].endsWith("%"))
                {
                    // A percentage is taken of the valid pair count and truncated, e.g. "10%" with
                    // 254 valid pairs gives (int) (10 * 254 / 100) = 25.
                    alphas[i] = (int) (Double.parseDouble(alphaStrs[i].substring(0, alphaStrs[i].length() - 1)) *
                                       validSitePairCount / 100);
                }
                else
                {
                    alphas[i] = Integer.parseInt(alphaStrs[i]);
                }

                // alphaMax sets how many pairs each random draw below must contain.
                if (alphas[i] > alphaMax)
                {
                    alphaMax = alphas[i];
                }
            }

            /**************************
            * Obtain the distances
            **************************/

            double[] dists = new double[validSitePairCount];
            // Filled in the same order as the first pass, so dists[j] belongs to the j-th valid
            // pair.
            int validSitePairPtr = 0;
            int interactingPairCount = 0;

            scoreFileReader = new BufferedReader(new FileReader(scoreFile));
            line = scoreFileReader.readLine();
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
                    // The third column is the distance.
                    double dist = Double.parseDouble(st.nextToken());

                    dists[validSitePairPtr++] = dist;

                    // This count is the number of positives for the hypergeometric p-values, the
                    // AUC and the ROC curve.
                    if (dist <= interactDist)
                    {
                        interactingPairCount++;
                    }
                }

                line = scoreFileReader.readLine();
            }

            /**************************************
            * Obtain random subsamples of mean distances
            **************************************/

            int subsampleCount = 100000;
            double[][] sampleMeanDists = new double[alphaCount][];

            for (int k = 0; k < alphaCount; k++)
            {
                sampleMeanDists[k] = new double[subsampleCount];
                Arrays.fill(sampleMeanDists[k], 0.0);
            }

            // Each draw picks alphaMax distinct valid pairs uniformly at random. The loop ends
            // only once that many distinct indexes exist, so it needs alphaMax to be no larger
            // than validSitePairCount.
            for (int t = 0; t < subsampleCount; t++)
            {
                Set sample = new HashSet(alphaMax);

                while (sample.size() < alphaMax)
                {
                    Integer index = new Integer(rand.nextInt(validSitePairCount));

                    sample.add(index);
                }

                // Each reporting point averages the first alphas[k] indexes in the set's iteration
                // order, so a smaller point uses a subset of the pairs drawn for the largest one.
                for (int k = 0; k < alphaCount; k++)
                {
                    double sampleMean = 0.0;
                    Iterator iter = sample.iterator();

                    for (int j = 0; j < alphas[k]; j++)
                    {
                        int index = ((Integer) iter.next()).intValue();

                        sampleMean += dists[index];
                    }

                    sampleMean /= alphas[k];

                    sampleMeanDists[k][t] = sampleMean;
                }
            }

            // Ascending order lets binarySearch below count the sample means that are at most the
            // observed mean.
            for (int k = 0; k < alphaCount; k++)
            {
                Arrays.sort(sampleMeanDists[k]);
            }

            /**********************
            * Analyze scores
            **********************/

            ChartManager chartManager = null;

            if (plotROCCurves)
            {
                // One chart slot per score and per combination, addressed by i below.
                chartManager = new ChartManager(rocFileOutputStream, scoreNames.length + combCount);
            }

            for (int i = 0; i < scoreCount + combCount; i++)
            {
                /**************************************************************
                * Quantify global statistics of the top-scoring valid site pairs:
                * mean distances, interaction counts and their p-values
                ***************************************************************/

                int[] intersectionSizes = new int[alphaCount];

                // Both overloads return the valid pairs' distances in descending score order; only
                // the combination overload fills intersectionSizes.
                double[] scoreOrderedDists = i < scoreCount ?
                                             getScoreOrderedDists(scoreFile, dists,
                                                                  sitePairValidator, i) :
                                             getScoreOrderedDists(scoreFile, dists,
                                                                  sitePairValidator,
                                                                  funcCombs[i - scoreCount],
                                                                  alphas, intersectionSizes);
                double[] meanDists = new double[alphaCount];

                Arrays.fill(meanDists, 0.0);

                // Sums the distances of the alphas[k] best-ranked pairs for every reporting point
                // in one pass, and the division below turns each sum into a mean. A reporting
                // point of 0 would divide 0 by 0 and give NaN.
                for (int j = 0; j < alphaMax; j++)
                {
                    for (int k = 0; k < alphaCount; k++)
                    {
                        if (j < alphas[k])
                        {
                            meanDists[k] += scoreOrderedDists[j];
                        }
                    }
                }

                for (int k = 0; k < alphaCount; k++)
                {
                    meanDists[k] /= alphas[k];
                }

                int[] leqCounts = new int[alphaCount];

                for (int k = 0; k < alphaCount; k++)
                {
                    // Counts the sample means that are at most the observed mean. On an exact hit
                    // the position is advanced past all equal values; on a miss, binarySearch's
                    // -(insertion point) - 1 becomes the insertion point. E.g. with 500 smaller
                    // sample means and no ties, pos is 500 and the p-value is 500 / 100000 =
                    // 0.005.
                    int pos = Arrays.binarySearch(sampleMeanDists[k], meanDists[k]);

                    if (pos >= 0)
                    {
                        for (; pos < subsampleCount &&
                             sampleMeanDists[k][pos] == meanDists[k];
                             pos++);
                    }
                    else
                    {
                        pos = -1 * (pos + 1);
                    }

                    leqCounts[k] = pos;
                }

                double[] pMeanDists = new double[alphaCount];

                for (int k = 0; k < alphaCount; k++)
                {
                    // A low value means the top pairs are closer than random sets of the same size
                    // usually are.
                    pMeanDists[k] = (double) leqCounts[k] / subsampleCount;
                }

                int[] interactionCounts = new int[alphaCount];

                Arrays.fill(interactionCounts, 0);

                // Counts the interacting pairs among the top alphas[k] pairs for each reporting
                // point.
                for (int j = 0; j < alphaMax; j++)
                {
                    for (int k = 0; k < alphaCount; k++)
                    {
                        if (j < alphas[k] && scoreOrderedDists[j] <= interactDist)
                        {
                            interactionCounts[k]++;
                        }
                    }
                }

                double[] pInteractionCounts = new double[alphaCount];

                for (int k = 0; k < alphaCount; k++)
                {
                    // Upper tail of the hypergeometric distribution for drawing alphas[k] of
                    // validSitePairCount pairs, of which interactingPairCount interact. barF(x) is
                    // the chance of at least the observed count.
                    pInteractionCounts[k] = HypergeometricDist.barF(interactingPairCount,
                                                                    validSitePairCount,
                                                                    alphas[k],
                                                                    interactionCounts[k]);
                }

                /*****************************************
                * Specificity vs. sensitivity
                *****************************************/

                double mulFactor = 1.0 / interactingPairCount /
                                   (validSitePairCount - interactingPairCount);
                // The AUC is the fraction of (interacting, non-interacting) pairs in which the
                // interacting one ranks higher. Walking down the ranking, each non-interacting
                // pair adds the number of interacting pairs seen so far, scaled by 1 / (P * N).
                // E.g. the ranking I, N, I, N adds 1 and then 2, giving 3 / (2 * 2) = 0.75.
                int tp = 0;
                double auc = 0;

                for (int j = 0; j < validSitePairCount; j++)
                {
                    if (scoreOrderedDists[j] <= interactDist)
                    {
                        tp++;
                    }
                    else
                    {
                        auc += tp * mulFactor;
                    }
                }

                /**************************
                * Output the validation
                **************************/

                String scoreName = "";

                // A combination is named by its scores' names joined with commas in ascending
                // index order, e.g. "A,C".
                if (i < scoreCount)
                {
                    scoreName = scoreNames[i];
                }
                else
                {
                    for (int j = 0; j < funcCombs[i - scoreCount].length; j++)
                    {
                        scoreName += (j == 0 ? "" : ",") +
                                     scoreNames[funcCombs[i - scoreCount][j]];
                    }
                }

                analysisFileWriter.print(linePrefix + scoreName);

                for (int k = 0; k < alphaCount; k++)
                {
                    analysisFileWriter.print("\t" + meanDists[k] + "\t" + pMeanDists[k]);
                    analysisFileWriter.print("\t" + interactionCounts[k] + "\t" +
                                             pInteractionCounts[k]);
                }

                analysisFileWriter.print("\t" + auc);

                // Only combinations have intersection sizes, so single-score rows end after the
                // AUC.
                if (i >= scoreCount)
                {
                    for (int k = 0; k < alphaCount; k++)
                    {
                        analysisFileWriter.print("\t" + intersectionSizes[k]);
                    }
                }

                analysisFileWriter.println();

                /**********************
                * Output ROC curves
                **********************/

                if (plotROCCurves)
                {
                    // Row 0 holds x (1 - specificity) and row 1 holds y (sensitivity). Both start
                    // at the origin, so the curve has validSitePairCount + 1 points and ends at
                    // (1, 1) when both classes are present.
                    double[][] data = new double[2][];

                    for (int k = 0; k < 2; k++)
                    {
                        data[k] = new double[validSitePairCount + 1];
                        data[k][0] = 0;
                    }

                    tp = 0;

                    int fp = 0;

                    double xMulFactor = 1.0 / (validSitePairCount -
                                               interactingPairCount);
                    double yMulFactor = 1.0 / interactingPairCount;

                    for (int j = 0; j < validSitePairCount; j++)
                    {
                        if (scoreOrderedDists[j] <= interactDist)
                        {
                            tp++;
                        }
                        else
                        {
                            fp++;
                        }

                        data[0][j + 1] = fp * xMulFactor;
                        data[1][j + 1] = tp * yMulFactor;
                    }

                    DefaultXYDataset dataset = new DefaultXYDataset();

                    dataset.addSeries("", data);

                    JFreeChart chart = ChartFactory.createXYLineChart(
                            scoreName, "1 - specificity", "sensitivity",
                            dataset, PlotOrientation.VERTICAL, false, false, false);

                    // The chart goes into slot i, matching the order of the analysis rows.
                    chartManager.addChart(i, chart);
                }
            }

            // Finishes the chart output while rocFileOutputStream is still open; the finally block
            // closes that stream afterwards.
            if (plotROCCurves)
            {
                chartManager.close();
            }
        }
        finally
        {
            // Each close has its own try, so one failure, or a resource that was never opened and
            // is still null, does not stop the others from closing.
            try
            {
                scoreFileReader.close();
            }
            catch (Exception e)
            {
            }
            try
            {
                analysisFileWriter.close();
            }
            catch (Exception e)
            {
            }
            try
            {
                validSitePairsFileWriter.close();
            }
            catch (Exception e)
            {
            }
            try
            {
                rocFileOutputStream.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Re-reads the score file and returns dists reordered by descending value of score column
     * scoreIndex, counted from zero after the distance column. It relies on the validator
     * accepting the same rows in the same order as when dists was filled, so that scores[j] and
     * dists[j] describe the same pair.
     */
    protected static double[] getScoreOrderedDists(File scoreFile,
            double[] dists, SitePairValidator sitePairValidator, int scoreIndex)
            throws IOException
    {
        int validSitePairCount = dists.length;
        double[] scores = new double[validSitePairCount];
        int validSitePairPtr = 0;
        BufferedReader scoreFileReader = new BufferedReader(new FileReader(scoreFile));
        String line = scoreFileReader.readLine();

        line = scoreFileReader.readLine();

        while (line != null && line.length() != 0)
        {
            StringTokenizer st = new StringTokenizer(line, "\t", false);

            String posI = st.nextToken();
            int msaPosI = Integer.parseInt(posI.substring(0, posI.indexOf("(")));
            String posJ = st.nextToken();
            int msaPosJ = Integer.parseInt(posJ.substring(0, posJ.indexOf("(")));

            if (sitePairValidator.isValidSitePair(msaPosI, msaPosJ))
            {
                // Skips the distance column.
                st.nextToken();

                for (int j = 0; j < scoreIndex; j++)
                {
                    st.nextToken();
                }

                scores[validSitePairPtr++] = Double.parseDouble(st.nextToken());
            }

            line = scoreFileReader.readLine();
        }

        scoreFileReader.close();

        double[] scoreOrderedDists = new double[validSitePairCount];

        // Sorts a copy, so the shared dists stays in file order for the next score.
        for (int j = 0; j < validSitePairCount; j++)
        {
            scoreOrderedDists[j] = dists[j];
        }

        // The descending sort of the scores carries the distances along, and NaN scores end up
        // last.
        coSort(scores, scoreOrderedDists, false);

        return scoreOrderedDists;
    }

    /**
     * Returns the distances ordered by when each pair enters the top ranks of every score in
     * funcComb at once. It also records in intersectionSizes how many pairs lie in all of the
     * top-alphas[k] lists. funcComb must be ascending and free of duplicates, as analyze ensures.
     */
    protected static double[] getScoreOrderedDists(File scoreFile,
            double[] dists, SitePairValidator sitePairValidator, int[] funcComb,
            int[] alphas, int[] intersectionSizes) throws IOException
    {
        int validSitePairCount = dists.length;
        double[][] scores = new double[funcComb.length][];

        for (int i = 0; i < funcComb.length; i++)
        {
            scores[i] = new double[validSitePairCount];
        }

        int validSitePairPtr = 0;
        BufferedReader scoreFileReader = new BufferedReader(new FileReader(scoreFile));
        String line = scoreFileReader.readLine();

        line = scoreFileReader.readLine();

        while (line != null && line.length() != 0)
        {
            StringTokenizer st = new StringTokenizer(line, "\t", false);

            String posI = st.nextToken();
            int msaPosI = Integer.parseInt(posI.substring(0, posI.indexOf("(")));
            String posJ = st.nextToken();
            int msaPosJ = Integer.parseInt(posJ.substring(0, posJ.indexOf("(")));

            if (sitePairValidator.isValidSitePair(msaPosI, msaPosJ))
            {
                st.nextToken();

                int scoreIndex = 0;

                // Walks the row's score columns once, skipping forward to each wanted index.
                // scoreIndex moves past the column just read, so the next target is reached by
                // skipping from there.
                for (int funcCombPtr = 0; funcCombPtr != funcComb.length; funcCombPtr++)
                {
                    int targetScoreIndex = funcComb[funcCombPtr];

                    for (; scoreIndex != targetScoreIndex; scoreIndex++)
                    {
                        st.nextToken();
                    }

                    scores[funcCombPtr][validSitePairPtr] = Double.parseDouble(st.nextToken());
                    scoreIndex++;
                }

                validSitePairPtr++;
            }

            line = scoreFileReader.readLine();
        }

        scoreFileReader.close();

        // Row i lists pair indexes from best to worst by score funcComb[i]. The indexes are stored
        // as doubles because coSort carries a double array.
        double[][] sitePairOrders = new double[funcComb.length][];

        for (int i = 0; i < funcComb.length; i++)
        {
            sitePairOrders[i] = new double[validSitePairCount];

            for (int j = 0; j < validSitePairCount; j++)
            {
                sitePairOrders[i][j] = j;
            }

            coSort(scores[i], sitePairOrders[i], false);
        }

        // Only the orderings are needed from here on.
        scores = null;

        double[] scoreOrderedDists = new double[validSitePairCount];
        int[] checkedSitePairs = new int[validSitePairCount];

        Arrays.fill(checkedSitePairs, 0);

        validSitePairPtr = 0;

        int intersectionSize = 0;
        int alphaPtr = 0;

        // Rank j is taken from every ordering in turn, and a pair is appended as soon as it has
        // been seen in all of them, that is, once it lies in the top j + 1 of each score. E.g.
        // with orders (p2, p0, p1) and (p0, p2, p1), p0 and p2 both enter at j = 1 and p1 at j =
        // 2, giving p0, p2, p1. Every pair is appended exactly once, so the result is full.
        for (int j = 0; j < validSitePairCount; j++)
        {
            for (int i = 0; i < funcComb.length; i++)
            {
                int sitePairIndex = (int) sitePairOrders[i][j];

                checkedSitePairs[sitePairIndex]++;

                if (checkedSitePairs[sitePairIndex] == funcComb.length)
                {
                    scoreOrderedDists[validSitePairPtr++] = dists[sitePairIndex];
                    intersectionSize++;
                }
            }

            // After rank j, intersectionSize is the size of the intersection of the top-(j + 1)
            // lists, and it is stored when j + 1 equals the next reporting point. Points are
            // matched only in listed order, so they need to be ascending; a point that is skipped,
            // or one beyond validSitePairCount, leaves its entry at 0.
            if (alphaPtr < alphas.length && j + 1 == alphas[alphaPtr])
            {
                intersectionSizes[alphaPtr] = intersectionSize;
                alphaPtr++;
            }
        }

        return scoreOrderedDists;
    }

    /**
     * Sorts in ascending order by default.
     */
    protected static void coSort(double[] values, double[] auxValues)
    {
        coSort(values, auxValues, true);
    }

    protected static void coSort(double[] values, double[] auxValues, boolean ascending)
    {
        coSort(values, auxValues, ascending, 0, values.length - 1);
    }

    /**
     * Recursive merge sort of values[start..end], inclusive, that moves each auxValues entry along
     * with its value. NaN is placed after every number in either direction. On equal values the
     * merge takes the right half first, so ties do not keep their input order. The range must not
     * be empty; analyze returns before any sort when no valid pair exists.
     */
    protected static void coSort(double[] values, double[] auxValues, boolean ascending,
                                 int start, int end)
    {
        if (start == end)
        {
            return;
        }

        if (start == end - 1)
        {
            // Two-element base case: the pair is swapped when the first value is NaN or the two
            // are out of order.
            if (Double.isNaN(values[start]) ||
                (ascending && values[start] > values[end]) ||
                (!ascending && values[start] < values[end]))
            {
                double temp = values[start];

                values[start] = values[end];
                values[end] = temp;

                temp = auxValues[start];
                auxValues[start] = auxValues[end];
                auxValues[end] = temp;
            }

            return;
        }

        int mid = (start + end) / 2;

        coSort(values, auxValues, ascending, start, mid);
        coSort(values, auxValues, ascending, mid + 1, end);

        // Merges into temporary buffers and then copies back, because the two halves sit next to
        // each other in the same arrays.
        double[] tempValues = new double[end - start + 1];
        double[] tempAuxValues = new double[end - start + 1];
        int ptr1 = start;
        int ptr2 = mid + 1;

        for (int i = 0; i < tempValues.length; i++)
        {
            // Drains whichever half still has entries once the other is used up. Otherwise the
            // left value goes first when it strictly precedes the right one or the right one is
            // NaN. A NaN on the left fails both comparisons, so the right value goes first, which
            // keeps NaN last.
            if (ptr1 > mid)
            {
                tempValues[i] = values[ptr2];
                tempAuxValues[i] = auxValues[ptr2];
                ptr2++;
            }
            else if (ptr2 > end)
            {
                tempValues[i] = values[ptr1];
                tempAuxValues[i] = auxValues[ptr1];
                ptr1++;
            }
            else if (Double.isNaN(values[ptr2]) ||
                     (ascending && values[ptr1] < values[ptr2]) ||
                     (!ascending && values[ptr1] > values[ptr2]))
            {
                tempValues[i] = values[ptr1];
                tempAuxValues[i] = auxValues[ptr1];
                ptr1++;
            }
            else
            {
                tempValues[i] = values[ptr2];
                tempAuxValues[i] = auxValues[ptr2];
                ptr2++;
            }
        }

        for (int i = 0; i < tempValues.length; i++)
        {
            values[start + i] = tempValues[i];
            auxValues[start + i] = tempAuxValues[i];
        }
    }
}
