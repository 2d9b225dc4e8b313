/*
 * A panel whose insets leave 5 pixels above, below and on the right, and none on the left.
 */
package unnamed;

import java.awt.Insets;
import java.awt.Panel;

public class RightMarginPanel extends Panel
{

    public RightMarginPanel(SymbolChoice parentpanel)
    {
        parentPanel = parentpanel;
    }

    public final Insets getInsets()
    {
        return new Insets(5, 0, 5, 5);
    }

    private final SymbolChoice parentPanel;
}
