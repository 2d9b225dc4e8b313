package unnamed;

import java.awt.CheckboxMenuItem;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

/**
 * The action panel of a chart panel as a popup menu: buttons are menu items, toggles are check
 * items and named sub-panels are submenus. A popup has no size of its own, so setLocation gives the
 * point of the owner's panel where show pops it up.
 */
public class PopupMenuHelper implements ActionPanel {
    public PopupMenu menu;

    private final ChartPanel owner;
    // submenus by name
    private Hashtable items = new Hashtable();
    private int x, y;

    public PopupMenuHelper(ChartPanel owner) {
        this(owner, "");
    }

    private PopupMenuHelper(ChartPanel owner, String name) {
        this.owner = owner;
        this.menu = new PopupMenu(name);
    }

    public final void addButton(String name, String command, ActionListener listener) {
        MenuItem item = new MenuItem(name);
        item.setActionCommand(command);
        item.addActionListener(listener);
        menu.add(item);
    }

    /**
     * The listener hears an ActionEvent with the command whenever the item is checked or
     * unchecked.
     */
    public final void addToggle(String name, final String command, boolean selected, final ActionListener listener) {
        final CheckboxMenuItem item = new CheckboxMenuItem(name, selected);
        item.setActionCommand(command);
        item.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                listener.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, command));
            }
        });
        menu.add(item);
    }

    public final void clear() {
        menu.removeAll();
        items.clear();
    }

    /**
     * The submenu of that name, added at the end the first time it is asked for.
     */
    public final ActionPanel getSubmenu(String name) {
        PopupMenuHelper item = (PopupMenuHelper) items.get(name);
        if (item == null) {
            item = new PopupMenuHelper(owner, name);
            items.put(name, item);
            menu.add(item.menu);
        }
        return item;
    }

    public final int getCount() {
        return menu.getItemCount();
    }

    public final void setLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Pops the menu up over the owner's panel.
     */
    public final void show() {
        menu.show(owner.getPanel(), x, y);
    }
}
