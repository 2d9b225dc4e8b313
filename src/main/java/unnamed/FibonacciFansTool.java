/*
 * Draws Fibonacci fans: a dotted baseline between the anchors, then, for each level in row 2, a
 * ray from the start pixel that is extended to the right edge of the view. Each ray passes the
 * pixel row of that level's price at the end's x. Prices are read back from the anchors' pixel
 * rows through priceAt, so level positions follow the scale's mapping rather than the stored
 * prices.
 */
package unnamed;

import java.awt.Graphics;
import java.util.TimeZone;
import java.util.Vector;

public class FibonacciFansTool extends FibonacciDefaults {

    public FibonacciFansTool(final String label, final int style, final ChartPoint p0, final ChartPoint p1,
                             final boolean filled, final ChartRenderer panel) {
        super("Fibonacci Fans", 8, label, style, p0, p1, filled, panel);
    }

    FibonacciFansTool(final int style, final boolean filled, final String value, final TimeZone timeZone, final ChartRenderer panel) {
        super("Fibonacci Fans", 8, style, filled, value, timeZone, panel);
    }

    public final void draw(final Graphics g, final int flags, final Vector collisions) {
        final int[] pixels = this.computeLinePixels(this.view, this.range.getStart(), this.range.getEnd(), this.filled);
        if(pixels == null) return;
        final int start_x = pixels[0], start_y = pixels[1];
        final int end_x = pixels[2], end_y = pixels[3];
        // Equal x would divide by zero in the slope below, so a vertical baseline draws nothing.
        if(start_x == end_x) return;

        final boolean highlighted = (flags & 1) != 0;
        this.getRenderer().drawDottedLine(g, start_x, start_y, end_x, end_y, null, this, collisions);

        final double startPrice = this.view.priceAt(start_y), endPrice = this.view.priceAt(end_y);
        final double delta = endPrice - startPrice;
        for(int i = 0; i < levels[2].length; i++) {
            // Levels are measured back from the end price: with start 100 and end 120, a 38.2
            // level gives 120 - 20 * 0.382 = 112.36.
            final double price = endPrice - delta * levels[2][i] / 100.0;
            // The ray end on the right edge comes from integer scaling, which multiplies before it
            // divides. For example, a rise of -10 over a run of 30 with 200 px to the edge gives
            // start_y - 66.
            final int level_y = this.view.indexOfPrice(price);
            // extend the fan line from the start point to the right edge
            final int slope_y = start_y + (level_y - start_y) * (this.view.getRight() - start_x) / (end_x - start_x);
            if(!levelVisible[2][i]) {
                continue;
            }
            if(levelStyle[2][i] == FibonacciDefaults.STYLE_NONE) {
                continue;
            }
            final String prefix = "Level: ";
            final String label = prefix + levels[2][i] + "%";
            // Bold style, or bit 0 of flags, passes true to drawLine. Dotted levels use drawDottedLine
            // only, and any other style draws nothing.
            if(levelStyle[2][i] == FibonacciDefaults.STYLE_NORMAL ||
                    levelStyle[2][i] == FibonacciDefaults.STYLE_BOLD) {
                this.getRenderer().drawLine(g, start_x, start_y, this.view.getRight(),
                                            slope_y, (levelStyle[2][i] == FibonacciDefaults.STYLE_BOLD || highlighted), label, this,
                                            collisions);
            } else if(levelStyle[2][i] == FibonacciDefaults.STYLE_DOTTED) {
                this.getRenderer().drawDottedLine(g, start_x, start_y, this.view.getRight(), slope_y, label, this, collisions);
            }
        }
    }

}
