/*
 * A panel whose insets leave 5 pixels above and below and none at the sides.
 */
package unnamed;

import java.awt.Insets;
import java.awt.Panel;

public class MarginPanel extends Panel
{

    public MarginPanel(SymbolChoice parentpanel)
    {
        parentPanel = parentpanel;
    }

    public final Insets getInsets()
    {
        return new Insets(5, 0, 5, 0);
    }

    private final SymbolChoice parentPanel;
}
