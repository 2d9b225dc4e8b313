package unnamed;

import java.awt.Insets;
import java.awt.Panel;

/**
 * Panel with standard inset
 */
public class InsetPanel extends Panel {
    /** parent panel */
    private final SymbolChoice parentPanel;

    /**
     * Constructor.
     */
    public InsetPanel(SymbolChoice parent) {
        this.parentPanel = parent;
    }

    /** Insets surrounding the panel */
    public final Insets getInsets() {
        // 5 pixels above and below, none at the sides; a new Insets object is made on each call.
        return new Insets(5, 0, 5, 0);
    }


}
