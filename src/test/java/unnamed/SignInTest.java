package unnamed;

import static org.junit.Assert.*;
import static unnamed.StandIn.profileEntry;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import prophet.chart.HostPage;
import prophet.chart.JavaChart;

/** A1 standalone launch with login; A2/A3 privileges and profile after a login, a saved preference; A4 stop and destroy. */
public class SignInTest {
    /**
     * A1: the standalone program shows the login dialog; a wrong password is declined and the
     * dialog comes again; the right one opens the chart window with the user's privileges and
     * profile, and draws the symbol given on the command line. The program answers the status
     * line and images asked of it as its own applet context.
     */
    @Test
    public void standaloneLoginOpensTheChartWindow() throws Exception {
        StandIn.server();
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp, Standalone.class.getName(),
            "demo/wrong,demo/demo123", "codebase=http://localhost/", "docbase=http://localhost/", "symbol=MSFT");
        pb.redirectErrorStream(true);
        Process p = pb.start();
        List<String> said = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = in.readLine()) != null;)
                if (line.startsWith("@@ ")) said.add(line.substring(3));
        }
        p.waitFor();
        assertEquals(Arrays.asList("login JavaCharts Login", "message Login Error: Authorization Declined", "login JavaCharts Login",
            "window user=demo drawing=true styles=true Tech=true context answers drawn MSFT"), said);
    }

    /**
     * A2/A3 after UserConfigService.login: a rejected password leaves the session as it was; an
     * accepted one gives a key that the next chart's privileges and profile requests carry, so
     * they are the signed-in user's; a preference that user saves comes back in the next
     * config.get.
     */
    @Test
    public void loginKeyCarriesIntoPrivilegesProfileAndSaves() throws Exception {
        HostPage demo = StandIn.open();
        String demoKey = GlobalContext.authKey;
        HostPage basic = null;
        try {
            GlobalContext session = StandIn.context(demo);
            assertFalse(UserConfigService.login(session, "basic", "wrong"));
            assertEquals(demoKey, GlobalContext.authKey);
            assertEquals("demo", session.userName);

            assertTrue(UserConfigService.login(session, "basic", "basic123"));
            assertNotEquals(demoKey, GlobalContext.authKey);
            basic = StandIn.open("USERNAME=basic");
            GlobalContext gc = StandIn.context(basic);
            assertEquals("Basic User", gc.screenName);
            assertFalse(gc.drawingToolsEnabled);
            assertFalse(gc.styleEnabled);
            assertNull(gc.treeModel.findByName("Tech"));

            boolean bySymbol = !gc.getStorageBoolean("watchListsBySymbol", false);
            ChartPanel3 panel = StandIn.controller(basic).frame;
            CheckboxMenuItem item = (CheckboxMenuItem) panel.menuItems.get(bySymbol ? "View By Symbol" : "View By Company Name");
            panel.itemStateChanged(new ItemEvent(item, ItemEvent.ITEM_STATE_CHANGED, item.getLabel(), ItemEvent.SELECTED));
            String prefs = profileEntry("userprefs|");
            assertTrue(prefs, prefs.contains("jcpref.watchListsBySymbol=" + bySymbol));
        } finally {
            if (basic != null) basic.stop();
            GlobalContext.authKey = demoKey;
            demo.stop();
        }
    }

    /**
     * A4: stop makes the chart not ready; destroy saves the current settings as the (default)
     * style, removes the chart's context and leaves later events unhandled.
     */
    @Test
    public void stopAndDestroyEndTheChartAndSaveItsDefaultStyle() throws Exception {
        HostPage page = StandIn.open("symbol=IBM");
        GlobalContext gc = StandIn.context(page);
        String original = profileEntry("style.(default)|");
        try {
            page.chart.setDuration("6m");
            page.chart.stop();
            assertEquals("false", page.chart.isReady());
            page.chart.destroy();
            assertFalse(GlobalContext.instances.contains(gc));
            assertFalse(page.chart.handleEvent(new Event(page.chart, Event.KEY_PRESS, null)));
            assertTrue(profileEntry("style.(default)|").contains("durCode=6m"));
        } finally {
            if (GlobalContext.instances.contains(gc)) page.stop();
            else page.frame.dispose();
            UserConfigService.savePreferencesOrStyle(gc, "(default)", original);
        }
    }

    /** A4: a chart that remains detached (remainDetached privilege) outlives stop and destroy. */
    @Test
    public void detachedChartRemainsAfterStopAndDestroy() throws Exception {
        HostPage page = StandIn.open("detachlet=true");
        ChartPanel3 panel = StandIn.controller(page).frame;
        try {
            assertTrue(panel.isDetached());
            page.chart.stop();
            page.chart.destroy();
            assertEquals("true", page.chart.isReady());
            assertTrue(GlobalContext.instances.contains(StandIn.context(page)));
            assertTrue(panel.detachedFrame.isShowing());
        } finally {
            panel.attachWindow();
            page.stop();
        }
    }

    /**
     * Runs the standalone program in its own JVM (JavaChart.main marks the whole JVM as an
     * application) and answers its dialogs. args[0] lists the user/password pairs to type, one
     * per login dialog; the rest are the program's arguments. Prints "@@ " lines of what it saw.
     */
    public static class Standalone {
        public static void main(String[] args) throws Exception {
            List<String> logins = new ArrayList<>(Arrays.asList(args[0].split(",")));
            new Thread(() -> JavaChart.main(Arrays.copyOfRange(args, 1, args.length))).start();
            long end = System.currentTimeMillis() + 40000;
            while (System.currentTimeMillis() < end) {
                Thread.sleep(200);
                for (Window w : Window.getWindows()) {
                    if (!w.isVisible()) continue;
                    if (w instanceof LoginDialog && !logins.isEmpty()) {
                        LoginDialog d = (LoginDialog) w;
                        System.out.println("@@ login " + d.getTitle());
                        String[] up = logins.remove(0).split("/");
                        d.userField.setText(up[0]);
                        d.passwordField.setText(up[1]);
                        d.save();
                    } else if (w instanceof MessageDialog) {
                        System.out.println("@@ message " + ((MessageDialog) w).getTitle() + ": " + labels(w));
                        ((MessageDialog) w).save();
                    } else if (w instanceof ChartWindow && GlobalContext.getInstance() != null) {
                        GlobalContext gc = GlobalContext.getInstance();
                        ChartController cc = (ChartController) gc.charts.elementAt(0);
                        if (!gc.adapter.configured || cc.chart.priceData == null || cc.chart.priceData.getCount() < 200 || !cc.chart.isShowing()) continue;
                        // the program is its own applet context: a status line and an image asked of it
                        String context;
                        try {
                            gc.applet.showStatus("Ready");
                            context = gc.applet.getImage(gc.codeBase, "images/close.gif") != null ? "answers" : "no image";
                        } catch (StackOverflowError e) {
                            context = "recurses";
                        }
                        System.out.println("@@ window user=" + gc.userName + " drawing=" + gc.drawingToolsEnabled + " styles=" + gc.styleEnabled
                            + " Tech=" + (gc.treeModel.findByName("Tech") != null) + " context " + context + " drawn " + cc.getSymbol());
                        Runtime.getRuntime().halt(0);
                    }
                }
            }
            System.out.println("@@ timeout");
            Runtime.getRuntime().halt(1);
        }

        private static String labels(Container c) {
            String s = "";
            for (Component k : c.getComponents())
                s += k instanceof Label ? ((Label) k).getText() : k instanceof Container ? labels((Container) k) : "";
            return s;
        }
    }
}
