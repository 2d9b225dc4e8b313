package unnamed;

import static org.junit.Assert.*;
import static unnamed.StandIn.assertBarsFromFile;
import static unnamed.StandIn.awaitSeries;
import static unnamed.StandIn.closeMessage;
import static unnamed.StandIn.file;
import static unnamed.StandIn.find;
import static unnamed.StandIn.restoreAndStop;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import prophet.chart.HostPage;

/** B1: a symbol's history loaded from the stand-in into the chart, its error path, and its drawing. */
public class PriceDataTest {
    @Test
    public void loadsDailyAndIntradayHistoryAsInTheDataFile() throws Exception {
        HostPage page = StandIn.open();
        try {
            ChartController cc = StandIn.controller(page);
            page.chart.setDuration("1y");
            page.chart.setFrequency("d");
            // typed in the toolbar's symbol field; of a list only the first symbol is charted
            java.awt.TextField field = (java.awt.TextField) find(page.frame, c -> c instanceof java.awt.TextField
                    && java.util.Arrays.asList(((java.awt.TextField) c).getActionListeners()).contains(cc.frame));
            StandIn.painted(cc.chart); // the first paint puts the chart's symbol (none yet) into the field
            field.setText("MSFT,IBM");
            EventQueue.invokeAndWait(() -> field.dispatchEvent(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, field.getText())));
            HistoricalSeries daily = awaitSeries(cc, "MSFT", "&duration=1y&frequency=0");
            assertTrue(StandIn.waitFor(() -> "MSFT".equals(field.getText()), 5000));
            List<String> days = assertBarsFromFile(daily, "MSFT.daily.csv", "yyyy-MM-dd");
            // a year back from the file's last day, or from the live day the stand-in may have added
            long span = day(days.get(days.size() - 1)) - day(days.get(0));
            assertTrue(days.get(0), span > 358 * DAY && span <= 366 * DAY);

            page.chart.setDuration("5d");
            page.chart.setFrequency("1m");
            page.chart.loadSymbol("MSFT");
            HistoricalSeries minutes = awaitSeries(cc, "MSFT", "&duration=5d&interval=1");
            // every minute of the file, from its first
            assertEquals(fileKeys("MSFT.1min.csv"), assertBarsFromFile(minutes, "MSFT.1min.csv", "yyyy-MM-dd HH:mm"));
            assertEquals("MSFT", page.chart.getLoadedSymbol());
        } finally {
            restoreAndStop(page);
        }
    }

    @Test
    public void aSymbolWithoutDataIsReportedAndTheChartKeepsItsSeries() throws Exception {
        HostPage page = StandIn.open();
        try {
            ChartController cc = StandIn.controller(page);
            page.chart.setDuration("1y");
            page.chart.setFrequency("d");
            page.chart.loadSymbol("MSFT");
            HistoricalSeries shown = awaitSeries(cc, "MSFT", "&duration=1y&frequency=0");
            page.chart.loadSymbol("NOSUCH");
            assertTrue(closeMessage("Chart Data").contains("historical data for NOSUCH."));
            page.chart.setDuration("5d");
            page.chart.loadSymbol("NOSUCH");
            assertTrue(closeMessage("Chart Data").startsWith("There is no intraday data for NOSUCH."));
            // the failed loads hand nothing to the chart after the message
            Thread.sleep(500);
            assertSame(shown, cc.chart.priceData);
            assertFalse(cc.quoteCache.loading);
            // their log lines show the request without the auth key it sends
            assertFalse(String.valueOf(Log.messages).contains(GlobalContext.authKey));
            // and their "Loading NOSUCH ..." leaves the info strip
            java.lang.reflect.Field message = InfoCanvas.class.getDeclaredField("message");
            message.setAccessible(true);
            assertNull(message.get(ChartPanel2.infoCanvas(cc.chart)));
        } finally {
            restoreAndStop(page);
        }
    }

    @Test
    public void drawsEachBarFromItsHighToItsLow() throws Exception {
        HostPage page = StandIn.open();
        try {
            ChartController cc = StandIn.controller(page);
            page.chart.setDuration("1y");
            page.chart.setFrequency("d");
            page.chart.setChartStyle("0");
            page.chart.loadSymbol("IBM");
            awaitSeries(cc, "IBM", "&duration=1y&frequency=0");
            assertEquals(1, cc.chart.getPriceStyle());
            java.awt.Image image = cc.chart.renderImage(false);
            BufferedImage img = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
            img.getGraphics().drawImage(image, 0, 0, null);
            Map<String, double[]> file = file("IBM.daily.csv");
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            DateAxis axis = cc.chart.dataView;
            ChartAxis pane = cc.chart.mainPane;
            assertEquals(cc.chart.priceData.getCount(), axis.getRight() - axis.getOffset() + 1);
            int n = 0, drawn = 0, top = Integer.MAX_VALUE, bottom = 0;
            for (int i = axis.getOffset(); i <= axis.getRight(); i++) {
                double[] bar = file.get(f.format(axis.getDate(i)));
                if (bar == null) continue;
                int x = axis.xOfIndex(i) + axis.getWidth() / 2, high = pane.valueToPixel(bar[1]), low = pane.valueToPixel(bar[2]);
                top = Math.min(top, high);
                bottom = Math.max(bottom, low);
                n++;
                if (black(img, x, high) && black(img, x, (high + low) / 2) && black(img, x, low) && !black(img, x, high - 3) && !black(img, x, low + 3))
                    drawn++;
            }
            assertTrue(n > 200);
            // studies may be drawn over a few bars
            assertTrue(drawn + " of " + n, drawn >= n * 9 / 10);
            // from the highest to the lowest price the bars span the price pane
            assertTrue(top > pane.topOffset && bottom < pane.bottomOffset && bottom - top > pane.plotHeight() * 8 / 10);
        } finally {
            restoreAndStop(page);
        }
    }

    // Helpers

    private static final long DAY = 24L * 60 * 60 * 1000;

    static List<String> fileKeys(String name) throws Exception {
        return new ArrayList<>(file(name).keySet());
    }

    static long day(String yyyyMMdd) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(yyyyMMdd).getTime();
    }

    private static boolean black(BufferedImage img, int x, int y) {
        return (img.getRGB(x, y) & 0xffffff) == 0;
    }
}
