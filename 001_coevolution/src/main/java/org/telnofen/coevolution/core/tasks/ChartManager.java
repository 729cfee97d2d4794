/*
 * Lays out charts in a grid of three per row on a single PDF page sized for the given count. The
 * constructor opens the document and a full-page template with a Graphics2D that all later calls
 * share. Each addChart restyles one chart and draws it into the cell for its id, and close
 * disposes the graphics, places the template at the page origin and closes the document. Calls
 * must go constructor, any number of addChart, then close once.
 */
package org.telnofen.coevolution.core.tasks;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.OutputStream;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYDotRenderer;

/**
 * Draws multiple charts, laid out in a grid, into a single PDF page sized
 * to fit all of them.
 */
public class ChartManager {

    protected final static int leftMargin = 50; // a space for label axis values

    protected final static int rightMargin = 50; // a space for label axis values

    protected final static int topMargin = 50; // a space for title

    protected final static int bottomMargin = 50; // a space for label axis values

    protected final static int chartWidth = 200;

    protected final static int chartHeight = 200;

    protected final static int chartSpace = 25; // the space between charts

    protected final static int chartsPerRow = 3;

    protected final static Font titleFont
        = new Font("Arial", Font.PLAIN, 10);

    protected Document document = null;

    protected PdfContentByte pdfContent = null;

    protected PdfTemplate pdfTemplate = null;

    protected Graphics2D g2d = null;

    public ChartManager(OutputStream outStream, int chartCount) throws DocumentException {

        // Rounds up, so 7 charts need 3 rows.
        int rowCount = (chartCount % chartsPerRow == 0 ? (chartCount / chartsPerRow) : (chartCount / chartsPerRow + 1));

        // With these constants the page is 50 + 600 + 50 + 50 = 750 points wide, and 3 rows also
        // give 750 points of height.
        int documentWidth = leftMargin + chartsPerRow * chartWidth +
            (chartsPerRow - 1) * chartSpace + rightMargin;
        int documentHeight = topMargin + rowCount * chartHeight +
            (rowCount - 1) * chartSpace + bottomMargin;

        com.lowagie.text.Rectangle rectangle = new Rectangle(documentWidth, documentHeight);
        document = new Document(rectangle, leftMargin, rightMargin, topMargin, bottomMargin);
        PdfWriter pdfwriter = PdfWriter.getInstance(document, outStream);
        document.open();

        pdfContent = pdfwriter.getDirectContent();
        pdfTemplate = pdfContent.createTemplate(documentWidth, documentHeight);
        g2d = pdfTemplate.createGraphics(documentWidth, documentHeight, new DefaultFontMapper());
    }

    public void addChart(int chartId, JFreeChart chart) {

        chart.getTitle().setFont(titleFont); // smaller title font

        XYPlot plot = chart.getXYPlot();

        // Every point is drawn as a 1 by 1 dot, series 0 is coloured, and any renderer already on
        // the plot is replaced.
        XYDotRenderer renderer = new XYDotRenderer();
        renderer.setDotWidth(1);
        renderer.setDotHeight(1);
        renderer.setSeriesPaint(0, new Color(96, 128, 255));
        plot.setRenderer(renderer);

        // Ids fill rows left to right, so id 4 lands in row 1, column 1 at x = 275 and y = 275,
        // with y counted down from the top of the template.
        int row = chartId / chartsPerRow;
        int col = chartId % chartsPerRow;
        int x = leftMargin + col * (chartWidth + chartSpace);
        int y = topMargin + row * (chartHeight + chartSpace);
        Rectangle2D.Double area = new Rectangle2D.Double(x, y, chartWidth, chartHeight);
        chart.draw(g2d, area);
    }

    public void close() {
        g2d.dispose();
        // Charts become visible on the page only here, when the template is stamped onto it, so
        // anything drawn after close is lost.
        pdfContent.addTemplate(pdfTemplate, 0.0f, 0.0f);
        document.close();
    }

}
