package unnamed;

import static org.junit.Assert.*;
import static unnamed.StandIn.nth;
import static unnamed.StandIn.press;
import static unnamed.StandIn.showing;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

import prophet.chart.HostPage;

/**
 * E1-E5: drawing tools drawn with the mouse, Fibonacci tools and settings, keeping drawings
 * (select, move, delete, undo, the next load), pattern choices and trades.
 */
public class DrawingTest {
    private static final int SHIFT = InputEvent.SHIFT_MASK | InputEvent.BUTTON1_MASK;

    /** E1: each tool chosen in the Tools menu and drawn by the mouse is saved as its text. */
    @Test
    public void drawsEachToolWithTheMouseAndSavesItsText() throws Exception {
        HostPage page = open("symbol=GE");
        try {
            ChartController cc = StandIn.controller(page);
            ChartPanel2 c = cc.chart;
            int top = c.mainPane.topOffset;
            choose(cc, "Trendline");
            drag(c, 20, top + 150, 80, top + 60);
            choose(cc, "Price Level (Horiz. Line)");
            drag(c, 30, top + 200, 90, top + 100);
            choose(cc, "Oval");
            drag(c, 40, top + 40, 60, top + 90);
            choose(cc, "Channel");
            drag(c, 100, top + 250, 160, top + 200);
            // the channel's height: the pointer moves there and clicks
            mouse(c, MouseEvent.MOUSE_MOVED, 0, x(c, 130), top + 150);
            mouse(c, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_MASK, x(c, 130), top + 150);
            mouse(c, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON1_MASK, x(c, 130), top + 150);
            choose(cc, "Text Note");
            mouse(c, MouseEvent.MOUSE_MOVED, 0, x(c, 170), top + 120);
            mouse(c, MouseEvent.MOUSE_PRESSED, SHIFT, x(c, 170), top + 120);
            EventQueue.invokeLater(() -> c.dispatchEvent(event(c, MouseEvent.MOUSE_RELEASED, SHIFT, x(c, 170), top + 120)));
            answer(TextInputDialog.class, "Buy, here");

            String drawn = point(c, 20, top + 150) + "," + point(c, 80, top + 60) + ",0,null|"
                + date(c, 30) + "," + value(c.mainPane, top + 100) + "," + point(c, 90, top + 100) + ",6,null|"
                + point(c, 40, top + 40) + "," + point(c, 60, top + 90) + ",11,null|"
                + point(c, 100, top + 250) + "," + point(c, 160, top + 200) + ",5," + point(c, 130, top + 150) + ",null|"
                + point(c, 170, top + 120) + "," + point(c, 170, top + 120) + ",4,Buy\\044 here,null";
            assertTrue(StandIn.waitFor(() -> saved("demo", "GE").endsWith(drawn), 5000));
            page.chart.setShowDrawings("0"); // nothing is drawn while the drawings are hidden
            int drawings = c.overlay.records.size();
            choose(cc, "Trendline");
            drag(c, 120, top + 150, 180, top + 60);
            assertEquals(drawings, c.overlay.records.size());
            page.chart.setShowDrawings("1");
            choose(cc, "Delete All Items");
        } finally {
            page.stop();
        }
    }

    /**
     * E2: the four Fibonacci tools are drawn and saved; a level changed in Customize Fibonacci...
     * is drawn at once, saved as a preference and comes back with the next start.
     */
    @Test
    public void fibonacciToolsAndChangedLevelsAreDrawnSavedAndKept() throws Exception {
        HostPage page = open("symbol=MSFT");
        HostPage next = null;
        try {
            ChartController cc = StandIn.controller(page);
            ChartPanel2 c = cc.chart;
            int top = c.mainPane.topOffset;
            String drawn = "";
            String[] tools = {"Fibonacci Retracements", "Fibonacci Time Series", "Fibonacci Arcs", "Fibonacci Fans"};
            String[] codes = {"2", "131", "7", "8"};
            // right to left, so that no press falls on the lines of the item drawn before it
            for (int i = 0; i < tools.length; i++) {
                choose(cc, tools[i]);
                drag(c, 200 - 50 * i, top + 250, 230 - 50 * i, top + 50);
                drawn += (i == 0 ? "" : "|") + point(c, 200 - 50 * i, top + 250) + "," + point(c, 230 - 50 * i, top + 50) + "," + codes[i] + ",null";
            }
            String all = drawn;
            assertTrue(StandIn.waitFor(() -> saved("demo", "MSFT").endsWith(all), 5000));

            chooseLater(cc, "Customize Fibonacci...");
            FibonacciSettingsDialog d = showing(FibonacciSettingsDialog.class, null, 10000);
            nth(d, TextField.class, 1).setText("30");
            press(d.okButton);
            assertTrue(StandIn.waitFor(() -> !d.isShowing(), 5000));
            assertTrue(profile("demo").contains("jcpref.draw.retracements.levels=0.0,30.0,38.2,50.0,"));
            EventQueue.invokeAndWait(() -> c.paint(c.getGraphics()));
            assertTrue(hasTag(c.mainPane, "Retracement Level: 30.0%"));
            assertFalse(hasTag(c.mainPane, "Retracement Level: 23.6%"));

            // a new start has the built-in levels until the profile's preferences arrive
            FibonacciDefaults.levels[0][1] = 23.6;
            next = open("symbol=MSFT");
            assertEquals(30.0, FibonacciDefaults.levels[0][1], 0);
            choose(StandIn.controller(next), "Delete All Items");
        } finally {
            FibonacciDefaults.levels[0][1] = 23.6;
            UserConfigService.saveUserPrefString(StandIn.context(page), FibonacciDefaults.serializeLevels());
            page.stop();
            if (next != null) next.stop();
        }
    }

    /**
     * E3: a drawn trendline is selected by a click, its end moved by a shift-drag, deleted from
     * its menu, brought back by Undo Delete, and comes back with the next load of the symbol.
     */
    @Test
    public void drawingIsSelectedMovedDeletedRestoredAndKeptForTheNextLoad() throws Exception {
        HostPage page = open("symbol=INTC");
        String moved;
        try {
            ChartController cc = StandIn.controller(page);
            ChartPanel2 c = cc.chart;
            int top = c.mainPane.topOffset;
            choose(cc, "Trendline");
            drag(c, 60, top + 80, 140, top + 60);
            EventQueue.invokeAndWait(() -> c.paint(c.getGraphics()));
            mouse(c, MouseEvent.MOUSE_MOVED, 0, x(c, 100), top + 70);
            mouse(c, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_MASK, x(c, 100), top + 70);
            mouse(c, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON1_MASK, x(c, 100), top + 70);
            DrawingObject line = c.overlay.selectedItem;
            assertTrue(line instanceof TrendlineTool);
            // resting on it shows its description
            assertTrue(StandIn.waitFor(() -> c.overlay.getOverlay() == line, 3000));
            assertTrue(c.overlay.displayText, c.overlay.displayText.startsWith("Trendline\nStart: at "));

            mouse(c, MouseEvent.MOUSE_PRESSED, SHIFT, x(c, 100), top + 70);
            mouse(c, MouseEvent.MOUSE_DRAGGED, SHIFT, x(c, 150), top + 40);
            mouse(c, MouseEvent.MOUSE_DRAGGED, SHIFT, x(c, 180), top + 30);
            mouse(c, MouseEvent.MOUSE_RELEASED, SHIFT, x(c, 180), top + 30);
            moved = point(c, 60, top + 80) + "," + point(c, 180, top + 30) + ",0,null";
            assertTrue(saved("demo", "INTC").endsWith(moved));

            EventQueue.invokeAndWait(() -> c.paint(c.getGraphics()));
            mouse(c, MouseEvent.MOUSE_MOVED, 0, x(c, 120), top + 55);
            mouse(c, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_MASK, x(c, 120), top + 55);
            mouse(c, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON3_MASK, x(c, 120), top + 55);
            MenuItem delete = ((PopupMenuHelper) c.overlay.menu).menu.getItem(0);
            assertEquals("Delete", delete.getLabel());
            EventQueue.invokeAndWait(() -> delete.dispatchEvent(new ActionEvent(delete, ActionEvent.ACTION_PERFORMED, delete.getActionCommand())));
            assertFalse(c.overlay.records.contains(line));
            assertFalse(saved("demo", "INTC").contains(moved));
            choose(cc, "Undo Delete");
            assertTrue(saved("demo", "INTC").endsWith(moved));
        } finally {
            page.stop();
        }
        page = open("symbol=INTC");
        try {
            ChartController cc = StandIn.controller(page);
            DrawingObject last = (DrawingObject) cc.chart.overlay.records.lastElement();
            assertEquals(moved, last.toString());
            choose(cc, "Delete All Items");
            assertEquals("", saved("demo", "INTC"));
        } finally {
            page.stop();
        }
    }

    /**
     * E4: the pattern choices of the Tools menu set the patterns the chart asks the server for,
     * and are kept with the chart's style for the next start.
     */
    @Test
    public void patternChoicesAreSetFromTheMenuAndKeptForTheNextStart() throws Exception {
        int chosen = ChartPattern.getPatternFlag("Triangle") | ChartPattern.longTermFlag;
        HostPage page = open("symbol=IBM");
        try {
            ChartController cc = StandIn.controller(page);
            choose(cc, "All Patterns Off");
            choose(cc, "Triangle");
            choose(cc, "Long Term Patterns");
            assertEquals(chosen, cc.chart.overlay.getPatternFlags());
        } finally {
            page.stop();
        }
        page = open("symbol=IBM");
        try {
            ChartController cc = StandIn.controller(page);
            assertEquals(chosen, cc.chart.overlay.getPatternFlags());
            choose(cc, "All Patterns Off");
        } finally {
            page.stop();
        }
    }

    /** E5: Trade This Stock opens the trade page of the chart's symbol. */
    @Test
    public void tradeThisStockOpensTheTradePage() throws Exception {
        HostPage page = open("symbol=IBM");
        try {
            choose(StandIn.controller(page), "Trade This Stock");
            assertTrue(page.shownDocuments.contains("http://localhost/trade/TradeApplet.jsp?symbol=IBM"));
        } finally {
            page.stop();
        }
    }

    /**
     * E4, E5: a pattern and a trade that the quote reply brings with the symbol's drawings are
     * drawn only once the pattern is chosen and Show Trades is on. The stand-in has no pattern or
     * trade service, so they are put among its drawings for the symbol.
     */
    @Test
    public void patternsAndTradesFromTheServerShowOnlyWhenChosen() throws Exception {
        HostPage page = open("symbol=HO");
        try {
            ChartController cc = StandIn.controller(page);
            ChartPanel2 c = cc.chart;
            int top = c.mainPane.topOffset;
            store("HO", point(c, 40, top + 200) + "," + point(c, 80, top + 150) + ",9,Triangle," + point(c, 40, top + 100) + ","
                + point(c, 80, top + 130) + "," + date(c, 30) + "," + date(c, 90) + "," + point(c, 90, top + 50) + ","
                + point(c, 110, top + 80) + ",1,0|" + point(c, 50, top + 220) + "," + point(c, 70, top + 60) + ",13,null");
            choose(cc, "All Patterns Off");
            page.chart.loadSymbol("HO");
            assertTrue(StandIn.waitFor(() -> c.overlay.records.size() == 2 && !cc.quoteCache.loading, 5000));
            DrawingObject pattern = (DrawingObject) c.overlay.records.elementAt(0);
            DrawingObject trade = (DrawingObject) c.overlay.records.elementAt(1);
            EventQueue.invokeAndWait(() -> c.paint(c.getGraphics()));
            assertFalse(drawnOn(c.mainPane, pattern));
            assertFalse(drawnOn(c.mainPane, trade));
            choose(cc, "Triangle");
            choose(cc, "Show Trades");
            EventQueue.invokeAndWait(() -> c.paint(c.getGraphics()));
            assertTrue(drawnOn(c.mainPane, pattern));
            assertTrue(drawnOn(c.mainPane, trade));
            // without an end date the second line ends at its own end point
            ((ChartPattern) pattern).endDate = null;
            EventQueue.invokeAndWait(() -> c.paint(c.getGraphics()));
            int x4 = x(c, 80), y4 = pattern.getScale().indexOfPrice(((ChartPattern) pattern).secondaryRange.getEnd().getPrice());
            assertTrue(Arrays.stream(hits(c.mainPane)).anyMatch(h -> ((HitRegion) h).getOwner() == pattern
                && Math.abs(((HitRegion) h).maxX - x4) < c.dataView.getWidth() && ((HitRegion) h).maxY == y4));
            choose(cc, "All Patterns Off");
            choose(cc, "Show Trades");
        } finally {
            store("HO", "");
            page.stop();
        }
    }

    /**
     * E1, E2, E4, E5 gates: without the drawing privileges only the trendline is offered, and it
     * is drawn and saved for that user.
     */
    @Test
    public void withoutDrawingPrivilegesOnlyTheTrendlineIsOffered() throws Exception {
        // a fresh session: the auth key of an earlier page would sign in its user again
        String key = GlobalContext.authKey;
        GlobalContext.authKey = null;
        HostPage page = open("symbol=GE", "USERNAME=basic");
        try {
            ChartController cc = StandIn.controller(page);
            for (String tool : new String[] {"Channel", "Oval", "Text Note", "Fibonacci Retracements", "Triangle", "Show Trades", "Trade This Stock"})
                assertNull(tool, cc.frame.menuItems.get(tool));
            ChartPanel2 c = cc.chart;
            int top = c.mainPane.topOffset;
            choose(cc, "Trendline");
            drag(c, 30, top + 100, 70, top + 50);
            assertEquals(point(c, 30, top + 100) + "," + point(c, 70, top + 50) + ",0,null", saved("basic", "GE"));
            choose(cc, "Delete All Items");
        } finally {
            page.stop();
            GlobalContext.authKey = key;
        }
    }

    /**
     * E1, E3 rules: an item still short of a point or of its text is dropped; a channel is drawn
     * on prices only; a trendline on a lower pane is saved with the pane's name and comes back on
     * that pane with the next load.
     */
    @Test
    public void unfinishedItemsAreDroppedAndLowerPaneDrawingsKeepTheirPane() throws Exception {
        HostPage page = open("symbol=GE", "style.force.hideVolume=0");
        String line;
        try {
            ChartController cc = StandIn.controller(page);
            ChartPanel2 c = cc.chart;
            int top = c.mainPane.topOffset;
            String before = saved("demo", "GE");
            choose(cc, "Channel");
            drag(c, 20, top + 200, 60, top + 150);
            assertTrue(c.overlay.isBusy());
            EventQueue.invokeAndWait(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                KeyEvent.VK_ESCAPE, (char) 27)));
            assertFalse(c.overlay.isEditing());
            choose(cc, "Text Note");
            mouse(c, MouseEvent.MOUSE_MOVED, 0, x(c, 70), top + 120);
            mouse(c, MouseEvent.MOUSE_PRESSED, SHIFT, x(c, 70), top + 120);
            EventQueue.invokeLater(() -> c.dispatchEvent(event(c, MouseEvent.MOUSE_RELEASED, SHIFT, x(c, 70), top + 120)));
            answer(TextInputDialog.class, " ");
            assertEquals(before, saved("demo", "GE"));

            ChartAxis volume = c.volumePane;
            int y1 = volume.topOffset + 10, y2 = volume.bottomOffset - 10;
            choose(cc, "Channel");
            drag(c, 80, y1, 120, y2);
            assertEquals(before, saved("demo", "GE"));
            choose(cc, "Trendline");
            drag(c, 80, y1, 120, y2);
            line = date(c, 80) + "," + value(volume, y1) + "," + date(c, 120) + "," + value(volume, y2) + ",0,Volume";
            assertEquals(before + (before.isEmpty() ? "" : "|") + line, saved("demo", "GE"));
        } finally {
            page.stop();
        }
        page = open("symbol=GE", "style.force.hideVolume=0");
        try {
            ChartController cc = StandIn.controller(page);
            ChartPanel2 c = cc.chart;
            EventQueue.invokeAndWait(() -> c.paint(c.getGraphics()));
            DrawingObject last = (DrawingObject) c.overlay.records.lastElement();
            assertEquals(line, last.toString());
            assertTrue(drawnOn(c.volumePane, last));
            assertFalse(drawnOn(c.mainPane, last));
            choose(cc, "Delete Last Item");
        } finally {
            page.stop();
        }
    }

    /** Puts records among the drawings the stand-in keeps for the symbol, as its save action does. */
    private static void store(String symbol, String records) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost/servlet/UserConfigServer?realm=JC&version=1"
            + "&action=trendline.save&authkey=" + GlobalContext.authKey + "&symbol=" + symbol).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(("value=" + URLEncoder.encode(records, "UTF-8")).getBytes("UTF-8"));
        assertEquals(200, http.getResponseCode());
    }

    /** The pane's hit regions as the last paint left them, read on the event thread, which paints. */
    private static Object[] hits(ChartAxis pane) throws Exception {
        Object[][] hits = new Object[1][];
        EventQueue.invokeAndWait(() -> hits[0] = pane.points.toArray());
        return hits[0];
    }

    private static boolean drawnOn(ChartAxis pane, DrawingObject item) throws Exception {
        for (Object hit : hits(pane))
            if (((HitRegion) hit).getOwner() == item) return true;
        return false;
    }

    /** The saved text of the value at pixel y of the pane. */
    private static String value(ChartAxis pane, int y) {
        return new DecimalFormat("0.00##").format(pane.pixelToValue(y));
    }

    private static boolean hasTag(ChartAxis pane, String tag) throws Exception {
        for (Object hit : hits(pane))
            if (tag.equals(((HitRegion) hit).tag)) return true;
        return false;
    }

    /**
     * A page on a year of daily bars with the drawings shown, whatever style earlier pages left
     * as the user's default.
     */
    private static HostPage open(String... params) throws Exception {
        String[] all = Arrays.copyOf(params, params.length + 3);
        all[params.length] = "style.force.durCode=1y";
        all[params.length + 1] = "style.force.freqCode=d";
        all[params.length + 2] = "style.force.hideTrendlines=0";
        HostPage page = StandIn.open(all);
        ChartController cc = StandIn.controller(page);
        if (!StandIn.waitFor(() -> cc.chart.priceData != null && cc.chart.priceData.getCount() > 200 && !cc.quoteCache.loading, 10000))
            throw new AssertionError("no chart");
        // the user draws on the chart as painted, with its scales laid out
        EventQueue.invokeAndWait(() -> cc.chart.paint(cc.chart.getGraphics()));
        return page;
    }

    /** Chooses an item of the Tools menu, as a click on it does. */
    private static void choose(ChartController cc, String label) throws Exception {
        EventQueue.invokeAndWait(select(cc, label));
    }

    /** Chooses an item whose command opens a modal dialog; returns at once. */
    private static void chooseLater(ChartController cc, String label) {
        EventQueue.invokeLater(select(cc, label));
    }

    private static Runnable select(ChartController cc, String label) {
        MenuItem item = (MenuItem) cc.frame.menuItems.get(label);
        assertNotNull(label, item);
        return () -> {
            if (item instanceof CheckboxMenuItem)
                item.dispatchEvent(new ItemEvent((CheckboxMenuItem) item, ItemEvent.ITEM_STATE_CHANGED, label, ItemEvent.SELECTED));
            else
                item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, label));
        };
    }

    /** Types the text into the dialog's first text field and presses OK. */
    private static void answer(Class<? extends BaseDialog> type, String text) throws Exception {
        BaseDialog d = showing(type, null, 10000);
        nth(d, TextField.class, 0).setText(text);
        press(d.okButton);
        assertTrue(StandIn.waitFor(() -> !d.isShowing(), 5000));
    }

    /** A shift-drag on the chart from bar i1 at y1 to bar i2 at y2, as a drawing is made. */
    private static void drag(ChartPanel2 c, int i1, int y1, int i2, int y2) throws Exception {
        mouse(c, MouseEvent.MOUSE_MOVED, 0, x(c, i1), y1);
        mouse(c, MouseEvent.MOUSE_PRESSED, SHIFT, x(c, i1), y1);
        // the chart is painted again while the button is held
        EventQueue.invokeAndWait(() -> c.paint(c.getGraphics()));
        mouse(c, MouseEvent.MOUSE_DRAGGED, SHIFT, (x(c, i1) + x(c, i2)) / 2, (y1 + y2) / 2);
        mouse(c, MouseEvent.MOUSE_DRAGGED, SHIFT, x(c, i2), y2);
        mouse(c, MouseEvent.MOUSE_RELEASED, SHIFT, x(c, i2), y2);
    }

    private static void mouse(Component c, int id, int mods, int x, int y) throws Exception {
        EventQueue.invokeAndWait(() -> c.dispatchEvent(event(c, id, mods, x, y)));
    }

    private static MouseEvent event(Component c, int id, int mods, int x, int y) {
        int button = id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : (mods & InputEvent.BUTTON3_MASK) != 0 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
        return new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, 1, false, button);
    }

    /** The middle of the slot of the i-th bar on show. */
    private static int x(ChartPanel2 c, int i) {
        return c.dataView.xOfIndex(c.dataView.getOffset() + i) + c.dataView.getWidth() / 2;
    }

    /** The saved text of a point on bar i at pixel y of the price pane. */
    private static String point(ChartPanel2 c, int i, int y) {
        return date(c, i) + "," + value(c.mainPane, y);
    }

    private static String date(ChartPanel2 c, int i) {
        return new SimpleDateFormat("M/d/yyyy").format(new Date(c.priceData.times[c.priceData.getFirstIndex() + c.dataView.getOffset() + i]));
    }

    /** The drawings the stand-in keeps for the user and symbol, "" when none. */
    private static String saved(String user, String symbol) {
        for (String line : profile(user).split("\n"))
            if (line.startsWith("trendline." + symbol + "|")) return line.substring(line.indexOf('|') + 1);
        return "";
    }

    /** The profile the stand-in keeps for the user, "" when it cannot be read (yet). */
    private static String profile(String user) {
        try {
            return StandIn.profileFile(user);
        } catch (Exception e) {
            return "";
        }
    }
}
