/*
 * Drives a started HostPage the way a user would, by picking items in the window's Choice
 * controls, menus, wizards and dialogs, and checks that each pick reaches the quote request, the
 * chart's public getters and the bars charted. Each test opens a page showing one year of daily
 * bars, acts, waits with awaitSeries for a series whose request carries the expected query
 * fragment, then checks the bars, and restores and stops the page in finally. Events run on the
 * AWT event thread: invokeAndWait for plain picks, and invokeLater when the listener opens a modal
 * dialog, which the test thread then finds and answers.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.StandIn.assertBarsFromFile;
import static unnamed.StandIn.awaitSeries;
import static unnamed.StandIn.closeMessage;
import static unnamed.StandIn.dialog;
import static unnamed.StandIn.find;
import static unnamed.StandIn.item;
import static unnamed.StandIn.press;
import static unnamed.StandIn.restoreAndStop;

import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.Test;

import prophet.chart.HostPage;

/** B2-B6: the period, frequency and price style chosen in the window, the lookup and the wizards. */
public class ChartChoicesTest {
    /**
     * Both are in milliseconds: MINUTE is 60,000 and DAY is 86,400,000.
     */
    private static final long MINUTE = 60 * 1000L, DAY = 24 * 60 * MINUTE;

    @Test
    public void periodAndFrequencyChosenInTheWindowReachTheQuoteRequest() throws Exception {
        HostPage page = open("IBM");
        try {
            ChartController cc = StandIn.controller(page);
            choose(choiceWith(page.frame, "6 Mo"), "6 Mo");
            // The window's daily pick goes out as frequency=0 and weekly as frequency=1, while
            // getFrequency returns the letter.
            HistoricalSeries s = awaitSeries(cc, "IBM", "&duration=6m&frequency=0");
            assertBarsFromFile(s, "IBM.daily.csv", "yyyy-MM-dd");
            long span = s.times[s.getLastIndex()] - s.times[s.getFirstIndex()];
            // Six months is about 182 days; the bounds leave room for months of 28 to 31 days and
            // for first and last bars that fall a few days inside the period.
            assertTrue(span > 175 * DAY && span < 186 * DAY);

            choose(choiceWith(page.frame, "W   "), "W   ");
            s = awaitSeries(cc, "IBM", "&duration=6m&frequency=1");
            assertEquals("w", page.chart.getFrequency());
            // Each bar is moved back to the Monday of its week, so bars dated on different
            // weekdays still compare; rounding absorbs a daylight-saving hour, since 7 days less
            // one hour is about 6.96 days and rounds to 7.
            for (int i = s.getFirstIndex() + 1; i <= s.getLastIndex(); i++)
                assertEquals(7, Math.round((monday(s.times[i]) - monday(s.times[i - 1])) / (double) DAY));

            // an intraday period brings its own default interval: 2 minutes for 2 days
            choose(choiceWith(page.frame, "2 day"), "2 day");
            s = awaitSeries(cc, "IBM", "&duration=2d&interval=2");
            assertEquals("2m", page.chart.getFrequency());
            assertSpacing(s, 2 * MINUTE);
            // a new period shows every bar of its series, not as many as the last one showed
            int count = s.getCount();
            assertTrue(StandIn.waitFor(() -> cc.chart.dataView.getVisibleCount() == count, 5000));
        } finally {
            restoreAndStop(page);
        }
    }

    @Test
    public void customDateRangeFromTheWizardIsChartedToItsLastDay() throws Exception {
        HostPage page = open("MSFT");
        try {
            ChartController cc = StandIn.controller(page);
            choose(choiceWith(page.frame, "Custom..."), "Custom...");
            // without a range yet, the period stays until the wizard's OK
            WizardDialog wizard = cc.getCustomDurationWizard();
            assertTrue(StandIn.waitFor(wizard::isShowing, 5000));
            // The period still reads 1y while the wizard is open.
            assertEquals("1y", page.chart.getDuration());
            DateRangePanel range = (DateRangePanel) wizard.panel;
            // an end moved before a future start pulls the start to it, but never past today
            String next = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1);
            pick(range.startPicker, next, "Jun", 10);
            pick(range.endPicker, next, "Jun", 3);
            // A June date of next year lies in the future, so the start that is pulled back stops
            // at midnight today, as DateUtil.toDayStart gives it.
            assertEquals(DateUtil.toDayStart(new Date()), range.startPicker.date);
            pick(range.startPicker, "2026", "Mar", 2);
            pick(range.endPicker, "2026", "Mar", 31);
            press(wizard.okButton);
            // The request carries the day after the picked end (03/31 becomes 04/01), yet the last
            // bar charted is March 31.
            HistoricalSeries s = awaitSeries(cc, "MSFT", "&startDate=03/02/2026&endDate=04/01/2026&frequency=0");
            assertEquals("custom", page.chart.getDuration());
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            assertEquals("2026-03-02", f.format(new Date(s.times[s.getFirstIndex()])));
            assertEquals("2026-03-31", f.format(new Date(s.times[s.getLastIndex()])));
        } finally {
            restoreAndStop(page);
        }
    }

    @Test
    public void customIntervalFromTheDialogIsCheckedAndReachesTheQuoteRequest() throws Exception {
        HostPage page = open("IBM");
        try {
            ChartController cc = StandIn.controller(page);
            choose(choiceWith(page.frame, "5 day"), "5 day");
            awaitSeries(cc, "IBM", "&duration=5d&interval=5");
            Choice frequency = choiceWith(page.frame, "5m");

            // invokeLater, because the Custom... listener opens a modal input dialog that answer
            // fills in from this thread.
            chooseLater(frequency, "Custom...");
            answer("Custom Interval", "300");
            // 300 lies outside 1 through 240, so a message names the range; closeMessage returns
            // the message's text, and the choice goes back to 5m.
            assertTrue(closeMessage("Invalid Interval").contains("1 through 240"));
            assertTrue(StandIn.waitFor(() -> "5m".equals(frequency.getSelectedItem()), 5000));

            chooseLater(frequency, "Custom...");
            answer("Custom Interval", "7");
            HistoricalSeries s = awaitSeries(cc, "IBM", "&duration=5d&interval=7");
            // An accepted interval is shown in the choice as Custom followed by its minutes.
            assertEquals("Custom (7m)", frequency.getSelectedItem());
            assertSpacing(s, 7 * MINUTE);
        } finally {
            restoreAndStop(page);
        }
    }

    @Test
    public void priceStyleChosenInTheWindowOrByThePageRedrawsWithoutReloading() throws Exception {
        HostPage page = open("IBM");
        try {
            ChartController cc = StandIn.controller(page);
            // Kept so that the end of the test can prove the style changes did not load new data.
            HistoricalSeries shown = cc.chart.priceData;
            choose(choiceWith(page.frame, "Line"), "Line");
            assertEquals(2, cc.chart.getPriceStyle());
            // The page counts from 0 and the chart from 1: Line is 2 in the chart and 1 on the
            // page, and setChartStyle("3") below becomes 4, Candle.
            assertEquals("1", page.chart.getChartStyle());
            choose(choiceWith(page.frame, "Heikin-Ashi"), "Heikin-Ashi");
            assertEquals(7, cc.chart.getPriceStyle());
            // the page counts styles from 0
            page.chart.setChartStyle("3");
            assertEquals(4, cc.chart.getPriceStyle());
            assertEquals("Candle", choiceWith(page.frame, "Candle").getSelectedItem());
            Thread.sleep(300);
            // After 300 ms the chart still holds the same series object, so no reload took place.
            assertSame(shown, cc.chart.priceData);
        } finally {
            restoreAndStop(page);
        }
    }

    @Test
    public void symbolLookedUpByCompanyNameIsCharted() throws Exception {
        HostPage page = open("IBM");
        try {
            ChartController cc = StandIn.controller(page);
            // The menu action opens a modal dialog, so it is fired without waiting and the dialog
            // is then looked up by its title.
            fireLater(cc.frame.symbolMenu, "Look Up Symbol...");
            SymbolLookupDialog lookup = (SymbolLookupDialog) dialog("Look Up Symbol");
            lookup.searchField.setText("nothing like it");
            press(lookup.searchButton);
            // A search without results puts its message in the list as the first item.
            assertEquals("No matches found", lookup.resultList.getItem(0));
            lookup.searchField.setText("microsoft");
            press(lookup.searchButton);
            assertEquals("Microsoft Corp (MSFT)", lookup.resultList.getSelectedItem());
            press(lookup.okButton);
            awaitSeries(cc, "MSFT", "&duration=1y&frequency=0");
            assertFalse(lookup.isShowing());
        } finally {
            restoreAndStop(page);
        }
    }

    @Test
    public void wizardPagesAndWizardsChartTheChosenFutureAndOption() throws Exception {
        // the equities page puts its prefix on symbols; the futures and options pages bring their wizards
        HostPage page = StandIn.open("API.version=1.1", "wizards=Eq,Fu,Op", "wizardEq.code=US:|eq");
        try {
            ChartController cc = StandIn.controller(page);
            page.chart.setDuration("1y");
            page.chart.setFrequency("d");
            page.chart.loadSymbol("IBM");
            // The same IBM bars come back, requested under the prefixed symbol US:IBM.
            assertBarsFromFile(awaitSeries(cc, "US:IBM", "&duration=1y&frequency=0"), "IBM.daily.csv", "yyyy-MM-dd");

            fireLater(cc.frame.symbolMenu, "Futures Wizard...");
            WizardDialog futures = (WizardDialog) dialog("Futures Wizard");
            String year = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1);
            choose(choiceWith(futures, "Energy"), "Energy");
            choose(choiceWith(futures, "Crude Oil (CL)"), "Crude Oil (CL)");
            choose(choiceWith(futures, "December"), "December");
            choose(choiceWith(futures, year), year);
            press(futures.okButton);
            // The futures symbol ends in the last two digits of next year's number.
            HistoricalSeries s = awaitSeries(cc, "US:/CLZ" + year.substring(2), "&duration=1y&frequency=0");
            assertBarsFromFile(s, "CL.daily.csv", "yyyy-MM-dd");

            fireLater(cc.frame.symbolMenu, "Options Wizard...");
            WizardDialog options = (WizardDialog) dialog("Options Wizard");
            ((java.awt.TextField) find(options, c -> c instanceof java.awt.TextField)).setText("ibm");
            choose(choiceWith(options, "June"), "June");
            choose(choiceWith(options, "Put"), "Put");
            choose(choiceWith(options, "110"), "110");
            press(options.okButton);
            // puts of June are month code R, strike 110 is B; the stand-in's bars are the put's value on IBM's
            s = awaitSeries(cc, "US:.IBMRB", "&duration=1y&frequency=0");
            assertEquals("IBM June 110.00 Put", s.label);
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            Map<String, double[]> ibm = StandIn.file("IBM.daily.csv");
            int inFile = 0;
            for (int i = s.getFirstIndex(); i <= s.getLastIndex(); i++) {
                double[] bar = ibm.get(day.format(new Date(s.times[i])));
                if (bar == null) continue;
                // Each bar whose day is also in IBM's file closes at the put's intrinsic value,
                // max(0, 110 - IBM close): an IBM close of 104.50 gives 5.50 and one of 120 gives
                // 0.
                assertEquals(Math.max(0, 110 - bar[3]), s.closes[i], 0.001);
                inFile++;
            }
            // Requiring over 200 matched days keeps the loop above from passing on a nearly empty
            // overlap.
            assertTrue(inFile > 200);
        } finally {
            restoreAndStop(page);
        }
    }

    // Helpers

    /** A started page whose chart shows the symbol for one year of days. */
    static HostPage open(String symbol, String... params) throws Exception {
        // The parameters go to StandIn.open; duration and frequency are set before loadSymbol, and
        // the method returns only once the year of daily bars has arrived.
        HostPage page = StandIn.open(params);
        page.chart.setDuration("1y");
        page.chart.setFrequency("d");
        page.chart.loadSymbol(symbol);
        awaitSeries(StandIn.controller(page), symbol, "&duration=1y&frequency=0");
        return page;
    }

    /** The first Choice under the container that offers the item. */
    static Choice choiceWith(Container root, String item) {
        Choice c = (Choice) find(root, x -> {
            if (!(x instanceof Choice)) return false;
            for (int i = 0; i < ((Choice) x).getItemCount(); i++)
                if (((Choice) x).getItem(i).equals(item)) return true;
            return false;
        });
        // The message names the missing item, so a failing lookup shows which label was absent.
        assertNotNull("no choice with " + item, c);
        return c;
    }

    /** Selects the item and sends the item event, as AWT does when the user picks it. */
    static void choose(Choice c, String item) throws Exception {
        // invokeAndWait returns only after the listener has run, so the test's next checks see the
        // result of the pick.
        EventQueue.invokeAndWait(() -> select(c, item));
    }

    /** As choose, for a choice whose listener opens a modal dialog. */
    static void chooseLater(Choice c, String item) {
        EventQueue.invokeLater(() -> select(c, item));
    }

    private static void select(Choice c, String item) {
        // Choice.select does not fire an ItemEvent by itself, so the event is dispatched here to
        // reach the listeners.
        c.select(item);
        c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
    }

    /** Chooses the menu's item with the label on the event thread, without waiting, as a click on it does. */
    static void fireLater(PopupMenu menu, String label) {
        // Looked up before queuing, so a missing label fails on the test thread and not inside the
        // event queue.
        MenuItem item = item(menu, label);
        assertNotNull("no menu item " + label, item);
        EventQueue.invokeLater(() -> item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand())));
    }

    /** Types the text into the input dialog with the title and presses OK. */
    static void answer(String title, String text) throws Exception {
        // The cast fails if the dialog with this title is not a text input dialog.
        TextInputDialog d = (TextInputDialog) dialog(title);
        d.input.setText(text);
        press(d.okButton);
    }

    /** Picks a day in a date picker as the user does: year, month, then the day's cell. */
    static void pick(DatePicker picker, String year, String month, int day) throws Exception {
        choose(choiceWith(picker, year), year);
        choose(choiceWith(picker, month), month);
        // Year and month are chosen first so that the grid holds that month's days; the cell is
        // matched on its trimmed text and clicked at (1,1), inside it.
        Component cell = find(picker, c -> c instanceof HourLabel && ((HourLabel) c).getText().trim().equals(String.valueOf(day)));
        EventQueue.invokeAndWait(() -> cell.dispatchEvent(new MouseEvent(cell, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
    }

    /** Bars of the same day are the interval apart. */
    static void assertSpacing(HistoricalSeries s, long interval) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        int pairs = 0;
        for (int i = s.getFirstIndex() + 1; i <= s.getLastIndex(); i++) {
            // Only neighbours on the same calendar day are compared, so the gaps over nights and
            // weekends are skipped.
            if (!day.format(new Date(s.times[i])).equals(day.format(new Date(s.times[i - 1])))) continue;
            assertEquals(interval, s.times[i] - s.times[i - 1]);
            pairs++;
        }
        // More than 10 same-day pairs are required so that the spacing is actually tested.
        assertTrue(pairs > 10);
    }

    private static long monday(long time) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(time);
        c.setFirstDayOfWeek(java.util.Calendar.MONDAY);
        // With Monday as the first day of the week, setting DAY_OF_WEEK to Monday moves back
        // within the week and keeps the time of day: a Wednesday goes back two days and a Sunday
        // six.
        c.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.MONDAY);
        return c.getTimeInMillis();
    }
}
