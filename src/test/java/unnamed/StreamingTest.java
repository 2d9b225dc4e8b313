package unnamed;

import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

import prophet.chart.HostPage;

/**
 * G1, G2: live updates by polling and by the socket stream, the Standard/Turbo switch, and the
 * fall-back to polling. The stand-in makes a new 1-minute bar every second (StandIn) and the demo
 * user polls every 5 s (its streamingInterval privilege).
 */
public class StreamingTest {

    /** Tools > Settings > Standard Streaming or Turbo Streaming, as the user picks it. */
    private static void pick(ChartController cc, String label) {
        CheckboxMenuItem item = (CheckboxMenuItem) cc.frame.menuItems.get(label);
        item.setState(true);
        item.dispatchEvent(new ItemEvent(item, ItemEvent.ITEM_STATE_CHANGED, label, ItemEvent.SELECTED));
    }

    /** The chart with its first data, as a page that waits for it. */
    private static ChartController loaded(HostPage page) throws Exception {
        ChartController cc = StandIn.controller(page);
        assertTrue(StandIn.waitFor(() -> cc.chart.priceData != null && cc.chart.priceData.getCount() > 0, 10000));
        return cc;
    }

    /** Leaves the demo user's saved settings as they were: not streaming, Standard, daily. */
    private static void tidy(HostPage page) {
        page.chart.stopStreaming();
        pick(StandIn.controller(page), "Standard Streaming");
        page.chart.setDuration("1y");
        page.stop();
    }

    private static long lastVolume(ChartController cc) {
        HistoricalSeries s = cc.chart.priceData;
        return s.volumes[s.getLastIndex()];
    }

    /** Checks or clears the side panel's Streaming box, as a click on it does. */
    private static void streamingBox(ChartController cc, boolean on) {
        Checkbox box = cc.frame.sidePanel.streamingSwitch;
        box.setState(on);
        box.dispatchEvent(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box, on ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
    }

    /** The volume the side panel's quote box shows. */
    private static long shownVolume(ChartController cc) {
        try {
            Field volume = QuotePanel.class.getDeclaredField("volume");
            volume.setAccessible(true);
            return volume.getLong(StandIn.find(cc.frame.sidePanel, QuotePanel.class));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** True when the last bar's volume changes twice within ms each: at least one poll came in. */
    private static boolean updatedTwice(ChartController cc, long ms) throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            long before = lastVolume(cc);
            if (!StandIn.waitFor(() -> lastVolume(cc) != before, ms)) return false;
        }
        return true;
    }

    @Test
    public void pollingUpdatesTheChartUntilTheStreamingBoxIsCleared() throws Exception {
        HostPage page = StandIn.open("symbol=IBM");
        try {
            ChartController cc = loaded(page);
            pick(cc, "Standard Streaming");
            page.chart.startStreaming();
            assertEquals("1", page.chart.isStreaming());
            assertTrue(cc.frame.sidePanel.streamingSwitch.getState());
            // the day's bar, and the side panel's quote with it, follow the quotes polled every 5 s
            assertTrue(updatedTwice(cc, 12000));
            assertTrue(StandIn.waitFor(() -> shownVolume(cc) == lastVolume(cc), 2000));

            streamingBox(cc, false);
            assertEquals("0", page.chart.isStreaming());
            long stopped = lastVolume(cc);
            Thread.sleep(6000);
            assertEquals(stopped, lastVolume(cc));
        } finally {
            tidy(page);
        }
    }

    @Test
    public void savedStreamingStyleStartsLiveUpdatesOnceTheFirstChartIsIn() throws Exception {
        // the start-up style turns streaming on before the initial symbol has loaded
        HostPage page = StandIn.open("symbol=IBM", "style.force.streaming=1");
        try {
            ChartController cc = loaded(page);
            assertEquals("1", page.chart.isStreaming());
            assertTrue(updatedTwice(cc, 12000));
        } finally {
            tidy(page);
        }
    }

    @Test
    public void turboStreamsBarsFromTheFirstPortThatAnswersUntilStandardIsPicked() throws Exception {
        HostPage page = StandIn.open("symbol=IBM", "streamingPorts=1129, 1127");
        try {
            ChartController cc = loaded(page);
            pick(cc, "Turbo Streaming");
            cc.frame.selectPeriodByCode("1d", true);
            assertTrue(StandIn.waitFor(() -> String.valueOf(cc.chart.priceData.getAttribute("duration")).contains("&interval=1"), 10000));
            HistoricalSeries loaded = cc.chart.priceData;
            long last = loaded.times[loaded.getLastIndex()];
            Thread.sleep(2500); // the stand-in makes bars after the load
            page.chart.startStreaming();
            // the chart gets every minute since the load, not only those from the socket's connect
            // on: Turbo starts from a fresh load, as polling does
            assertTrue(StandIn.waitFor(() -> cc.chart.priceData.indexOfTime(last + 180000) >= 0, 10000));
            HistoricalSeries series = cc.chart.priceData;
            assertTrue(series.indexOfTime(last + 60000) >= 0);
            int count = series.getCount();
            // then a new 1-minute bar a second comes through the socket into its series
            assertTrue(StandIn.waitFor(() -> series.getCount() >= count + 3, 10000));
            assertSame(series, cc.chart.priceData);

            Field quoteFeed = ChartController.class.getDeclaredField("quoteFeed");
            quoteFeed.setAccessible(true);
            QuoteListener feed = (QuoteListener) quoteFeed.get(cc);
            // Standard: the poller reloads the chart and bars come once a minute, not each second
            pick(cc, "Standard Streaming");
            assertTrue(StandIn.waitFor(() -> cc.chart.priceData != series, 10000));
            assertEquals("1", page.chart.isStreaming());
            // a quote error the stopped stream still reports is dropped
            feed.receiveQuoteError("The quote stream was interrupted.");
            int polled = cc.chart.priceData.getCount();
            Thread.sleep(4000);
            assertTrue(cc.chart.priceData.getCount() <= polled + 1);
        } finally {
            tidy(page);
        }
    }

    /** A status check that the server takes but never answers marks the socket lost after 15 s. */
    @Test
    public void unansweredSocketCheckMarksTheSocketLost() throws Exception {
        String host = GlobalContext.mainHost;
        try (ServerSocket silent = new ServerSocket(80, 5, InetAddress.getByName("127.0.0.3"))) {
            GlobalContext.mainHost = "127.0.0.3";
            SocketChecker.getInstance().shutdown();
            SocketChecker.connected = true; // as after an earlier check
            ManagedThread checker = SocketChecker.getInstance();
            try {
                assertTrue(StandIn.waitFor(() -> !SocketChecker.connected, 20000));
            } finally {
                checker.shutdown();
            }
        } finally {
            GlobalContext.mainHost = host;
        }
    }

    @Test
    public void closedStreamingPortFallsBackToPolling() throws Exception {
        HostPage page = StandIn.open("symbol=IBM", "streamingPorts=1129");
        try {
            ChartController cc = loaded(page);
            pick(cc, "Turbo Streaming");
            page.chart.startStreaming();
            assertEquals("1", page.chart.isStreaming());
            assertTrue(updatedTwice(cc, 12000));

            // with the port open again, a pick of Standard and then Turbo tries it again, and so
            // does streaming switched off and on; it answers nothing, so the chart falls back again
            try (ServerSocket port = new ServerSocket(1129, 5, InetAddress.getLoopbackAddress())) {
                port.setSoTimeout(5000);
                pick(cc, "Standard Streaming");
                pick(cc, "Turbo Streaming");
                port.accept().close();
                assertTrue(StandIn.waitFor(() -> !cc.canStream(), 5000));
                streamingBox(cc, false);
                streamingBox(cc, true);
                port.accept().close();
            }
        } finally {
            tidy(page);
        }
    }
}
