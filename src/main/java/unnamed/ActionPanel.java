package unnamed;

import java.awt.event.ActionListener;

/**
 * Panel of named buttons and toggles that can be cleared, placed and shown.
 */
public interface ActionPanel {

    void addButton(final String name, final String label, final ActionListener listener);

    void addToggle(final String name, final String label, final boolean selected, final ActionListener listener);

    void clear();

    ActionPanel getSubmenu(final String name);

    int getCount();

    void setLocation(final int x, final int y);

    void show();
}
