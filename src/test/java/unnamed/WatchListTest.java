package unnamed;

import static org.junit.Assert.*;
import static unnamed.StandIn.button;
import static unnamed.StandIn.command;
import static unnamed.StandIn.dialog;
import static unnamed.StandIn.find;
import static unnamed.StandIn.key;
import static unnamed.StandIn.pressLater;
import static unnamed.StandIn.profileEntry;

import java.awt.Choice;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import prophet.chart.HostPage;

/**
 * F1-F4 and issue 4: the watch-list tree built from the profile reply, and its edits, which go
 * through UserConfigService to the stand-in and come back in the next config.get.
 */
public class WatchListTest {

    /** F1 and issue 16: a list from the profile; a click in it takes the keys, which expand and collapse it; a double-click opens an item; the flip controls step through the list. */
    @Test
    public void treeFromTheProfileOpensItemsAndFlipsThroughThem() throws Exception {
        HostPage page = StandIn.open("symbol=GE");
        try {
            GlobalContext gc = StandIn.context(page);
            ChartController cc = StandIn.ready(page); // the symbol field has taken the focus after the load
            WatchListPanel list = find(cc.frame.chartExtras, WatchListPanel.class);
            ChartNode tech = gc.treeModel.findByName("Tech");
            ChartNode ibm = tech.firstChild, msft = ibm.nextSibling;
            assertEquals("International Business Machines", ibm.name);
            assertEquals("MSFT", msft.label);
            assertFalse(ibm.tagged);
            assertTrue(msft.tagged);
            int row = 0; // of Tech, with every folder closed
            for (ChartNode n = gc.treeModel.getFirst(); n != tech; n = n.nextSibling) row++;

            pressRow(list, row); // a click on Tech takes the focus from the symbol field
            assertTrue(StandIn.waitFor(list::isFocusOwner, 5000));
            key(list, KeyEvent.VK_RIGHT); // opens Tech
            pressRow(list, row + 1);
            pressRow(list, row + 1); // a double-click on its first item
            assertTrue(StandIn.waitFor(() -> "IBM".equals(page.chart.getLoadedSymbol()), 10000));
            pressLater(button(cc.frame.chartExtras, ">>")); // the next tagged item
            assertTrue(StandIn.waitFor(() -> "MSFT".equals(page.chart.getLoadedSymbol()), 10000));
            key(find(cc.frame, TextField.class), KeyEvent.VK_UP); // the up key in the symbol field
            assertTrue(StandIn.waitFor(() -> "IBM".equals(page.chart.getLoadedSymbol()), 10000));
            EventQueue.invokeAndWait(() -> list.selectNode(tech));
            key(list, KeyEvent.VK_LEFT); // closes Tech
            pressRow(list, row + 1);
            assertSame(tech.nextSibling, list.getSelectedNode());

            assertTrue(command(cc.frame, "View By Symbol").await(10, TimeUnit.SECONDS));
            assertTrue(profileEntry("userprefs|").contains("watchListsBySymbol=true"));
            assertTrue(command(cc.frame, "View By Company Name").await(10, TimeUnit.SECONDS));
            assertTrue(profileEntry("userprefs|").contains("watchListsBySymbol=false"));
        } finally {
            page.stop();
        }
    }

    /** F2: Add Symbol to List..., the tree's Move to Watch List... and Delete Symbol from List... */
    @Test
    public void symbolsAddedMovedAndDeletedAreKeptByTheServer() throws Exception {
        HostPage page = StandIn.open("symbol=INTC");
        GlobalContext gc = StandIn.context(page);
        ViewBinding a = gc.addFavoriteList("A" + System.nanoTime(), -1, true);
        ViewBinding b = gc.addFavoriteList("B" + System.nanoTime(), -1, true);
        try {
            ChartController cc = StandIn.controller(page);
            WatchListPanel list = find(cc.frame.chartExtras, WatchListPanel.class);
            assertTrue(StandIn.waitFor(() -> "INTC".equals(page.chart.getLoadedSymbol()), 10000));

            answer(command(cc.frame, "Add Symbol to List..."), "Add Favorite", a.label);
            ChartNode added = gc.findSubList(a.node, "INTC");
            assertEquals("Intel Corp", added.name);
            assertEquals(a.label + "|INTC|Intel Corp|false", profileEntry("watchlist." + a.id + "|"));

            EventQueue.invokeAndWait(() -> list.selectNode(added));
            answer(popup(list, "MoveSym"), "Add Favorite", b.label);
            assertNull(gc.findSubList(a.node, "INTC"));
            assertNotNull(gc.findSubList(b.node, "INTC"));
            assertEquals(a.label, profileEntry("watchlist." + a.id + "|"));
            assertEquals(b.label + "|INTC|Intel Corp|false", profileEntry("watchlist." + b.id + "|"));

            answer(command(cc.frame, "Delete Symbol from List..."), "Delete Favorite", b.label);
            assertNull(gc.findSubList(b.node, "INTC"));
            assertEquals(b.label, profileEntry("watchlist." + b.id + "|"));
        } finally {
            gc.removeFavorite(a);
            gc.removeFavorite(b);
            page.stop();
        }
    }

    /** F3 and issue 4: a created list is in the next start's tree; deleting it asks first. */
    @Test
    public void createdListIsBuiltOnTheNextStartAndDeletedAfterConfirmation() throws Exception {
        HostPage page = StandIn.open("symbol=IBM");
        try {
            GlobalContext gc = StandIn.context(page);
            ChartController cc = StandIn.controller(page);
            String name = "New" + System.nanoTime();
            CountDownLatch done = command(cc.frame, "Create New Watch List...");
            TextInputDialog input = (TextInputDialog) dialog("Create New Watchlist");
            input.input.setText(name);
            pressLater(input.okButton);
            assertTrue(done.await(20, TimeUnit.SECONDS));
            ChartNode folder = gc.treeModel.findByName(name);
            String id = folder.label;
            assertTrue(Integer.parseInt(id) > 0);

            HostPage next = StandIn.open("symbol=IBM");
            try {
                ChartNode built = StandIn.context(next).treeModel.findByName(name);
                assertEquals(id, built.label);
                assertTrue(built.watchListFolder);
            } finally {
                next.stop();
            }

            done = command(cc.frame, "Delete Watch List...");
            Dialog chooser = dialog("Delete Watchlist");
            find(chooser, Choice.class).select(name);
            pressLater(((BaseDialog) chooser).okButton);
            assertTrue(StandIn.waitFor(() -> !chooser.isShowing(), 5000));
            MessageDialog sure = (MessageDialog) dialog("Delete Watchlist");
            pressLater(sure.okButton);
            assertTrue(done.await(20, TimeUnit.SECONDS));
            assertNull(gc.treeModel.findByName(name));
            assertNull(profileEntry("watchlist." + id + "|"));
        } finally {
            page.stop();
        }
    }

    /** F3: a name the server refuses gives a Server Error box and no list. */
    @Test
    public void listTheServerRefusesIsNotKept() throws Exception {
        HostPage page = StandIn.open("symbol=IBM");
        try {
            GlobalContext gc = StandIn.context(page);
            int lists = gc.favorites.size();
            CountDownLatch done = command(StandIn.controller(page).frame, "Create New Watch List...");
            TextInputDialog input = (TextInputDialog) dialog("Create New Watchlist");
            input.input.setText("A|B"); // '|' cannot be part of a list name
            pressLater(input.okButton);
            pressLater(((BaseDialog) dialog("Server Error")).okButton);
            assertTrue(done.await(20, TimeUnit.SECONDS));
            assertEquals(lists, gc.favorites.size());
            assertNull(gc.treeModel.findByName("A|B"));
        } finally {
            page.stop();
        }
    }

    /** F2, F3: with no list nothing is asked; the only list is used without asking; without the taggable privilege items are not tagged. */
    @Test
    public void aUserWithOneListIsNotAskedWhichList() throws Exception {
        // a page signs in anew only without a key from an earlier page
        HostPage page = StandIn.openNewSession("symbol=IBM", "USERNAME=basic");
        try {
            GlobalContext gc = StandIn.context(page);
            ChartController cc = StandIn.controller(page);
            assertEquals(0, gc.favorites.size());
            assertTrue(StandIn.waitFor(() -> "IBM".equals(page.chart.getLoadedSymbol()), 10000));
            assertTrue(command(cc.frame, "Add Symbol to List...").await(10, TimeUnit.SECONDS));

            CountDownLatch done = command(cc.frame, "Create New Watch List...");
            TextInputDialog input = (TextInputDialog) dialog("Create New Watchlist");
            input.input.setText("Only");
            pressLater(input.okButton);
            assertTrue(done.await(20, TimeUnit.SECONDS));
            ViewBinding only = (ViewBinding) gc.favorites.elementAt(0);
            assertTrue(command(cc.frame, "Add Symbol to List...").await(10, TimeUnit.SECONDS));
            assertEquals("Only|IBM|International Business Machines Corp|false", profileEntry("watchlist." + only.id + "|"));
            assertFalse(gc.findSubList(only.node, "IBM").taggable);

            done = command(cc.frame, "Delete Watch List...");
            pressLater(((MessageDialog) dialog("Delete Watchlist")).okButton);
            assertTrue(done.await(20, TimeUnit.SECONDS));
            assertEquals(0, gc.favorites.size());
            assertNull(profileEntry("watchlist." + only.id + "|"));
        } finally {
            StandIn.stopSession(page); // the next page signs in as its own user
        }
    }

    /** F4: Tag and Remove Tag on a list item are kept by the server; the item's web pages open. */
    @Test
    public void tagsAreKeptAndSymbolPagesOpen() throws Exception {
        HostPage page = StandIn.open("symbol=IBM");
        try {
            GlobalContext gc = StandIn.context(page);
            WatchListPanel list = find(StandIn.controller(page).frame.chartExtras, WatchListPanel.class);
            ChartNode tech = gc.treeModel.findByName("Tech");
            ChartNode ibm = gc.findSubList(tech, "IBM");
            EventQueue.invokeAndWait(() -> list.selectNode(ibm));

            assertTrue(popup(list, "AddTag").await(10, TimeUnit.SECONDS));
            assertTrue(ibm.tagged);
            assertTrue(profileEntry("watchlist." + tech.label + "|").contains("|IBM|International Business Machines|true|"));
            assertTrue(popup(list, "DelTag").await(10, TimeUnit.SECONDS));
            assertFalse(ibm.tagged);
            assertTrue(profileEntry("watchlist." + tech.label + "|").contains("|IBM|International Business Machines|false|"));

            for (String item : new String[] {"Notes", "Quote", "News"})
                assertTrue(popup(list, item).await(10, TimeUnit.SECONDS));
            assertEquals(3, page.shownDocuments.size());
            assertEquals("http://www.quotes.example/manage/tradingjournal.jsp?&symbol=IBM", page.shownDocuments.elementAt(0));
            assertEquals("http://www.quotes.example/quotes/detailed_quotes.jsp?&symbol=IBM", page.shownDocuments.elementAt(1));
            assertEquals("http://www.quotes.example/quotes/stocknews.jsp?&symbol=IBM", page.shownDocuments.elementAt(2));
        } finally {
            page.stop();
        }
    }

    /** Issue 27: a branch closed while the view is scrolled below it leaves the view on the rows left; a click below the rows while another thread refreshes the tree does not hang. */
    @Test
    public void closingABranchScrolledPastKeepsTheRowsInViewAndClicksDoNotHang() throws Exception {
        HostPage page = StandIn.open("symbol=IBM");
        try {
            GlobalContext gc = StandIn.context(page);
            WatchListPanel list = find(StandIn.controller(page).frame.chartExtras, WatchListPanel.class);
            ChartNode tech = gc.treeModel.findByName("Technical Studies"), last = null;
            for (ChartNode n = gc.treeModel.getFirst(); n != null; n = n.nextSibling) last = n;
            Thread other = new Thread(list::refresh); // a refresh on another thread
            other.setDaemon(true);
            CountDownLatch clicked = new CountDownLatch(1);
            EventQueue.invokeLater(() -> {
                synchronized (gc.treeModel) { // as the click holds it, when the other refresh has started
                    other.start();
                    while (other.getState() != Thread.State.BLOCKED) Thread.onSpinWait();
                    // the closed tree's rows fit, so its bottom is blank space
                    list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, 0, 60, list.getSize().height - 4, 1, false));
                }
                clicked.countDown();
            });
            assertTrue(clicked.await(10, TimeUnit.SECONDS));
            other.join(10000);
            assertFalse(other.isAlive());

            for (ChartNode n = gc.treeModel.getFirst(); n != null; n = n.nextSibling) open(list, n);
            for (ChartNode n = tech.firstChild; n != null; n = n.nextSibling) open(list, n);
            Scrollbar bar = find(list, Scrollbar.class);
            EventQueue.invokeAndWait(() -> {
                list.selectNode(tech);
                bar.setValue(bar.getMaximum()); // scrolled to the end, below Technical Studies
                list.adjustmentValueChanged(new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, bar.getValue()));
            });
            key(list, KeyEvent.VK_LEFT); // closes Technical Studies
            pressRow(list, list.getSize().height / 16 - 1);
            assertSame(last, list.getSelectedNode()); // the last row is at the bottom of the view
        } finally {
            page.stop();
        }
    }

    /** Issue 27: deleting a symbol or a list takes out that one only, where another beside it has the same name. */
    @Test
    public void deletingOneOfTwoSameNamedEntriesKeepsTheOther() throws Exception {
        HostPage page = StandIn.open("symbol=IBM");
        GlobalContext gc = StandIn.context(page);
        String name = "Same" + System.nanoTime();
        ViewBinding a = gc.addFavoriteList(name, -1, true), b = gc.addFavoriteList(name, -1, true);
        try {
            gc.addProfileItem(a.node, "AAPL", "Apple", true);
            gc.addProfileItem(a.node, "GOOG", "Zeta", true);
            gc.addProfileItem(a.node, "GOOGL", "Zeta", true); // placed between Apple and GOOG
            gc.removeFromTree(a.node, "GOOG");
            assertNotNull(gc.findSubList(a.node, "GOOGL"));
            gc.removeFavorite(a); // b was placed before a
            assertSame(b.node, gc.treeModel.findByName(name));
        } finally {
            if (gc.favorites.contains(a)) gc.removeFavorite(a);
            gc.removeFavorite(b);
            page.stop();
        }
    }

    // Helpers

    /** Selects a node of the tree and opens it with the right key. */
    static void open(WatchListPanel list, ChartNode node) throws Exception {
        EventQueue.invokeAndWait(() -> list.selectNode(node));
        key(list, KeyEvent.VK_RIGHT);
    }

    /** Runs a command of the tree's popup menus on the event thread, as its menu item does. */
    static CountDownLatch popup(WatchListPanel list, String command) {
        CountDownLatch done = new CountDownLatch(1);
        EventQueue.invokeLater(() -> {
            try {
                list.actionPerformed(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, command));
            } finally {
                done.countDown();
            }
        });
        return done;
    }

    /** Picks a list in the watch-list chooser that the running command opens, and waits for the command. */
    static void answer(CountDownLatch done, String title, String listName) throws Exception {
        Dialog chooser = dialog(title);
        find(chooser, Choice.class).select(listName);
        pressLater(((BaseDialog) chooser).okButton);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    /** Presses the mouse on a row of the tree. */
    static void pressRow(WatchListPanel list, int row) throws Exception {
        EventQueue.invokeAndWait(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
            MouseEvent.BUTTON1_MASK, 60, row * 16 + 8, 1, false, MouseEvent.BUTTON1)));
    }
}
