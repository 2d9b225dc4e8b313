package unnamed;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;
import java.util.stream.Stream;

import prophet.chart.HostPage;
import stubs.StubServer;

/**
 * Test helper: one server stand-in for the whole test run, on port 80 of this machine (the client
 * drops the code base's port) and the streaming port 1127, over a copy of stubs/data; and host
 * pages that start the chart against it.
 */
public class StandIn {
    public static final File DATA;
    public static final File OUT;
    private static StubServer server;

    static {
        try {
            Path copy = Files.createTempDirectory("stubdata");
            Path from = new File("stubs/data").toPath();
            try (Stream<Path> files = Files.walk(from)) {
                for (Path p : (Iterable<Path>) files::iterator)
                    Files.copy(p, copy.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
            DATA = copy.toFile();
            OUT = new File(DATA, "out");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts the stand-in once and waits a bar, for its first live minute: the file's 1-minute
     * bars end on a Friday's close, and tests count the minutes after a load's last bar. Later
     * calls find it running.
     */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            int barMillis = 1000;
            server = new StubServer(80, DATA, 1127, OUT, new File("src/main/resources/unnamed"), barMillis);
            server.start();
            Thread.sleep(barMillis);
        }
        return server;
    }

    /** A host page with the given applet parameters, started and ready. */
    public static HostPage open(String... params) throws Exception {
        server();
        HostPage page = new HostPage(params);
        page.start();
        if (!page.waitReady(30000)) throw new AssertionError("chart not ready");
        return page;
    }

    /** The chart controller behind a host page. */
    public static ChartController controller(HostPage page) {
        return (ChartController) context(page).charts.elementAt(0);
    }

    /** The global context of a host page's chart. */
    public static GlobalContext context(HostPage page) {
        for (int i = 0; i < GlobalContext.instances.size(); i++) {
            GlobalContext gc = (GlobalContext) GlobalContext.instances.elementAt(i);
            if (gc.applet == page.chart) return gc;
        }
        throw new AssertionError("no context");
    }

    /** Waits until the condition holds, up to ms milliseconds. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(50);
        }
        return true;
    }

    // Helpers shared by the test classes

    /** A page signed in anew: the auth key is shared by every chart in the JVM, as by the applets of one browser, so an earlier page's key is forgotten first. */
    public static HostPage openNewSession(String... params) throws Exception {
        GlobalContext.authKey = null;
        return open(params);
    }

    /** Stops the page and forgets its auth key, so that the next page signs in as its own user. */
    public static void stopSession(HostPage page) {
        page.stop();
        GlobalContext.authKey = null;
    }

    /** The page's controller once its chart shows more than 200 bars, painted once. */
    public static ChartController ready(HostPage page) throws Exception {
        ChartController cc = controller(page);
        assertTrue(waitFor(() -> cc.chart.priceData != null && cc.chart.priceData.getCount() > 200 && cc.chart.isShowing(), 10000));
        painted(cc.chart);
        return cc;
    }

    /** Waits for the chart to show the symbol loaded with the duration parameters. */
    public static HistoricalSeries awaitSeries(ChartController cc, String symbol, String duration) throws InterruptedException {
        assertTrue("no " + symbol + duration, waitFor(() -> {
            HistoricalSeries s = cc.chart.priceData;
            return s != null && s.getSymbol().equals(symbol) && duration.equals(s.getAttribute("duration")) && s.getCount() > 0;
        }, 15000));
        return cc.chart.priceData;
    }

    /**
     * Stopping the chart saves its settings as the user's default style, which later pages start
     * with: the profile's period, frequency and price style are put back first.
     */
    public static void restoreAndStop(HostPage page) {
        try {
            page.chart.setDuration("1y");
            page.chart.setFrequency("d");
            page.chart.setChartStyle("3");
        } finally {
            page.stop();
        }
    }

    /** The bars of a quote data file of the stand-in (date → open, high, low, close, volume), in file order. */
    public static Map<String, double[]> file(String name) throws Exception {
        Map<String, double[]> bars = new LinkedHashMap<>();
        for (String line : Files.readAllLines(new File(DATA, "quotes/" + name).toPath())) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] f = line.split(",");
            bars.put(f[0], new double[] {Double.parseDouble(f[1]), Double.parseDouble(f[2]), Double.parseDouble(f[3]),
                    Double.parseDouble(f[4]), Double.parseDouble(f[5])});
        }
        return bars;
    }

    /**
     * The series' bars that are in the file are the file's last bars, in order and with the file's
     * prices and volume; any others (live bars of the stand-in) come after them. Gives their dates.
     */
    public static List<String> assertBarsFromFile(HistoricalSeries s, String name, String pattern) throws Exception {
        Map<String, double[]> file = file(name);
        List<String> keys = new ArrayList<>(file.keySet());
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        List<String> found = new ArrayList<>();
        for (int i = s.getFirstIndex(); i <= s.getLastIndex(); i++) {
            String key = f.format(new Date(s.times[i]));
            double[] bar = file.get(key);
            if (bar == null) {
                assertTrue(key + " is not after the file", key.compareTo(keys.get(keys.size() - 1)) > 0);
                continue;
            }
            String where = name + " " + key;
            assertEquals(where, bar[0], s.opens[i], 0.001);
            assertEquals(where, bar[1], s.highs[i], 0.001);
            assertEquals(where, bar[2], s.lows[i], 0.001);
            assertEquals(where, bar[3], s.closes[i], 0.001);
            assertEquals(where, (long) bar[4], s.volumes[i]);
            found.add(key);
        }
        assertFalse(found.isEmpty());
        assertEquals(keys.subList(keys.size() - found.size(), keys.size()), found);
        return found;
    }

    /** The line of the signed-in user's profile, from a new config.get, that starts with prefix, without it; or null. */
    public static String profileEntry(String prefix) {
        Vector lines = RequestTask.fetch("/servlet/UserConfigServer?realm=JC&version=1&action=config.get&authkey="
            + GlobalContext.authKey + "&content=user.profile");
        assertNotNull("config.get", lines);
        for (Object line : lines)
            if (((String) line).startsWith(prefix)) return ((String) line).substring(prefix.length());
        return null;
    }

    /** The profile file the stand-in keeps for the user. */
    public static String profileFile(String user) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, "users/" + user + "/profile.txt").toPath()), "UTF-8");
    }

    /** The components of the type under the container, depth first. */
    public static <T extends Component> List<T> all(Container in, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : in.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(all((Container) c, type));
        }
        return found;
    }

    /** The n-th component of the type under the container, depth first. */
    public static <T extends Component> T nth(Container in, Class<T> type, int n) {
        return all(in, type).get(n);
    }

    /** The first component under the container that passes the test, depth first, or null. */
    public static Component find(Container in, Predicate<Component> test) {
        for (Component c : in.getComponents()) {
            if (test.test(c)) return c;
            if (c instanceof Container) {
                Component f = find((Container) c, test);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The first component of the type under the container, depth first, or null. */
    public static <T extends Component> T find(Container in, Class<T> type) {
        return type.cast(find(in, type::isInstance));
    }

    /** The button with the label under the container; fails when there is none. */
    public static Button button(Container in, String label) {
        for (Button b : all(in, Button.class))
            if (label.equals(b.getLabel())) return b;
        throw new AssertionError("no button " + label);
    }

    /** Presses the button on the event thread as a click on it does, and waits for it. */
    public static void press(Button b) throws Exception {
        EventQueue.invokeAndWait(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
    }

    /** Presses the button on the event thread as a click on it does, without waiting (for one that opens or ends a modal dialog). */
    public static void pressLater(Button b) {
        EventQueue.invokeLater(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
    }

    /** Presses a key in the component, on the event thread. */
    public static void key(Component c, int code) throws Exception {
        EventQueue.invokeAndWait(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
    }

    /** A mouse event (with no button number) at x, y of the component, on the event thread. */
    public static void mouse(Component c, int id, int x, int y, int modifiers) throws Exception {
        EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1, false)));
    }

    /** The chart as it paints itself on screen, painted on the event thread. */
    public static BufferedImage painted(ChartPanel2 chart) throws Exception {
        BufferedImage image = new BufferedImage(chart.getWidth(), chart.getHeight(), BufferedImage.TYPE_INT_RGB);
        EventQueue.invokeAndWait(() -> chart.paint(image.getGraphics()));
        return image;
    }

    /** The first showing window of the type with the title (any title when null), once one shows within ms. */
    public static <T extends Window> T showing(Class<T> type, String title, long ms) throws InterruptedException {
        List<T> found = new ArrayList<>();
        assertTrue("no " + (title != null ? title : type.getSimpleName()), waitFor(() -> {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing() && (title == null || w instanceof Dialog && title.equals(((Dialog) w).getTitle()))) {
                    found.add(type.cast(w));
                    return true;
                }
            return false;
        }, ms));
        return found.get(0);
    }

    /** The dialog with the title, once it shows (within 10 s). */
    public static Dialog dialog(String title) throws InterruptedException {
        return showing(Dialog.class, title, 10000);
    }

    /** Waits for the message dialog with the title, presses its OK button and gives its text (its labels, a line each). */
    public static String closeMessage(String title) throws Exception {
        MessageDialog dialog = showing(MessageDialog.class, title, 15000);
        String text = labels(dialog);
        press(dialog.okButton);
        assertTrue(waitFor(() -> !dialog.isShowing(), 5000));
        return text;
    }

    private static String labels(Container c) {
        StringBuilder sb = new StringBuilder();
        for (Label label : all(c, Label.class))
            sb.append(label.getText()).append('\n');
        return sb.toString();
    }

    /** The Tools menu item with the label, from the panel's table of items; fails when there is none. */
    public static MenuItem menuItem(ChartPanel3 panel, String label) {
        MenuItem item = (MenuItem) panel.menuItems.get(label);
        assertNotNull(label, item);
        return item;
    }

    /** The item with the label in the menu or its submenus, or null. */
    public static MenuItem item(Menu menu, String label) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            MenuItem m = menu.getItem(i);
            if (label.equals(m.getLabel())) return m;
            if (m instanceof Menu && item((Menu) m, label) != null) return item((Menu) m, label);
        }
        return null;
    }

    /** Runs the item's listeners as a click on it does (a check item flips its state first); call it on the event thread. */
    public static void fire(MenuItem item, String label) {
        if (item instanceof CheckboxMenuItem) {
            CheckboxMenuItem box = (CheckboxMenuItem) item;
            box.setState(!box.getState());
            ItemEvent e = new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, label, box.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
            for (ItemListener l : box.getItemListeners()) l.itemStateChanged(e);
        } else {
            ActionEvent e = new ActionEvent(item, ActionEvent.ACTION_PERFORMED, label);
            for (ActionListener l : item.getActionListeners()) l.actionPerformed(e);
        }
    }

    /** Runs the Tools menu item with the label on the event thread, from the panel's table of items, and waits for it. */
    public static void menu(ChartPanel3 panel, String label) throws Exception {
        MenuItem item = menuItem(panel, label);
        EventQueue.invokeAndWait(() -> fire(item, label));
    }

    /**
     * Opens the Tools menu (its states updated) and runs its enabled item with the label on the
     * event thread, without waiting; the latch counts down when it has run.
     */
    public static CountDownLatch command(ChartPanel3 panel, String label) {
        CountDownLatch done = new CountDownLatch(1);
        EventQueue.invokeLater(() -> {
            try {
                panel.updateMenuStates(); // as opening the Tools menu does
                MenuItem item = item(panel.toolsMenu, label);
                assertNotNull(label, item);
                assertTrue(label + " enabled", item.isEnabled());
                fire(item, label);
            } finally {
                done.countDown();
            }
        });
        return done;
    }
}
