/*
 * Draws a straight trendline between its two anchors, with no label. On every draw it refreshes
 * the subtitle with the line's on-screen angle in degrees, to one decimal. Bit 0 of flags is
 * passed to drawLine, as the other tools do for highlighting.
 */
package unnamed;

import java.awt.Graphics;
import java.text.DecimalFormat;
import java.util.TimeZone;
import java.util.Vector;

public class TrendlineTool extends RangeShape {

    private static final DecimalFormat FORMAT;

    static {
        FORMAT = new DecimalFormat("0.0");
    }

    public TrendlineTool(final String label, final int style, final ChartPoint p0, final ChartPoint p1,
                         final boolean filled, final ChartRenderer panel) {
        super("Trendline", 0, label, style, p0, p1, filled, panel);
    }

    TrendlineTool(final int style, final boolean filled, final String value, final TimeZone timeZone, final ChartRenderer panel) {
        super("Trendline", 0, style, filled, value, timeZone, panel);
    }

    public final void draw(final Graphics g, final int flags, final Vector collisions) {
        final ChartPoint p0 = this.range.getStart();
        final ChartPoint p1 = this.range.getEnd();
        final int[] pixels = this.computeLinePixels(this.view, p0, p1, this.filled);
        if(pixels == null) return;
        final int start_x = pixels[0], start_y = pixels[1];
        final int end_x = pixels[2], end_y = pixels[3];
        // screen y grows downwards, so the y difference is inverted to get the visual angle
        final double angle = Math.atan2(start_y - end_y, end_x - start_x) * 180.0 / Math.PI;
        // Worked example: 40 px right and 40 px up gives atan2(40, 40), shown as 45.0, and 40 px
        // right and 40 px down gives -45.0. A line drawn right to left gives an angle beyond ±90.
        this.setSubtitle(this.getName() + " angle=" + TrendlineTool.FORMAT.format(angle));
        // The subtitle is set before this check, so even a zero-length line updates it, with angle
        // 0.0.
        if(start_x == end_x && start_y == end_y) return;
        this.getRenderer().drawLine(g, start_x, start_y, end_x, end_y, (flags & 1) != 0, null, this, collisions);
    }

}
