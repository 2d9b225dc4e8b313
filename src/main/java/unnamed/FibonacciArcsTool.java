/*
 * Draws Fibonacci arcs: a dotted baseline between the two anchors, then one circle per visible arc
 * level. The circles share one centre pixel, and each radius is that level's percent of the
 * baseline length in pixels. Levels, visibility and styles come from row 1 of the inherited level
 * tables, and type code 7 matches the factory's case for arcs.
 */
package unnamed;

import java.awt.Graphics;
import java.util.TimeZone;
import java.util.Vector;

public class FibonacciArcsTool extends FibonacciDefaults {

    public FibonacciArcsTool(final String label, final int style, final ChartPoint p0, final ChartPoint p1, final boolean filled,
                             final ChartRenderer panel) {
        super("Fibonacci Arcs", 7, label, style, p0, p1, filled, panel);
    }

    /**
     * Tools read from text are never filled.
     */
    FibonacciArcsTool(final int style, final String value, final TimeZone timeZone, final ChartRenderer panel) {
        super("Fibonacci Arcs", 7, style, false, value, timeZone, panel);
    }

    public final void draw(final Graphics g, final int flags, final Vector collisions) {
        // The range end is passed as the first point and the start as the second, the reverse of
        // the retracement and fan tools.
        final ChartPoint p0 = this.range.getEnd();
        final ChartPoint p1 = this.range.getStart();
        final int[] pixels = this.computeLinePixels(this.view, p0, p1, false);
        if(pixels == null) return;
        final int start_x = pixels[0], start_y = pixels[1];
        final int end_x = pixels[2], end_y = pixels[3];
        // A zero-length baseline would give radius 0, so nothing is drawn.
        if(start_x == end_x && start_y == end_y) return;

        final boolean highlighted = (flags & 1) != 0;
        this.getRenderer().drawDottedLine(g, start_x, start_y, end_x, end_y, null, this, collisions);

        final int x0 = end_x - start_x, y0 = end_y - start_y;
        // Worked example: a baseline 30 px across and 40 px down has radius 50, so a 61.8 level
        // gives 30.9, which the int cast truncates to a circle of radius 30.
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
            // The highlighted flag turns a dotted style into a plain bold one.
            final boolean bold = (style == FibonacciDefaults.STYLE_BOLD || highlighted);
            // Dotted applies only when the level is not bold, so a highlighted draw never shows
            // dotted arcs.
            final boolean dotted = !bold && style == FibonacciDefaults.STYLE_DOTTED;
            final String prefix = "Level: ";
            final String label = prefix + String.valueOf(levels[1][i]) + "%";
            this.getRenderer().drawCircle(g, start_x, start_y, (int) mult, bold, dotted, label, this, collisions);
        }
    }

}
