package unnamed;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

public class TitledPanel extends Panel {
    // Renders a panel with a centered embedded title and custom padding.
    private String title = null;
    /**
     * Order is top, left, bottom, right. The constructor adds its argument to the top.
     */
    private Insets padding = new Insets(0, 2, 4, 2);

    // Initializes the titled panel with its label and vertical padding adjustment.
    public TitledPanel(String label, int topPadding) {
        title = label;
        padding.top += topPadding;
    }

    // Draws the panel background, border, and embedded title text.
    // Use as part of the normal AWT paint cycle to render the title box.
    public final void paint(Graphics g) {
        super.paint(g);
        Dimension dim = getSize();
        g.setColor(Colors.background);
        g.fillRect(0, 0, dim.width, dim.height);
        // With left 2, x is 0. With topPadding 10, top is 10 and y is 5.
        int x = padding.left / 2 -1;
        int y = padding.top / 2;
        int x2 = dim.width - (x + padding.right / 2);
        int y2 = dim.height - (y + padding.bottom / 2);
        g.setColor(Colors.border);
        g.drawRect(x, y, x2, y2);
        // Short ticks from the top edge down to the border at both sides.
        g.drawLine(x, 0, x, 10);
        g.drawLine(x2, 0, x2, 10);

        if (title != null) {
            FontMetrics fm = g.getFontMetrics();
            x = (dim.width - fm.stringWidth(title)) / 2;
            // Title baseline is y plus 4; with y at 5 it is drawn at 9.
            y += padding.bottom / 2 +2;
            g.setColor(Colors.background);
            // The background fill erases the border behind the title so the text sits in a gap.
            g.fillRect(x, 2, fm.stringWidth(title), fm.getHeight());
            g.setColor(Colors.border);
            g.drawString(title, x, y);
        }
    }

    // Returns the configured insets for embedding child layout content.
    // Use when laying out child components inside the titled panel border.
    public final Insets getInsets() {
        // The field itself is returned, so a caller that changes it changes the panel's padding.
        return padding;
    }

    // Provides the older AWT insets accessor.
    // Use when a layout manager expects the older insets() method name.
    public final Insets insets() {
        return padding;
    }

}
