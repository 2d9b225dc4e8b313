/*
 * Draws Fibonacci retracements: a dotted line between the anchors, then a horizontal line from the
 * start pixel to the right edge for each visible level in row 0, with a percent label beside it.
 * Level prices come from the anchor prices directly. Levels whose row falls on or outside the
 * plot's top or bottom are skipped. Bit 0 of flags bolds the solid lines, and bit 1 suppresses the
 * percent labels and the font change.
 */
package unnamed;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.TimeZone;
import java.util.Vector;

public class FibonacciRetracementsTool extends FibonacciDefaults {

    public FibonacciRetracementsTool(final String label, final int style, final ChartPoint p0, final ChartPoint p1,
                                     final boolean filled, final ChartRenderer panel) {
        super("Fibonacci Retracements", 2, label, style, p0, p1, filled, panel);
    }

    FibonacciRetracementsTool(final int style, final boolean filled, final String value, final TimeZone timeZone, final ChartRenderer panel) {
        super("Fibonacci Retracements", 2, style, filled, value, timeZone, panel);
    }

    public final void draw(final Graphics g, final int flags, final Vector collisions) {
        // p0 holds the range end and p1 the start, so the startPrice below is the end's price.
        final ChartPoint p0 = this.range.getEnd();
        final ChartPoint p1 = this.range.getStart();
        final int[] pixels = this.computeLinePixels(this.view, this.range.getStart(), this.range.getEnd(), this.filled);
        if(pixels == null) return;
        final int start_x = pixels[0], start_y = pixels[1];
        final int end_x = pixels[2], end_y = pixels[3];
        if(start_x == end_x) return;

        final boolean highlighted = (flags & 1) != 0;
        final boolean noLabels = (flags & 2) != 0;
        this.getRenderer().drawDottedLine(g, start_x, start_y, end_x, end_y, null, this, collisions);

        final double endPrice = p1.getPrice(), startPrice = p0.getPrice();
        final double delta = endPrice - startPrice;

        // The caller's font is restored at the end only when labels are on, because only then is
        // levelFont set.
        final Font tempFont = g.getFont();
        FontMetrics fm = null;
        int previousOffset = 0;
        if(!noLabels) {
            g.setFont(levelFont);
            fm = g.getFontMetrics();
        }

        for(int i = 0; i < levels[0].length; i++) {
            // Level 0 sits at the range end and 100 at the range start. With start 100 and end
            // 120, delta is -20 and a 38.2 level gives 112.36.
            final double price = startPrice + delta * levels[0][i] / 100.0;
            final int level_y = this.view.indexOfPrice(price);
            if(level_y <= this.view.getTop()) {
                continue;
            }
            if(level_y >= this.view.getBottom()) {
                continue;
            }
            // distance from the end point, used to keep percent labels from overlapping
            final int offset = level_y - end_y;

            if(levelVisible[0][i]) {
                final String prefix = "Retracement Level: ";
                final String label = prefix + levels[0][i] + "%";
                if(levelStyle[0][i] == FibonacciDefaults.STYLE_NORMAL ||
                        levelStyle[0][i] == FibonacciDefaults.STYLE_BOLD) {
                    this.getRenderer().drawLine(g, start_x, level_y, this.view.getRight(),
                                                level_y, (levelStyle[0][i] == FibonacciDefaults.STYLE_BOLD || highlighted), label, this,
                                                collisions);
                } else if(levelStyle[0][i] == FibonacciDefaults.STYLE_DOTTED) {
                    // Dotted level lines are drawn one pixel below the row used by solid ones.
                    this.getRenderer().drawDottedLine(g, start_x, level_y + 1, this.view.getRight(), level_y + 1, label, this, collisions);
                }
            }

            // fm is read only when labels are on, because the noLabels test comes first. A label
            // is drawn for index 0, or when its row is more than one font height from the last
            // in-range level's row. With height 12, rows 14 px apart both get labels, but at 10 px
            // apart the second is skipped.
            if(!noLabels && levelVisible[0][i] && (i == 0 ||
                    Math.abs(previousOffset - offset) > fm.getHeight())) {
                g.drawString(levels[0][i] + "%", start_x + 5, level_y);
            }

            // This is updated for every in-range level, visible or not, so hidden levels still
            // affect the spacing of the labels after them.
            previousOffset = offset;
        }

        if(!noLabels) {
            g.setFont(tempFont);
        }
    }

}
