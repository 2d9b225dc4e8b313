package unnamed;

import static org.junit.Assert.*;
import static unnamed.StandIn.command;
import static unnamed.StandIn.dialog;
import static unnamed.StandIn.find;
import static unnamed.StandIn.item;
import static unnamed.StandIn.key;
import static unnamed.StandIn.pressLater;
import static unnamed.StandIn.profileEntry;

import java.awt.Choice;
import java.awt.EventQueue;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import prophet.chart.HostPage;

/**
 * H1: chart styles saved, applied and deleted from the Tools menu and the tree, Reset Chart, and
 * the style string of the host page's getStyle/setStyle. Each test gives the chart back its first
 * style, since stopping the page saves the chart's style as the user's default.
 */
public class StyleTest {

    /** Save Style... keeps the style on the server; its menu item and tree node apply it; Delete Style... drops it. */
    @Test
    public void savedStyleIsAppliedFromMenuAndTreeThenDeleted() throws Exception {
        HostPage page = StandIn.open("symbol=IBM");
        String original = page.chart.getStyle();
        try {
            GlobalContext gc = StandIn.context(page);
            ChartController cc = StandIn.controller(page);
            String name = "S" + System.nanoTime();
            page.chart.setDuration("2y");
            page.chart.setScaleType("1");

            CountDownLatch done = command(cc.frame, "Save Style...");
            SaveStyleDialog save = (SaveStyleDialog) dialog("Save Style");
            find(save, TextField.class).setText(name);
            pressLater(save.okButton);
            assertTrue(done.await(20, TimeUnit.SECONDS));
            String saved = profileEntry("style." + name + "|");
            assertTrue(saved, saved.contains("durCode=2y") && saved.contains("logScale=1"));
            assertFalse("no study set unless asked", saved.contains("studySet="));

            page.chart.setStyle("durCode=6m|logScale=0");
            assertEquals("6m", page.chart.getDuration());
            assertTrue(command(cc.frame, name).await(20, TimeUnit.SECONDS));
            assertEquals("2y", page.chart.getDuration());
            assertEquals("1", page.chart.getScaleType());

            page.chart.setStyle("durCode=6m|logScale=0");
            WatchListPanel list = find(cc.frame.chartExtras, WatchListPanel.class);
            ChartNode node = gc.treeModel.findByName(name, gc.myStylesList);
            EventQueue.invokeAndWait(() -> list.selectNode(node));
            key(list, KeyEvent.VK_ENTER);
            assertEquals("2y", page.chart.getDuration());

            done = command(cc.frame, "Delete Style...");
            SaveStyleDialog delete = (SaveStyleDialog) dialog("Delete Style");
            find(delete, Choice.class).select(name);
            pressLater(delete.okButton); // Delete; the dialog stays open for more
            assertTrue(StandIn.waitFor(() -> gc.getUserStyle(name) == null, 10000));
            pressLater(delete.cancelButton); // Close
            assertTrue(done.await(20, TimeUnit.SECONDS));
            assertNull(profileEntry("style." + name + "|"));
            assertNull(gc.treeModel.findByName(name, gc.myStylesList));
            cc.frame.updateMenuStates();
            assertNull(item(cc.frame.toolsMenu, name));
        } finally {
            page.chart.setStyle(original);
            page.stop();
        }
    }

    /** The host page's style string round-trips; Reset Chart, once confirmed, sets 1 year daily without studies. */
    @Test
    public void styleStringRoundTripsAndResetGivesTheDefault() throws Exception {
        HostPage page = StandIn.open("symbol=IBM");
        String original = page.chart.getStyle();
        try {
            ChartController cc = StandIn.controller(page);
            assertTrue(original, original.startsWith("type=") && original.contains("|durCode=") && original.contains("|freqCode="));
            page.chart.setStyle("durCode=9m|logScale=1|colorBars=1");
            String changed = page.chart.getStyle();
            assertEquals("9m", page.chart.getDuration());
            assertTrue(changed, changed.contains("|logScale=1|") && changed.contains("|colorBars=1|"));
            page.chart.setStyle(original);
            assertEquals(original, page.chart.getStyle());

            CountDownLatch done = command(cc.frame, "Reset Chart");
            MessageDialog sure = (MessageDialog) dialog("Reset Chart");
            pressLater(sure.okButton);
            assertTrue(done.await(20, TimeUnit.SECONDS));
            String reset = page.chart.getStyle();
            assertTrue(reset, reset.contains("|durCode=1y|") && reset.contains("|freqCode=d|") && reset.contains("|studySet=|"));
        } finally {
            page.chart.setStyle(original);
            page.stop();
        }
    }
}
