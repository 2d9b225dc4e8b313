package unnamed;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import prophet.chart.HostPage;

/**
 * F1-F4 and issue 4: the watch-list tree built from the profile reply, and its edits, which go
 * through UserConfigService to the stand-in and come back in the next config.get.
 */
public class WatchListTest {

    /** F1: a list from the profile; keys expand and collapse it; a double-click opens an item; the flip controls step through the list. */
    @Test
    public void treeFromTheProfileOpensItemsAndFlipsThroughThem() throws Exception {
        HostPage page = StandIn.open("symbol=GE");
        try {
            GlobalContext gc = StandIn.context(page);
            ChartController cc = StandIn.controller(page);
            WatchListPanel list = find(cc.frame.chartExtras, WatchListPanel.class);
            ChartNode tech = gc.treeModel.findByName("Tech");
            ChartNode ibm = tech.firstChild, msft = ibm.nextSibling;
            assertEquals("International Business Machines", ibm.name);
            assertEquals("MSFT", msft.label);
            assertFalse(ibm.active);
            assertTrue(msft.active);
            int row = 0; // of Tech, with every folder closed
            for (ChartNode n = gc.treeModel.getFirst(); n != tech; n = n.nextSibling) row++;

            EventQueue.invokeAndWait(() -> list.selectNode(tech));
            key(list, KeyEvent.VK_RIGHT); // opens Tech
            pressRow(list, row + 1);
            pressRow(list, row + 1); // a double-click on its first item
            assertTrue(StandIn.waitFor(() -> "IBM".equals(page.chart.getLoadedSymbol()), 10000));
            press(button(cc.frame.chartExtras, ">>")); // the next tagged item
            assertTrue(StandIn.waitFor(() -> "MSFT".equals(page.chart.getLoadedSymbol()), 10000));
            key(find(cc.frame, TextField.class), KeyEvent.VK_UP); // the up key in the symbol field
            assertTrue(StandIn.waitFor(() -> "IBM".equals(page.chart.getLoadedSymbol()), 10000));
            EventQueue.invokeAndWait(() -> list.selectNode(tech));
            key(list, KeyEvent.VK_LEFT); // closes Tech
            pressRow(list, row + 1);
            assertSame(tech.nextSibling, list.getSelectedNode());

            assertTrue(command(cc.frame, "View By Symbol").await(10, TimeUnit.SECONDS));
            assertTrue(profile("userprefs|").contains("watchListsBySymbol=true"));
            assertTrue(command(cc.frame, "View By Company Name").await(10, TimeUnit.SECONDS));
            assertTrue(profile("userprefs|").contains("watchListsBySymbol=false"));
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
            ChartNode added = gc.findSubList(a.view, "INTC");
            assertEquals("Intel Corp", added.name);
            assertEquals(a.label + "|INTC|INTC|false", profile("watchlist." + a.index + "|"));

            EventQueue.invokeAndWait(() -> list.selectNode(added));
            answer(popup(list, "MoveSym"), "Add Favorite", b.label);
            assertNull(gc.findSubList(a.view, "INTC"));
            assertNotNull(gc.findSubList(b.view, "INTC"));
            assertEquals(a.label, profile("watchlist." + a.index + "|"));
            assertEquals(b.label + "|INTC|INTC|false", profile("watchlist." + b.index + "|"));

            answer(command(cc.frame, "Delete Symbol from List..."), "Delete Favorite", b.label);
            assertNull(gc.findSubList(b.view, "INTC"));
            assertEquals(b.label, profile("watchlist." + b.index + "|"));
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
            press(input.okButton);
            assertTrue(done.await(20, TimeUnit.SECONDS));
            ChartNode folder = gc.treeModel.findByName(name);
            String id = folder.label;
            assertTrue(Integer.parseInt(id) > 0);

            HostPage next = StandIn.open("symbol=IBM");
            try {
                ChartNode built = StandIn.context(next).treeModel.findByName(name);
                assertEquals(id, built.label);
                assertTrue(built.readOnly);
            } finally {
                next.stop();
            }

            done = command(cc.frame, "Delete Watch List...");
            Dialog chooser = dialog("Delete Watchlist");
            find(chooser, Choice.class).select(name);
            press(((BaseDialog) chooser).okButton);
            assertTrue(StandIn.waitFor(() -> !chooser.isShowing(), 5000));
            MessageDialog sure = (MessageDialog) dialog("Delete Watchlist");
            press(sure.okButton);
            assertTrue(done.await(20, TimeUnit.SECONDS));
            assertNull(gc.treeModel.findByName(name));
            assertNull(profile("watchlist." + id + "|"));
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
            press(input.okButton);
            press(((BaseDialog) dialog("Server Error")).okButton);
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
        GlobalContext.authKey = null; // a page signs in anew only without a key from an earlier page
        HostPage page = StandIn.open("symbol=IBM", "USERNAME=basic");
        try {
            GlobalContext gc = StandIn.context(page);
            ChartController cc = StandIn.controller(page);
            assertEquals(0, gc.favorites.size());
            assertTrue(StandIn.waitFor(() -> "IBM".equals(page.chart.getLoadedSymbol()), 10000));
            assertTrue(command(cc.frame, "Add Symbol to List...").await(10, TimeUnit.SECONDS));

            CountDownLatch done = command(cc.frame, "Create New Watch List...");
            TextInputDialog input = (TextInputDialog) dialog("Create New Watchlist");
            input.input.setText("Only");
            press(input.okButton);
            assertTrue(done.await(20, TimeUnit.SECONDS));
            ViewBinding only = (ViewBinding) gc.favorites.elementAt(0);
            assertTrue(command(cc.frame, "Add Symbol to List...").await(10, TimeUnit.SECONDS));
            assertEquals("Only|IBM|IBM|false", profile("watchlist." + only.index + "|"));
            assertFalse(gc.findSubList(only.view, "IBM").locked);

            done = command(cc.frame, "Delete Watch List...");
            press(((MessageDialog) dialog("Delete Watchlist")).okButton);
            assertTrue(done.await(20, TimeUnit.SECONDS));
            assertEquals(0, gc.favorites.size());
            assertNull(profile("watchlist." + only.index + "|"));
        } finally {
            page.stop();
            GlobalContext.authKey = null; // the next page signs in as its own user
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
            assertTrue(ibm.active);
            assertTrue(profile("watchlist." + tech.label + "|").contains("|IBM|International Business Machines|true|"));
            assertTrue(popup(list, "DelTag").await(10, TimeUnit.SECONDS));
            assertFalse(ibm.active);
            assertTrue(profile("watchlist." + tech.label + "|").contains("|IBM|International Business Machines|false|"));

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

    // Helpers, also used by StyleTest and WindowTest

    /** The line of the user's profile, from a new config.get, that starts with prefix, without it; or null. */
    static String profile(String prefix) {
        Vector lines = RequestTask.fetch("/servlet/UserConfigServer?realm=JC&version=1&action=config.get&authkey="
            + GlobalContext.authKey + "&content=user.profile");
        assertNotNull("config.get", lines);
        for (Object line : lines)
            if (((String) line).startsWith(prefix)) return ((String) line).substring(prefix.length());
        return null;
    }

    /** Runs a Tools menu item on the event thread as a click on it does; counts down when it has run. */
    static CountDownLatch command(ChartPanel3 panel, String label) {
        CountDownLatch done = new CountDownLatch(1);
        EventQueue.invokeLater(() -> {
            try {
                panel.updateMenuStates(); // as opening the Tools menu does
                MenuItem item = item(panel.toolsMenu, label);
                assertNotNull(label, item);
                assertTrue(label + " enabled", item.isEnabled());
                if (item instanceof CheckboxMenuItem) {
                    CheckboxMenuItem box = (CheckboxMenuItem) item;
                    box.setState(!box.getState());
                    ItemEvent e = new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, label, box.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
                    for (ItemListener l : box.getItemListeners()) l.itemStateChanged(e);
                } else {
                    ActionEvent e = new ActionEvent(item, ActionEvent.ACTION_PERFORMED, label);
                    for (ActionListener l : item.getActionListeners()) l.actionPerformed(e);
                }
            } finally {
                done.countDown();
            }
        });
        return done;
    }

    /** The item with this label in the menu or its submenus, or null. */
    static MenuItem item(Menu menu, String label) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            MenuItem m = menu.getItem(i);
            if (label.equals(m.getLabel())) return m;
            if (m instanceof Menu && item((Menu) m, label) != null) return item((Menu) m, label);
        }
        return null;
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
        press(((BaseDialog) chooser).okButton);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    /** The modal dialog with this title, once it shows. */
    static Dialog dialog(String title) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        assertTrue("dialog " + title, StandIn.waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
                    found[0] = (Dialog) w;
                    return true;
                }
            return false;
        }, 10000));
        return found[0];
    }

    /** Clicks a button. */
    static void press(Button b) {
        EventQueue.invokeLater(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
    }

    /** Clicks a component with the mouse. */
    static void click(Component c) throws Exception {
        EventQueue.invokeAndWait(() -> {
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, 2, 2, 1, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1));
        });
    }

    /** Presses the mouse on a row of the tree. */
    static void pressRow(WatchListPanel list, int row) throws Exception {
        EventQueue.invokeAndWait(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
            MouseEvent.BUTTON1_MASK, 60, row * 16 + 8, 1, false, MouseEvent.BUTTON1)));
    }

    /** Presses a key in a component. */
    static void key(Component c, int code) throws Exception {
        EventQueue.invokeAndWait(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
    }

    /** The button with this label under c. */
    static Button button(Container c, String label) {
        for (Component k : c.getComponents()) {
            if (k instanceof Button && label.equals(((Button) k).getLabel())) return (Button) k;
            if (k instanceof Container && button((Container) k, label) != null) return button((Container) k, label);
        }
        return null;
    }

    /** The first component of this type under c. */
    static <T> T find(Container c, Class<T> type) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) return type.cast(k);
            if (k instanceof Container) {
                T t = find((Container) k, type);
                if (t != null) return t;
            }
        }
        return null;
    }
}
