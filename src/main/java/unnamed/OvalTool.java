package unnamed;

import java.awt.Graphics;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Oval tool, type code 11. Draws the ellipse that fills the box spanned by the two points and
 * registers it as an ellipse hit region (kind 2), so a click inside the oval picks it.
 */
public class OvalTool extends RangeShape {

    public OvalTool(final String label, final int style, final ChartPoint p0, final ChartPoint p1, final boolean filled,
                    final ChartRenderer panel) {
        super("Oval", 11, label, style, p0, p1, filled, panel);
    }

    /**
     * Tools read from text are never filled.
     */
    OvalTool(final int style, final String value, final TimeZone timeZone, final ChartRenderer panel) {
        super("Oval", 11, style, false, value, timeZone, panel);
    }

    /**
     * The box is never stretched to the right edge. An oval with no width or no height is not
     * drawn. Bit 0 of flags draws it bold, with a second oval one pixel inside the first.
     */
    public final void draw(final Graphics g, final int flags, final Vector collisions) {
        final int[] pixels = this.computeLinePixels(this.view, this.range.getStart(), this.range.getEnd(), false);
        if(pixels == null) return;
        final int x = Math.min(pixels[0], pixels[2]), y = Math.min(pixels[1], pixels[3]);
        final int width = Math.abs(pixels[2] - pixels[0]), height = Math.abs(pixels[3] - pixels[1]);
        if(width == 0 || height == 0) return;

        g.drawOval(x, y, width, height);
        if((flags & 1) != 0 && width > 2 && height > 2) {
            g.drawOval(x + 1, y + 1, width - 2, height - 2);
        }

        if(collisions != null) {
            collisions.addElement(new HitRegion(2, x, y, width, height, null, this));
        }
    }

}
