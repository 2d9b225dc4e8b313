/*
 * Draws a horizontal price line from the leftmost anchor to the right edge of the view, at the end
 * anchor's price, labelled through the scale's price formatter. onUpdate copies the end price onto
 * the start so both anchors stay level. getDescription reports the tool name and the same price
 * label.
 */
package unnamed;

import java.awt.Graphics;
import java.util.TimeZone;
import java.util.Vector;

public class PriceLevelTool extends RangeShape {

    public PriceLevelTool(final String label, final int style, final ChartPoint p0, final ChartPoint p1,
                          final boolean filled, final ChartRenderer panel) {
        super("Price Level (Horiz. Line)", 6, label, style, p0, p1, filled, panel);
    }

    public PriceLevelTool(final int style, final String value, final TimeZone timeZone, final ChartRenderer panel) {
        // Tools read from text are always filled.
        super("Price Level (Horiz. Line)", 6, style, true, value, timeZone, panel);
    }

    // keeps the line horizontal: the start point keeps its date and takes the end price
    @Override
    public final void onUpdate() {
        this.range.setStart(new ChartPoint(this.range.getStart().getDate(), this.range.getEnd().getPrice()));
    }

    @Override
    public final void draw(final Graphics g, final int flags, final Vector collisions) {
        final ChartPoint p0 = this.range.getStart();
        final ChartPoint p1 = this.range.getEnd();
        final int[] pixels = this.computeLinePixels(this.view, p0, p1, this.filled);
        if(pixels == null) return;
        final int start_x = pixels[0], start_y = pixels[1];
        final int end_x = pixels[2], end_y = pixels[3];
        // Anchors at the same x draw nothing, even though the line itself uses only end_y.
        if(start_x == end_x) return;
        final boolean highlighted = (flags & 1) != 0;
        final String label = this.view.formatPriceLabel(this.range.getEnd().getPrice());
        // Math.min lets the line begin at whichever anchor lies further left, and the end's row is
        // used for its whole length.
        this.getRenderer().drawLine(g, Math.min(start_x, end_x), end_y, this.view.getRight(), end_y, highlighted, label, this, collisions);
    }

    @Override
    public final String getDescription() {
        return this.getName() + "\n" + this.view.formatPriceLabel(this.range.getEnd().getPrice());
    }

}
