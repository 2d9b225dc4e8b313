package unnamed;

import java.awt.event.ActionListener;

/**
 * Panel of named buttons and toggles that can be cleared, sized and refreshed.
 */
public interface ActionPanel {

    void addButton(final String name, final String label, final ActionListener listener);

    void addToggle(final String name, final String label, final boolean selected, final ActionListener listener);

    void clear();

    ActionPanel getItem(final String name);

    int getCount();

    void setSize(final int width, final int height);

    void refresh();
}
