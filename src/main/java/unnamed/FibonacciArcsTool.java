package unnamed;

import java.awt.Graphics;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Arc tool, type code 7. Draws one arc per level in set 1, with the radius a share of the distance
 * between the two points.
 */
public class FibonacciArcsTool extends FibonacciDefaults {

    public FibonacciArcsTool(final String createTime, final int index, final ChartPoint p0, final ChartPoint p1, final boolean clickable,
                             final ChartRenderer panel) {
        super("Fibonacci Arcs", 7, createTime, index, p0, p1, clickable, panel);
    }

    /**
     * Tools read from text are never clickable.
     */
    FibonacciArcsTool(final int index, final String value, final TimeZone timeZone, final ChartRenderer panel) {
        super("Fibonacci Arcs", 7, index, false, value, timeZone, panel);
    }

    public final void draw(final Graphics g, final int flags, final Vector collisions) {
        // p0 is the range end, so the arcs are centred on the end point.
        final ChartPoint p0 = this.range.getEnd();
        final ChartPoint p1 = this.range.getStart();
        final int[] pixels = this.computeLinePixels(this.view, p0, p1, false);
        if(pixels == null) return;
        final int start_x = pixels[0], start_y = pixels[1];
        final int end_x = pixels[2], end_y = pixels[3];
        if(start_x == end_x && start_y == end_y) return;

        final boolean dashed = (flags & 1) != 0;
        this.getRenderer().drawDottedLine(g, start_x, start_y, end_x, end_y, null, this, collisions);

        final int x0 = end_x - start_x, y0 = end_y - start_y;
        // Offsets of 30 and 40 give a radius of 50. A level of 61.8 then gives 30.9, cut to 30 by
        // the int cast.
        final double radius = Math.sqrt(x0 * x0 + y0 * y0);
        for(int i = 0; i < levels[1].length; i++) {
            if(!levelVisible[1][i]) {
                continue;
            }
            if(levelStyle[1][i] == FibonacciDefaults.STYLE_NONE) {
                continue;
            }
            final double mult = radius * levels[1][i] / 100.0;
            final int style = levelStyle[1][i];
            // The dashed flag turns a filled style into a plain solid one.
            final boolean solid = (style == FibonacciDefaults.STYLE_SOLID || dashed);
            final boolean filled = !solid && style == FibonacciDefaults.STYLE_FILLED;
            final String prefix = "Level: ";
            final String label = prefix + String.valueOf(levels[1][i]) + "%";
            this.getRenderer().drawCircle(g, start_x, start_y, (int) mult, solid, filled, label, this, collisions);
        }
    }

}
