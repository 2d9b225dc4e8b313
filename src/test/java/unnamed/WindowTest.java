/*
 * Tests moving the chart between the host page and its own window, and the clone windows the page
 * can count, describe, close and reopen. Each test opens a page through StandIn, acts through menu
 * commands, host-page methods or AWT events, and then checks which window holds the chart, that
 * window's bounds, and the clone count and description the page reads back. Commands return a
 * latch, which the test awaits before checking. Component and window events are dispatched inside
 * invokeAndWait, so their handling has finished before the next assertion runs.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.StandIn.command;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.junit.Test;

import prophet.chart.HostPage;

/** I1-I3: detaching and re-attaching the chart, clone windows for the host page, closing a chart window. */
public class WindowTest {

    /** I1 and issue 6: the chart moves into its own window and back, and is the same chart afterwards. */
    @Test
    public void detachThenAttachKeepsTheChart() throws Exception {
        HostPage page = StandIn.open("symbol=IBM");
        ChartController cc = StandIn.controller(page);
        try {
            ChartPanel2 chart = cc.chart;
            // Waits until price data is present, so the bar count taken next is a real count and
            // can be compared after the chart comes back into the page.
            assertTrue(StandIn.waitFor(() -> chart.priceData != null && chart.priceData.getCount() > 0, 10000));
            int bars = chart.priceData.getCount();
            // These bounds are the ones the detached window must take: x 50, y 60, width 400,
            // height 300.
            page.chart.setStyle("windowBounds=50,60,400,300");

            // The command toggles, so here it moves the attached chart into its own window.
            assertTrue(command(cc.frame, "Detach On/Off").await(20, TimeUnit.SECONDS));
            Window window = cc.frame.detachedFrame;
            assertTrue(window instanceof ChartWindow && window.isShowing());
            assertSame(window, SwingUtilities.getWindowAncestor(chart));
            assertEquals(new Rectangle(50, 60, 400, 300), window.getBounds());
            // Asking for 200 by 300 gives a window 250 wide. The style reports the same 250, while
            // x, y and the height 300 stay as they were.
            page.chart.setSize(200, 300); // narrower than a chart window may be
            assertTrue(StandIn.waitFor(() -> page.chart.getStyle().contains("|windowBounds=50,60,250,300|"), 5000));
            assertEquals(new Rectangle(50, 60, 250, 300), window.getBounds());
            // Hiding the window does not attach the chart. The window stays detached, and go()
            // shows it again.
            page.chart.showDetachlet("false");
            assertFalse(window.isShowing());
            page.chart.go();
            assertTrue(window.isShowing());

            // The side panel's detach button toggles back, so this click attaches the chart again.
            click(cc.frame.sidePanel.detachButton); // the side panel's attach button
            assertFalse(cc.frame.isDetached());
            assertFalse(window.isShowing());
            assertSame(page.frame, SwingUtilities.getWindowAncestor(chart));
            // The panel put back into the page must be the same instance, with the same bar count,
            // not a new chart.
            assertSame(chart, cc.chart);
            assertTrue(chart.isShowing());
            assertEquals(bars, chart.priceData.getCount());
            // A symbol load after re-attaching shows the chart still takes requests from the page.
            page.chart.loadSymbol("MSFT");
            assertTrue(StandIn.waitFor(() -> "MSFT".equals(page.chart.getLoadedSymbol()), 10000));
        } finally {
            // Runs only if an assertion left the chart detached, and re-attaches it on the event
            // thread before the page stops.
            if (cc.frame.isDetached()) EventQueue.invokeAndWait(() -> cc.frame.attachWindow());
            page.stop();
        }
    }

    /** I1: detachlet=true starts the chart in its own window, hidden with detachlet.hide until go(), at the style's bounds. */
    @Test
    public void detachletParameterStartsDetachedAndHiddenUntilGo() throws Exception {
        // The forced style sets the bounds that the hidden window shows with once go() is called.
        HostPage page = StandIn.open("symbol=IBM", "detachlet=true", "detachlet.hide=true", "style.force.windowBounds=70,80,420,320");
        ChartController cc = StandIn.controller(page);
        try {
            Window window = cc.frame.detachedFrame;
            assertNotNull(window);
            assertFalse(window.isShowing());
            page.chart.go();
            assertTrue(window.isShowing());
            assertSame(window, SwingUtilities.getWindowAncestor(cc.chart));
            assertEquals(new Rectangle(70, 80, 420, 320), window.getBounds());
            assertTrue(StandIn.waitFor(() -> "IBM".equals(page.chart.getLoadedSymbol()), 10000));
        } finally {
            if (cc.frame.isDetached()) EventQueue.invokeAndWait(() -> cc.frame.attachWindow());
            page.stop();
        }
    }

    /** I2: a clone opens in its own window, is counted and described for the host page, closes, and reopens from that description. */
    @Test
    public void clonesAreCountedDescribedClosedAndReopened() throws Exception {
        HostPage page = StandIn.open("symbol=IBM");
        try {
            GlobalContext gc = StandIn.context(page);
            ChartController cc = StandIn.controller(page);
            assertTrue(StandIn.waitFor(() -> "IBM".equals(page.chart.getLoadedSymbol()), 10000));
            // The page receives the clone count as a string, not a number.
            assertEquals("0", page.chart.getCloneCount());
            assertTrue(command(cc.frame, "Clone").await(20, TimeUnit.SECONDS));
            // The new clone is the last entry in the context's chart list.
            ChartController clone = (ChartController) gc.charts.lastElement();
            assertNotSame(cc, clone);
            assertTrue(clone.frame.detachedFrame.isShowing());
            assertTrue(StandIn.waitFor(() -> clone.chart.priceData != null && clone.chart.priceData.getCount() > 0, 10000));
            assertEquals("IBM", clone.chart.getSymbol());
            // its frequency list, never painted outside its window, lacks the build-time entry
            java.awt.Choice frequency = ChartChoicesTest.choiceWith(clone.frame.detachedFrame, "W   ");
            // Scans every item of the clone's frequency list, not just the selected one.
            for (int i = 0; i < frequency.getItemCount(); i++) assertNotEquals("Custom (999)", frequency.getItem(i));
            assertEquals("1", page.chart.getCloneCount());

            // With a single clone, the whole string must be one AppletClone element. The groups
            // are the window name, the style, the width, the height, x and y.
            String html = page.chart.getLocationSize();
            Matcher m = Pattern.compile("<AppletClone applet=\"JavaChart\" win=\"([^\"]+)\" style=\"([^\"]+)\" width=\"(\\d+)\" height=\"(\\d+)\" xpos=\"(\\d+)\" ypos=\"(\\d+)\" />").matcher(html);
            assertTrue(html, m.matches());
            assertEquals(clone.cloneId, m.group(1));
            assertTrue(m.group(2), m.group(2).startsWith("symbol=IBM|type="));
            // A Rectangle takes x, y, width and height, so groups 5, 6, 3 and 4 are used in that
            // order.
            Rectangle bounds = new Rectangle(Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)));
            assertEquals(clone.frame.detachedFrame.getBounds(), bounds);

            page.chart.closeAllClones();
            assertFalse(gc.charts.contains(clone));
            assertEquals("0", page.chart.getCloneCount());
            // With no clones left, the description is an empty string.
            assertEquals("", page.chart.getLocationSize());

            // The page restores the clone from its description, in the order of its attributes.
            page.chart.showWindow(m.group(1), m.group(2).replace("symbol=IBM", "symbol=MSFT"), m.group(3), m.group(4), m.group(5), m.group(6));
            // The clone restored from the description is appended to the end of the chart list,
            // under the window name it had before.
            ChartController again = (ChartController) gc.charts.lastElement();
            assertEquals(m.group(1), again.cloneId);
            assertEquals(bounds, again.frame.detachedFrame.getBounds());
            assertTrue(StandIn.waitFor(() -> "MSFT".equals(again.chart.getSymbol()), 10000));
            assertEquals("1", page.chart.getCloneCount());
            // The same name again changes that clone only.
            int charts = gc.charts.size();
            // Reusing the window name updates that clone in place. The chart count stays the same
            // and the main chart keeps IBM.
            page.chart.showWindow(m.group(1), "symbol=INTC", m.group(3), m.group(4), m.group(5), m.group(6));
            assertEquals(charts, gc.charts.size());
            assertTrue(StandIn.waitFor(() -> "INTC".equals(again.chart.getSymbol()), 10000));
            assertEquals("IBM", page.chart.getLoadedSymbol());

            // The wait needs both charts on GE, so this call reaches the main chart as well as the
            // clone.
            page.chart.setSymbolToAllClones("GE");
            assertTrue(StandIn.waitFor(() -> "GE".equals(again.chart.getSymbol()) && "GE".equals(page.chart.getLoadedSymbol()), 10000));
        } finally {
            page.stop();
        }
    }

    /** I3 and issue 16: a clone's close box ends its chart; the main chart's close box puts the chart back into the page. */
    @Test
    public void closeBoxEndsACloneAndPutsTheMainChartBackIntoThePage() throws Exception {
        HostPage page = StandIn.open("symbol=IBM");
        ChartController cc = StandIn.controller(page);
        try {
            GlobalContext gc = StandIn.context(page);
            assertTrue(command(cc.frame, "Clone").await(20, TimeUnit.SECONDS));
            ChartController clone = (ChartController) gc.charts.lastElement();
            ChartPanel3 clonePanel = clone.frame;
            // Closing the clone's window removes it from the chart list and clears its panel's
            // chart field.
            closeBox(clonePanel.detachedFrame);
            assertFalse(clonePanel.detachedFrame.isShowing());
            assertFalse(gc.charts.contains(clone));
            assertNull(clonePanel.chart);
            assertEquals("0", page.chart.getCloneCount());

            assertTrue(command(cc.frame, "Detach On/Off").await(20, TimeUnit.SECONDS));
            Window window = cc.frame.detachedFrame;
            // The main chart's window closes like a clone's, but its chart goes back into the page
            // frame and stays in the chart list.
            closeBox(window);
            assertFalse(window.isShowing());
            assertFalse(cc.frame.isDetached());
            assertSame(page.frame, SwingUtilities.getWindowAncestor(cc.chart));
            assertTrue(cc.chart.isShowing());
            assertTrue(gc.charts.contains(cc));
        } finally {
            if (cc.frame.isDetached()) EventQueue.invokeAndWait(() -> cc.frame.attachWindow());
            page.stop();
        }
    }

    /** Clicks a component with the mouse. */
    static void click(Component c) throws Exception {
        EventQueue.invokeAndWait(() -> {
            // A press followed by a release at point (2,2) with the first button. Both events are
            // dispatched inside one invokeAndWait, so their handlers have run before click
            // returns.
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, 2, 2, 1, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1));
        });
    }

    /** Clicks the window's close box. */
    static void closeBox(Window w) throws Exception {
        // Dispatching WINDOW_CLOSING runs the window's closing handlers, as the close box does.
        EventQueue.invokeAndWait(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
    }
}
