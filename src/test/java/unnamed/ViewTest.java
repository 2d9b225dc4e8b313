/*
 * Checks how the chart is viewed and navigated: zoom buttons, band drags, the scrollbar,
 * right-button pans, arrow keys, cursor modes, display options, panel sizes and drawn links. Each
 * test opens a basic user's IBM session and drives the frame and chart with simulated mouse and
 * key events or the page's setters. It then checks the chart's DateAxis window (offset, right
 * edge, visible count), its panes and flags, or its painted pixels. The DateAxis carries over from
 * step to step within a test, so the order of steps matters. Each test stops its session in a
 * finally block.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.StandIn.key;
import static unnamed.StandIn.menu;
import static unnamed.StandIn.mouse;
import static unnamed.StandIn.openNewSession;
import static unnamed.StandIn.painted;
import static unnamed.StandIn.ready;
import static unnamed.StandIn.stopSession;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

import prophet.chart.HostPage;

/** C1-C6: viewing and navigating the chart, through its controls, the mouse and the page script. */
public class ViewTest {

    /**
     * Zoom in halves the bars on show and keeps the last bar at the right edge, and zoom out
     * doubles them again. A band dragged across bars 100 to 150 shows exactly those bars, and
     * Unzoom or a double click shows every bar.
     */
    @Test
    public void zoomButtonsDragBandAndUnzoomChangeTheBarsOnShow() throws Exception {
        HostPage page = openNewSession("symbol=IBM", "USERNAME=basic");
        try {
            ChartController cc = ready(page);
            DateAxis view = cc.chart.dataView;
            int all = view.size();
            assertEquals(all, view.getVisibleCount());
            click(cc.frame.zoomInButton, 5, 5);
            // Integer halving: with 253 bars, zoom in shows 126.
            assertEquals(all / 2, view.getVisibleCount());
            assertEquals(all - 1, view.getRight());
            click(cc.frame.zoomOutButton, 5, 5);
            // Doubling the halved count loses one bar for an odd total, e.g. 126 * 2 = 252 of 253.
            assertEquals(all / 2 * 2, view.getVisibleCount());
            assertEquals(all - 1, view.getRight());

            // drag a band across bars 100..150 of the price pane
            int y = cc.chart.mainPane.topOffset + 40;
            // One pixel past a bar's x keeps the point on that bar, so the band runs from bar 100
            // to bar 150.
            int x1 = view.xOfIndex(100) + 1, x2 = view.xOfIndex(150) + 1;
            mouse(cc.chart, MouseEvent.MOUSE_MOVED, x1, y, 0);
            mouse(cc.chart, MouseEvent.MOUSE_PRESSED, x1, y, 0);
            mouse(cc.chart, MouseEvent.MOUSE_DRAGGED, x2, y, 0);
            mouse(cc.chart, MouseEvent.MOUSE_RELEASED, x2, y, 0);
            // The band's first and last bars become the offset and the inclusive right edge.
            assertEquals(100, view.getOffset());
            assertEquals(150, view.getRight());

            menu(cc.frame, "Unzoom");
            assertEquals(all, view.getVisibleCount());

            // a double click shows every bar again
            click(cc.frame.zoomInButton, 5, 5);
            Thread.sleep(1000);
            // Five bars in from the right edge, on a bar that is still on show after zooming in.
            int x = view.xOfIndex(view.getRight() - 5) + 1;
            mouse(cc.chart, MouseEvent.MOUSE_MOVED, x, y, 0);
            // Two press-and-release pairs at one point make the double click.
            for (int i = 0; i < 2; i++) {
                mouse(cc.chart, MouseEvent.MOUSE_PRESSED, x, y, 0);
                mouse(cc.chart, MouseEvent.MOUSE_RELEASED, x, y, 0);
            }
            assertEquals(all, view.getVisibleCount());
        } finally {
            stopSession(page);
        }
    }

    /**
     * After two zoom-ins, the view is moved with the scrollbar, with a right-button drag and with
     * the arrow keys at its edges.
     */
    @Test
    public void scrollBarPanAndArrowKeysMoveTheView() throws Exception {
        HostPage page = openNewSession("symbol=IBM", "USERNAME=basic");
        try {
            ChartController cc = ready(page);
            DateAxis view = cc.chart.dataView;
            click(cc.frame.zoomInButton, 5, 5);
            click(cc.frame.zoomInButton, 5, 5);
            int count = view.getVisibleCount();
            // The scrollbar is updated after the zoom, so the test waits until its visible amount
            // equals the bars on show.
            assertTrue(StandIn.waitFor(() -> cc.frame.chartScrollbar.getVisibleAmount() == count, 5000));

            // setValue alone fires no AdjustmentEvent in AWT, so one carrying the same value, 40,
            // is dispatched by hand.
            EventQueue.invokeAndWait(() -> {
                cc.frame.chartScrollbar.setValue(40);
                cc.frame.chartScrollbar.dispatchEvent(new AdjustmentEvent(cc.frame.chartScrollbar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                        AdjustmentEvent.TRACK, 40));
            });
            // The scrollbar's value becomes the view's offset, and scrolling leaves the count on
            // show unchanged.
            assertEquals(40, view.getOffset());
            assertEquals(count, view.getVisibleCount());

            // a right-button drag of ten bars to the right shows ten earlier bars
            int y = cc.chart.mainPane.topOffset + 40;
            int x = view.xOfIndex(60);
            mouse(cc.chart, MouseEvent.MOUSE_MOVED, x, y, 0);
            mouse(cc.chart, MouseEvent.MOUSE_PRESSED, x, y, InputEvent.META_MASK);
            mouse(cc.chart, MouseEvent.MOUSE_DRAGGED, view.xOfIndex(70), y, InputEvent.META_MASK);
            mouse(cc.chart, MouseEvent.MOUSE_RELEASED, view.xOfIndex(70), y, InputEvent.META_MASK);
            // Dragging ten bars to the right moves the offset back by ten, from 40 to 30.
            assertEquals(30, view.getOffset());

            // the arrow keys step the crosshair; at the left edge the view goes back half a page
            mouse(cc.chart, MouseEvent.MOUSE_MOVED, view.xOfIndex(31) + 1, y, 0);
            // The pointer starts one bar from the left edge. The expected offset is 30 minus half
            // the count, floored at 0, so with 63 bars on show it is max(0, 30 - 31) = 0.
            key(cc.chart, KeyEvent.VK_LEFT);
            assertEquals(Math.max(0, 30 - count / 2), view.getOffset());
            int left = view.getOffset();
            // Just before the right edge, so Right moves the view forward by half the count from
            // where the left step put it.
            mouse(cc.chart, MouseEvent.MOUSE_MOVED, view.xOfIndex(view.getRight() - 1) + 1, y, 0);
            key(cc.chart, KeyEvent.VK_RIGHT);
            assertEquals(left + count / 2, view.getOffset());
        } finally {
            stopSession(page);
        }
    }

    /**
     * Cursor type 3 from the page sets mode 3 on the cursor-mode bar, and clicks on the bar change
     * the mode. In mode 1, moving the pointer from bar 20 to bar 200 changes both the info strip
     * and the crosshair's column in the painted image.
     */
    @Test
    public void crosshairFollowsThePointerInTheCursorTypeChosen() throws Exception {
        HostPage page = openNewSession("symbol=IBM", "USERNAME=basic");
        try {
            ChartController cc = ready(page);
            page.chart.setCursorType("3");
            assertEquals("3", page.chart.getCursorType());
            assertEquals(3, cc.frame.cursorModeBar.getMode());
            // the cursor-mode bar's first icon turns the crosshair off
            click(cc.frame.cursorModeBar, 2, 2);
            assertEquals("0", page.chart.getCursorType());
            // Two pixels into the second quarter of the bar's width selects mode 1.
            click(cc.frame.cursorModeBar, cc.frame.cursorModeBar.getWidth() / 4 + 2, 2);
            assertEquals(1, cc.chart.getCursorMode());

            // the info strip reads out the bar under the pointer, the line marks it
            DateAxis view = cc.chart.dataView;
            int y = cc.chart.mainPane.topOffset + 40;
            mouse(cc.chart, MouseEvent.MOUSE_MOVED, view.xOfIndex(20) + 1, y, 0);
            // painted returns the chart's image as drawn, so the images taken with the pointer on
            // bar 20 and on bar 200 can be compared.
            BufferedImage first = painted(cc.chart);
            mouse(cc.chart, MouseEvent.MOUSE_MOVED, view.xOfIndex(200) + 1, y, 0);
            BufferedImage second = painted(cc.chart);
            // The strip spans the plot's width at the info area's height; some pixel there must
            // differ between the two images.
            Rectangle strip = new Rectangle(cc.chart.plotArea.left, cc.chart.infoArea.top, cc.chart.plotArea.width, cc.chart.infoArea.height);
            assertFalse(same(first, second, strip));
            // Bar 200's x is shifted by the chart's pixelOffset to find its column in the image,
            // checked over the pane's height less one pixel at each end.
            int line = view.xOfIndex(200) + cc.chart.pixelOffset;
            Rectangle column = new Rectangle(line, cc.chart.mainPane.topOffset + 1, 1, cc.chart.mainPane.pixelLength - 2);
            assertFalse(same(first, second, column));
        } finally {
            stopSession(page);
        }
    }

    /**
     * Each display option set from the page reads back through its getter and shows in the chart's
     * state. That covers log scale (also toggled from the menu), coloured bars, the volume pane,
     * study visibility and drawings, plus the padding in expanded mode.
     */
    @Test
    public void displayOptionsFromThePageAndTheToolsMenu() throws Exception {
        // without the wizard the Tools menu has the Options submenu
        HostPage page = openNewSession("symbol=IBM", "USERNAME=basic", "wizard.hide=true");
        try {
            ChartController cc = ready(page);
            ChartPanel2 chart = cc.chart;
            page.chart.setScaleType("1");
            assertEquals("1", page.chart.getScaleType());
            // Each logScale check follows a paint, so the pane's flag is read after the chart has
            // drawn with the new setting.
            painted(chart);
            assertTrue(chart.mainPane.logScale);
            menu(cc.frame, "Log Scale On/Off");
            assertEquals("0", page.chart.getScaleType());
            painted(chart);
            assertFalse(chart.mainPane.logScale);
            page.chart.setColorType("1");
            assertEquals("1", page.chart.getColorType());
            assertTrue(chart.colorBars);

            assertTrue(chart.panes.contains(chart.volumePane));
            page.chart.setShowVolume("0");
            assertEquals("0", page.chart.getShowVolume());
            assertFalse(chart.panes.contains(chart.volumePane));
            page.chart.setShowVolume("1");
            assertTrue(chart.panes.contains(chart.volumePane));

            page.chart.setIndicator("SMA,20|CCI,20");
            // visibleStudies counts only the visible flag, so both the SMA and the CCI count,
            // wherever each is drawn.
            assertEquals(2, visibleStudies(chart));
            page.chart.setShowStudies("0");
            assertEquals("0", page.chart.getShowStudies());
            assertEquals(0, visibleStudies(chart));
            page.chart.setShowStudies("1");
            assertEquals("1", page.chart.getShowStudies());
            assertEquals(2, visibleStudies(chart));

            page.chart.setShowDrawings("0");
            assertEquals("0", page.chart.getShowDrawings());
            assertFalse(chart.overlay.isTrendlinesShown());

            page.chart.setExpandedMode("1");
            assertEquals("1", page.chart.getExpandedMode());
            menu(cc.frame, "Large");
            assertEquals(2, chart.getExpandedAreaSize());
            painted(chart);
            // In expanded mode the plot's inner width, plotArea.width - 2, is split between the
            // bars' plot width and a padding of 33 percent by integer division. For an inner width
            // of 600 the padding is 198 and the bars get 402.
            assertEquals(chart.dataView.getPlotWidth() + chart.padding, chart.plotArea.width - 2);
            assertEquals((chart.plotArea.width - 2) * 33 / 100, chart.padding);
        } finally {
            stopSession(page);
        }
    }

    /**
     * Toolbar and options flags read back as set. Wide stores a left panel width of 200 in the
     * style and on screen, and hiding the panel stores a width of 0.
     */
    @Test
    public void toolbarOptionsAndLeftPanelShowHideAndResize() throws Exception {
        HostPage page = openNewSession("symbol=IBM", "USERNAME=basic");
        try {
            ChartController cc = ready(page);
            assertEquals("1", page.chart.getShowControls());
            page.chart.setShowControls("0");
            assertEquals("0", page.chart.getShowControls());
            page.chart.setShowOptions("0");
            assertEquals("0", page.chart.getShowOptions());
            page.chart.setShowOptions("1");
            assertEquals("1", page.chart.getShowOptions());

            menu(cc.frame, "Wide");
            assertEquals("200", cc.getStyleValue("leftPanelWidth"));
            // The panel is resized after layout, so its width is polled for up to 5 seconds.
            assertTrue(StandIn.waitFor(() -> cc.frame.sidePanel.getWidth() == 200, 5000));
            page.chart.setShowLeftPanel("0");
            assertEquals("0", page.chart.getShowLeftPanel());
            assertEquals("0", cc.getStyleValue("leftPanelWidth"));
            page.chart.setShowLeftPanel("1");
            assertEquals("1", page.chart.getShowLeftPanel());
        } finally {
            stopSession(page);
        }
    }

    /** C6 and issue 16: the links open their pages, also after a drag-zoom with the drawings hidden. */
    @Test
    public void linksDrawnOnTheChartOpenTheirPages() throws Exception {
        HostPage page = openNewSession("symbol=IBM", "USERNAME=basic");
        try {
            ChartController cc = ready(page);
            // The drawings are hidden and the view zoomed to bars 100 to 150 first; each link must
            // still answer a press inside its bounds.
            page.chart.setShowDrawings("0");
            int y = cc.chart.mainPane.topOffset + 40;
            mouse(cc.chart, MouseEvent.MOUSE_MOVED, cc.chart.dataView.xOfIndex(100) + 1, y, 0);
            mouse(cc.chart, MouseEvent.MOUSE_PRESSED, cc.chart.dataView.xOfIndex(100) + 1, y, 0);
            mouse(cc.chart, MouseEvent.MOUSE_DRAGGED, cc.chart.dataView.xOfIndex(150) + 1, y, 0);
            mouse(cc.chart, MouseEvent.MOUSE_RELEASED, cc.chart.dataView.xOfIndex(150) + 1, y, 0);
            assertEquals(100, cc.chart.dataView.getOffset());
            // The link rectangles are read after a paint of the zoomed view.
            painted(cc.chart);
            Rectangle help = ChartPanel2.helpLinkBounds(cc.chart);
            mouse(cc.chart, MouseEvent.MOUSE_PRESSED, help.x + 2, help.y + 2, 0);
            mouse(cc.chart, MouseEvent.MOUSE_RELEASED, help.x + 2, help.y + 2, 0);
            assertTrue(page.shownDocuments.contains("http://www.charts.example/"));
            // linkBounds returns a Vector of rectangles; the first opens a page for the current
            // symbol, IBM.
            Rectangle news = (Rectangle) ChartPanel2.linkBounds(cc.chart).elementAt(0);
            mouse(cc.chart, MouseEvent.MOUSE_PRESSED, news.x + 2, news.y + 2, 0);
            mouse(cc.chart, MouseEvent.MOUSE_RELEASED, news.x + 2, news.y + 2, 0);
            assertTrue(page.shownDocuments.contains("http://www.charts.example/explore/research.jsp?symbol=IBM"));
            Rectangle terms = ChartPanel2.agreementBounds(cc.chart);
            mouse(cc.chart, MouseEvent.MOUSE_PRESSED, terms.x + 2, terms.y + 2, 0);
            mouse(cc.chart, MouseEvent.MOUSE_RELEASED, terms.x + 2, terms.y + 2, 0);
            assertTrue(page.shownDocuments.contains("http://www.charts.example/forms/termsofuse.jsp"));
        } finally {
            stopSession(page);
        }
    }

    // helpers

    static void click(Component c, int x, int y) throws Exception {
        // A click is a press and a release at the same point, with no modifiers.
        mouse(c, MouseEvent.MOUSE_PRESSED, x, y, 0);
        mouse(c, MouseEvent.MOUSE_RELEASED, x, y, 0);
    }

    /**
     * Compares pixel by pixel over r, excluding r.x + width and r.y + height. It returns false at
     * the first difference, and true when none is found or when r is empty.
     */
    static boolean same(BufferedImage a, BufferedImage b, Rectangle r) {
        for (int x = r.x; x < r.x + r.width; x++)
            for (int y = r.y; y < r.y + r.height; y++)
                if (a.getRGB(x, y) != b.getRGB(x, y)) return false;
        return true;
    }

    /**
     * Counts the chart's indicators whose visible flag is set.
     */
    static int visibleStudies(ChartPanel2 chart) {
        int n = 0;
        for (int i = 0; i < chart.indicators.size(); i++)
            if (((Indicator) chart.indicators.elementAt(i)).visible) n++;
        return n;
    }
}
