/*
 * Exercises the chart's studies, study sets, comparisons and spreads from end to end. Each session
 * test opens an IBM host-page session through StandIn and waits for the controller to be ready. It
 * then drives menus, dialogs and the chart with simulated presses and selections on the AWT event
 * thread. Finally it checks the controller's current study set, the chart's indicator, pane and
 * compare lists, and the saved profile file. Each of these tests stops its page in a finally
 * block, and the two editor tests first record the chart's style so they can set it back before
 * stopping. One test calls HistoricalSeries.extendFromComparison directly, with no session, and
 * the helpers at the end find a study's pane, count pixels of one colour, press buttons by label
 * and choose items so that listeners fire.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.StandIn.button;
import static unnamed.StandIn.command;
import static unnamed.StandIn.controller;
import static unnamed.StandIn.menu;
import static unnamed.StandIn.mouse;
import static unnamed.StandIn.nth;
import static unnamed.StandIn.openNewSession;
import static unnamed.StandIn.painted;
import static unnamed.StandIn.pressLater;
import static unnamed.StandIn.profileFile;
import static unnamed.StandIn.ready;
import static unnamed.StandIn.showing;
import static unnamed.StandIn.stopSession;

import java.awt.Choice;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import prophet.chart.HostPage;

/** D1-D5: studies, study sets, comparisons and spreads. */
public class StudiesTest {

    /**
     * With no studies given, the session comes up with the Trend set of a 50-bar SMA and a 14-bar
     * CMO. The test checks that the CMO has its own pane with more than 200 values and that a
     * rendered image shows both the price bars and the study's line.
     */
    @Test
    public void theProfileStyleAppliesItsStudySetAndTheStudiesAreDrawn() throws Exception {
        HostPage page = openNewSession("symbol=IBM");
        try {
            ChartController cc = ready(page);
            assertEquals("Trend", cc.currentStudySet.name);
            assertEquals("SMA,50|CMO,14", cc.currentStudySet.getStudySet());
            ChartPanel2 chart = cc.chart;
            assertEquals(2, chart.indicators.size());
            // Index 1 matches the CMO's place as the second entry of the set string.
            Indicator cmo = (Indicator) chart.indicators.elementAt(1);
            assertEquals("CMO", cmo.getName());
            // paneOf matches panes by identity of their series, so a non-null result shows a pane
            // was made for this very indicator.
            ChartAxis pane = paneOf(chart, cmo);
            assertNotNull(pane);
            assertTrue(cmo.series.getCount() > 200);
            // the rendered chart has the bars in the price pane and the study's line in its own
            Image image = chart.renderImage(false);
            // Colour 0 is black once masked to RGB; more than 500 black pixels inside the price
            // pane's plot are taken as the drawn bars.
            assertTrue(pixels(image, chart.mainPane, chart, 0) > 500);
            // The study's first colour must fill more than 300 pixels of the pane that paneOf
            // found, so its line is drawn where the pane lies.
            assertTrue(pixels(image, pane, chart, cmo.getColor(0).getRGB()) > 300);
        } finally {
            stopSession(page);
        }
    }

    /**
     * One session walks the study editor through several steps. It builds and applies a custom
     * 10-bar CCI set, then saves it by name and deletes it. It re-applies Trend, then adds an EMA
     * with a non-numeric parameter, a ratio and a cancelled spread, and checks the applied set
     * string.
     */
    @Test
    public void theStudyEditorAppliesEditsSavesAndDeletesStudySets() throws Exception {
        HostPage page = openNewSession("symbol=IBM");
        // Stays null until the style is read, so the finally block only sets back a style it
        // actually recorded.
        String style = null;
        try {
            ChartController cc = ready(page);
            style = page.chart.getStyle();
            menu(cc.frame, "Apply Studies...");
            SymbolChoice editor = cc.getStudyEditor();
            // The editor can appear after the menu call returns, so isShowing is polled for up to
            // 5 seconds before any of its controls are used.
            assertTrue(StandIn.waitFor(editor::isShowing, 5000));

            // the custom set, plus a 10-bar CCI
            choose(editor.choice, "Custom study sets...");
            // As used here, the editor's second Choice picks the study kind and its first
            // TextField holds that study's first parameter.
            choose(nth(editor, Choice.class, 1), "Commodity Channel Index");
            // setText runs through invokeAndWait so the value is in the field before Add reads it.
            EventQueue.invokeAndWait(() -> nth(editor, TextField.class, 0).setText("10"));
            press(editor, "Add");
            press(editor, "Apply");
            // Apply replaces the chart's studies with the editor's list, so the set becomes just
            // CCI,10 and the CCI is indicator 0.
            assertEquals("CCI,10", cc.currentStudySet.getStudySet());
            assertEquals("CCI", ((Indicator) cc.chart.indicators.elementAt(0)).getName());
            assertNotNull(paneOf(cc.chart, (Indicator) cc.chart.indicators.elementAt(0)));

            // saved under a name, in the profile and under My Studies; then deleted again
            String name = "StudiesTest" + System.nanoTime();
            // pressLater posts the press without waiting, which leaves the test free to find and
            // fill the name dialog the press opens.
            pressLater(button(editor, "Save Set..."));
            TextInputDialog ask = showing(TextInputDialog.class, null, 5000);
            EventQueue.invokeAndWait(() -> ask.input.setText(name));
            press(ask, "OK");
            // The rename is not in place the moment OK returns, so the set's name is polled for up
            // to 5 seconds.
            assertTrue(StandIn.waitFor(() -> name.equals(cc.currentStudySet.name), 5000));
            // Saved sets are profile lines of the form studyset.<name>|<set string>.
            assertTrue(profileFile("demo").contains("studyset." + name + "|CCI,10"));
            assertNotNull(StandIn.context(page).treeModel.findByName(name));
            // Delete Set drops both the profile line and the editor's list entry, as the next two
            // checks show.
            press(editor, "Delete Set");
            assertFalse(profileFile("demo").contains("studyset." + name));
            assertEquals(-1, editor.indexOf(name));

            // back to the Trend set
            choose(editor.choice, "Trend");
            press(editor, "Apply");
            assertEquals("Trend", cc.currentStudySet.name);
            assertEquals(2, cc.chart.indicators.size());

            // a parameter that is not a number is left out, as an empty one is
            choose(nth(editor, Choice.class, 1), "Exponential Moving Average");
            EventQueue.invokeAndWait(() -> nth(editor, TextField.class, 0).setText("abc"));
            press(editor, "Add");
            assertEquals("Exponential Moving Average", nth(editor, java.awt.List.class, 0).getItem(2));
            // a ratio asks for its other symbol, picked here or in the tree; no symbol, no study
            choose(nth(editor, Choice.class, 1), "Price Ratio");
            // pressLater again, because Add for a ratio opens a dialog titled Price Ratio.
            // Answering MSFT brings the list to four items: SMA, CMO, EMA and the ratio.
            pressLater(button(editor, "Add"));
            TextInputDialog other = showing(TextInputDialog.class, "Price Ratio", 5000);
            EventQueue.invokeAndWait(() -> other.input.setText("MSFT"));
            press(other, "OK");
            assertTrue(StandIn.waitFor(() -> nth(editor, java.awt.List.class, 0).getItemCount() == 4, 5000));
            // The spread is picked by command kind through invokeLater, so the test can cancel the
            // Price Spread dialog it opens; with no symbol, no spread entry is added.
            EventQueue.invokeLater(() -> editor.select(CommandKind.findByName("SPREAD")));
            press(showing(TextInputDialog.class, "Price Spread", 5000), "Cancel");
            press(editor, "Apply");
            // A semicolon joins a study to its symbol, commas join numeric parameters, and bars
            // separate studies.
            assertEquals("SMA,50|CMO,14|EMA,20|RATIO;MSFT", cc.currentStudySet.getStudySet());
            // The label of the entry added with abc shows the default length, 20.
            assertEquals("EMA(20)", ((Indicator) cc.chart.indicators.elementAt(2)).getStudyLabel());
        } finally {
            // the demo user's default style is saved when the chart stops
            if (style != null) page.chart.setStyle(style);
            stopSession(page);
        }
    }

    /**
     * A right-button press on a study's label opens a popup whose last item, Edit Study..., opens
     * the editor with that study selected and its parameter loaded. Changing 14 to 20 and applying
     * alters only that entry.
     */
    @Test
    public void editStudyOnAStudysLabelOpensTheEditorOnThatStudy() throws Exception {
        HostPage page = openNewSession("symbol=IBM");
        String style = null;
        try {
            ChartController cc = ready(page);
            style = page.chart.getStyle();
            Indicator cmo = (Indicator) cc.chart.indicators.elementAt(1);
            // a right-button press on the label "CMO(14)" in its pane opens the label's menu
            int x = cmo.labelArea.left + 8, y = cmo.labelArea.top + cmo.labelArea.height / 2;
            painted(cc.chart);
            mouse(cc.chart, MouseEvent.MOUSE_MOVED, x, y, 0);
            // META_MASK is how AWT marks the right button, and that is what opens the label's
            // menu.
            mouse(cc.chart, MouseEvent.MOUSE_PRESSED, x, y, InputEvent.META_MASK);
            mouse(cc.chart, MouseEvent.MOUSE_RELEASED, x, y, InputEvent.META_MASK);
            PopupMenuHelper labelMenu = (PopupMenuHelper) cc.chart.overlay.menu;
            assertNotNull(labelMenu);
            MenuItem edit = labelMenu.menu.getItem(labelMenu.getCount() - 1);
            assertEquals("Edit Study...", edit.getLabel());
            // The item's first action listener is called directly on the event thread with the
            // item's own command, as choosing it from the menu would.
            EventQueue.invokeAndWait(() -> edit.getActionListeners()[0].actionPerformed(
                    new ActionEvent(edit, ActionEvent.ACTION_PERFORMED, edit.getActionCommand())));

            SymbolChoice editor = cc.getStudyEditor();
            assertTrue(StandIn.waitFor(editor::isShowing, 5000));
            // Row 1 of the editor's study list is the CMO that the label belonged to.
            assertEquals(1, nth(editor, java.awt.List.class, 0).getSelectedIndex());
            TextField param = nth(editor, TextField.class, 0);
            assertEquals("14", param.getText());
            EventQueue.invokeAndWait(() -> param.setText("20"));
            // Update writes the new value into the selected entry; Apply then puts the changed set
            // on the chart.
            press(editor, "Update");
            press(editor, "Apply");
            assertEquals("SMA,50|CMO,20", cc.currentStudySet.getStudySet());
            assertEquals("CMO(20)", ((Indicator) cc.chart.indicators.elementAt(1)).getStudyLabel());
        } finally {
            if (style != null) page.chart.setStyle(style);
            stopSession(page);
        }
    }

    /**
     * setIndicator and the style's studySet read the same set string. Missing parameters get
     * defaults, as MACD gains 12,26 and SMA gains 20, while unknown studies such as NOPE are
     * dropped. The set is written back in one form that reads the same again.
     */
    @Test
    public void theHostPageSetsStudiesAndReadsTheSetBackInTheSameForm() throws Exception {
        HostPage page = openNewSession("symbol=IBM", "USERNAME=basic");
        try {
            ChartController cc = ready(page);
            page.chart.setIndicator("BB,20,2|MACD");
            assertEquals("BB,20,2|MACD,12,26", cc.currentStudySet.getStudySet());
            assertEquals(2, cc.chart.panes.size());

            // defaults filled in, unknown studies dropped, preferences and variables kept
            page.chart.setStyle("studySet=PREFS=impose+last:SMA:NOPE,5:BB,20,2,30:RATIO;MSFT");
            PaneEntry set = cc.currentStudySet;
            // The PREFS entry impose+last sets the imposed and lastUsed flags and is not a study,
            // so the three entries are SMA, BB and RATIO once NOPE is dropped.
            assertTrue(set.imposed && set.lastUsed);
            assertEquals(3, set.entries.size());
            // the ratio study loads the other symbol and is computed with it
            Indicator ratio = (Indicator) cc.chart.indicators.elementAt(2);
            // The ratio's second symbol loads in the background. The test waits until it has more
            // than 200 bars and the ratio's last value is not NaN.
            assertTrue(StandIn.waitFor(() -> ratio.source != null && ratio.source.getCount() > 200
                    && !Double.isNaN(ratio.series.getDouble(ratio.series.getCount() - 1, 0)), 5000));
            // PREFS leads, SMA gains its default 20, BB keeps its extra 30, and RATIO keeps its
            // symbol.
            String written = "PREFS=impose+last|SMA,20|BB,20,2,30|RATIO;MSFT";
            assertEquals(written, set.getStudySet());
            assertTrue(page.chart.getStyle().contains("|studySet=" + written.replace('|', ':') + "|"));
            // written back, it reads the same
            page.chart.setStyle("studySet=" + written.replace('|', ':'));
            // assertSame shows that reading back an equal set keeps the current PaneEntry object
            // instead of building a new one.
            assertSame(set, cc.currentStudySet);
        } finally {
            stopSession(page);
        }
    }

    /**
     * Clear Studies empties the set string and removes both the studies and the MSFT comparison,
     * leaving a single pane.
     */
    @Test
    public void clearStudiesRemovesStudiesAndComparisons() throws Exception {
        HostPage page = openNewSession("symbol=IBM", "USERNAME=basic");
        try {
            ChartController cc = ready(page);
            page.chart.setIndicator("SMA,20|CCI,20");
            // compareListStyle adds comparisons through the style; the compare item is added
            // later, hence the wait.
            page.chart.setStyle("compareListStyle=MSFT");
            assertTrue(StandIn.waitFor(() -> cc.chart.compareItems.size() == 1, 5000));
            menu(cc.frame, "Clear Studies");
            assertEquals("", cc.currentStudySet.getStudySet());
            assertEquals(0, cc.chart.indicators.size());
            assertEquals(0, cc.chart.compareItems.size());
            assertEquals(1, cc.chart.panes.size());
        } finally {
            stopSession(page);
        }
    }

    /**
     * Adding a symbol in the comparison dialog makes a compare item that loads its own data and is
     * written to compareListStyle. A ratio's symbol is compared only once the dialog adds it. A
     * symbol with no data leaves the list, and Remove takes out the selected row.
     */
    @Test
    public void comparisonChartAddsAndRemovesSymbols() throws Exception {
        HostPage page = openNewSession("symbol=IBM", "USERNAME=basic");
        try {
            ChartController cc = ready(page);
            menu(cc.frame, "Comparison Chart");
            CompareDialog dialog = cc.getCompareDialog();
            assertTrue(StandIn.waitFor(dialog::isShowing, 5000));
            EventQueue.invokeAndWait(() -> nth(dialog, TextField.class, 0).setText("MSFT"));
            press(dialog, "Add");
            assertTrue(StandIn.waitFor(() -> cc.chart.compareItems.size() == 1, 5000));
            Indicator msft = (Indicator) cc.chart.compareItems.elementAt(0);
            assertEquals("MSFT", msft.getName());
            assertTrue(StandIn.waitFor(() -> msft.source != null && msft.source.getCount() > 200 && msft.series != null, 5000));
            // The regex keeps only the text between compareListStyle= and the next bar, here MSFT.
            assertEquals("MSFT", page.chart.getStyle().replaceAll(".*compareListStyle=([^|]*).*", "$1"));
            // a symbol that a study uses is compared too, and only when the dialog adds it
            page.chart.setIndicator("RATIO;GE");
            Indicator ratio = (Indicator) cc.chart.indicators.elementAt(0);
            assertTrue(StandIn.waitFor(() -> ratio.source != null && ratio.source.getCount() > 200, 5000));
            // Still one compare item, so loading GE for the ratio did not add GE as a comparison.
            assertEquals(1, cc.chart.compareItems.size());
            EventQueue.invokeAndWait(() -> nth(dialog, TextField.class, 0).setText("GE"));
            press(dialog, "Add");
            assertTrue(StandIn.waitFor(() -> cc.chart.compareItems.size() == 2, 5000));
            Indicator ge = (Indicator) cc.chart.compareItems.elementAt(1);
            assertTrue(StandIn.waitFor(() -> ge.source != null && ge.source.getCount() > 200
                    && !Double.isNaN(ge.series.getDouble(ge.series.getCount() - 1, 0)), 5000));
            // One dialog row per compare item: MSFT and GE.
            assertEquals(2, nth(dialog, java.awt.List.class, 0).getItemCount());
            // a symbol without data is not compared, and leaves the list
            EventQueue.invokeAndWait(() -> nth(dialog, TextField.class, 0).setText("ZZZZ"));
            press(dialog, "Add");
            // The count is polled rather than read once, since ZZZZ is taken off the list only
            // after the press returns.
            assertTrue(StandIn.waitFor(() -> nth(dialog, java.awt.List.class, 0).getItemCount() == 2, 5000));
            assertEquals(2, cc.chart.compareItems.size());

            EventQueue.invokeAndWait(() -> nth(dialog, java.awt.List.class, 0).select(0));
            press(dialog, "Remove");
            // Row 0 was MSFT, so after Remove, GE is first among the compare items.
            assertEquals("GE", ((Indicator) cc.chart.compareItems.elementAt(0)).getName());
            // the page's style brings comparisons back
            page.chart.setStyle("compareListStyle=INTC,MSFT");
            assertTrue(StandIn.waitFor(() -> cc.chart.compareItems.size() == 2, 5000));
        } finally {
            stopSession(page);
        }
    }

    /** A series extended from its comparison takes the comparison's bars just before its own first bar. */
    @Test
    public void seriesExtendedFromItsComparisonTakesTheBarsBeforeItsStart() {
        // The comparison gets six bars at 0 to 5 seconds, each priced i, and the series holds only
        // bars 4 and 5, shared with the comparison.
        HistoricalSeries compared = new HistoricalSeries("GE", "GE"), series = new HistoricalSeries("IBM", "IBM");
        for (int i = 0; i < 6; i++) {
            compared.append(new PriceBar2(new Date(i * 1000L), i, i, i, i, 0, 0));
            if (i >= 4) series.append(compared.getBar(i));
        }
        compared.trimFrom(1);
        series.comparisonSeries = compared;
        // Asking for two earlier bars puts the comparison's bars at 2000 and 3000 ms before the
        // series' first bar at 4000 ms, giving four bars in all.
        ArrayBarSeries extended = series.extendFromComparison(2);
        assertEquals(4, extended.getCount());
        assertEquals(2000L, extended.times[0]);
        assertEquals(3000L, extended.times[1]);
        assertEquals(4000L, extended.times[2]);
    }

    /**
     * In a detached window, the spread dialog first refuses to graph with no formula and offers a
     * profile preset. It then builds a formula from its rows and saves it under a unique name.
     * Last, it graphs the formula as the chart's symbol and deletes it again.
     */
    @Test
    public void spreadDialogBuildsGraphsSavesAndDeletesAFormula() throws Exception {
        HostPage page = openNewSession("symbol=IBM");
        // The controller is fetched before ready so the finally block can reach cc.frame to
        // reattach it even if ready fails.
        ChartController cc = controller(page);
        try {
            ready(page);
            // in a window of its own, as the program standalone, the dialog is made anew
            assertTrue(command(cc.frame, "Detach On/Off").await(20, TimeUnit.SECONDS));
            menu(cc.frame, "Spreads/Ratios");
            SpreadDialog dialog = cc.getSpreadDialog();
            assertTrue(StandIn.waitFor(dialog::isShowing, 5000));
            // nothing to graph before a formula is made
            pressLater(button(dialog, "Graph"));
            MessageDialog message = showing(MessageDialog.class, null, 5000);
            assertEquals("No Formula to Graph", message.getTitle());
            press(message, "OK");
            // the profile's formula is offered
            choose(dialog.presets, "Crack");
            assertEquals("( 3.0 * CL ) -( 2.0 * HO )", dialog.formula);

            // All four controls change in one event-thread task. Row 0 becomes 2 of Crude Oil with
            // a minus and row 1 becomes Heating Oil; Create Formula then writes CL and HO with
            // amounts 2.0 and 1.0.
            EventQueue.invokeAndWait(() -> {
                dialog.rows[0].amount.setText("2");
                dialog.rows[0].market.select("Crude Oil");
                dialog.rows[0].operator.select("-");
                dialog.rows[1].market.select("Heating Oil");
            });
            press(dialog, "Create Formula --->");
            String formula = "( 2.0 * CL ) -( 1.0 * HO )";
            assertEquals(formula, dialog.formula);
            String name = "Spread" + System.nanoTime();
            EventQueue.invokeAndWait(() -> dialog.nameField.setText(name));
            press(dialog, "Save");
            // Saved formulas are profile lines of the form spread.formula.<name>|<formula>.
            assertTrue(profileFile("demo").contains("spread.formula." + name + "|" + formula));

            press(dialog, "Graph");
            // Graphing sets the chart's symbol to the formula wrapped in ${ and }, and the test
            // waits for that series to hold more than 200 bars.
            assertTrue(StandIn.waitFor(() -> cc.chart.priceData != null && cc.chart.getSymbol().equals("${" + formula + "}")
                    && cc.chart.priceData.getCount() > 200, 5000));
            // The saved name becomes the description of the graphed symbol.
            assertEquals(name, cc.chart.getSymbolDescription());

            press(dialog, "Delete");
            assertFalse(profileFile("demo").contains("spread.formula." + name));
            assertEquals(-1, indexOf(dialog.presets, name));
        } finally {
            // The frame is attached again before stopping so the session ends in its usual layout.
            if (cc.frame.isDetached()) EventQueue.invokeAndWait(() -> cc.frame.attachWindow());
            stopSession(page);
        }
    }

    /**
     * Loading account 1001's external sets lists one set, Trend. Applying it by name gives the two
     * Trend studies, and an unknown name leaves the set as it was.
     */
    @Test
    public void externalStudySetsOfAnAccountAreListedAndApplied() throws Exception {
        HostPage page = openNewSession("symbol=IBM", "USERNAME=basic");
        try {
            ChartController cc = ready(page);
            // Before any load the list is the empty string.
            assertEquals("", page.chart.getExternalStudySetList());
            page.chart.loadExternalStudySets("1001");
            assertEquals("Trend", page.chart.getExternalStudySetList());
            page.chart.setExternalStudySet("Trend");
            assertEquals("SMA,50|CMO,14", cc.currentStudySet.getStudySet());
            assertEquals(2, cc.chart.indicators.size());
            // an unknown name changes nothing
            page.chart.setExternalStudySet("Nothing");
            assertEquals("SMA,50|CMO,14", cc.currentStudySet.getStudySet());
        } finally {
            stopSession(page);
        }
    }

    // helpers

    static ChartAxis paneOf(ChartPanel2 chart, Indicator indicator) {
        // Returns the first pane whose series is this very indicator, by reference, or null when
        // no pane draws it.
        for (int i = 0; i < chart.panes.size(); i++)
            if (((ChartAxis) chart.panes.elementAt(i)).series == indicator) return (ChartAxis) chart.panes.elementAt(i);
        return null;
    }

    /** Pixels of the colour inside the pane's plot. */
    static int pixels(Image image, ChartAxis pane, ChartPanel2 chart, int rgb) {
        // The image is copied into a TYPE_INT_RGB buffer so getRGB can be read per pixel, whatever
        // kind of Image renderImage returned.
        BufferedImage b = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
        b.getGraphics().drawImage(image, 0, 0, null);
        int n = 0;
        // Only the inside of the plot is scanned: from one pixel past the left edge and the pane's
        // top, up to but not including the right edge and the pane's bottom, so borders are left
        // out.
        for (int x = chart.plotArea.left + 1; x < chart.plotArea.right; x++)
            for (int y = pane.topOffset + 1; y < pane.bottomOffset; y++)
                if ((b.getRGB(x, y) & 0xffffff) == (rgb & 0xffffff)) n++;
        return n;
    }

    /** Presses the button with the label, as a click on it does. */
    static void press(Container c, String label) throws Exception {
        StandIn.press(button(c, label));
    }

    /** Selects the item as the user does, telling the choice's listeners. */
    static void choose(Choice choice, String item) throws Exception {
        // The assert message is the item itself, so a failure names the missing entry; without
        // this check select would quietly change nothing.
        assertTrue(item, indexOf(choice, item) >= 0);
        // Choice.select fires no item events in AWT, so each listener is called by hand on the
        // event thread with a SELECTED event.
        EventQueue.invokeAndWait(() -> {
            choice.select(item);
            for (ItemListener l : choice.getItemListeners())
                l.itemStateChanged(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
        });
    }

    /**
     * Exact-string linear search; returns -1 when the item is absent.
     */
    static int indexOf(Choice choice, String item) {
        for (int i = 0; i < choice.getItemCount(); i++)
            if (choice.getItem(i).equals(item)) return i;
        return -1;
    }
}
