package unnamed;

import java.awt.Graphics;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Trade marker, type code 13. It is only read from text, the trades lines of a quote reply. Its
 * text has the layout of a range shape: the entry point, the exit point ("null" while the trade is
 * open), the flags, then an optional label. It is not ranged, so it is never edited or saved back
 * with the drawings.
 */
public class MarkerTool extends ChartShape {

    /** Half the height of a marker triangle, in pixels. */
    private static final int SIZE = 4;

    PriceRange trade;

    MarkerTool(final String value, final TimeZone timeZone, final ChartRenderer panel) {
        super(13, panel);

        final StringTokenizer st = new StringTokenizer(value, ",");
        this.trade = PriceRange.parse(st, timeZone);
        // The flags token was already read by ToolFactory for the type. The label is optional.
        st.nextToken();
        if(st.hasMoreTokens()) {
            parseLabel(st.nextToken());
        }
    }

    /**
     * A line from the entry to the exit, a triangle pointing right at the entry and one pointing
     * left at the exit. An open trade has only the entry triangle. Bit 0 of flags highlights the
     * line.
     */
    public final void draw(final Graphics g, final int flags, final Vector collisions) {
        final ChartPoint entry = this.trade.getStart();
        final ChartPoint exit = this.trade.getEnd();
        final int[] pixels = this.computeLinePixels(this.view, entry, exit != null ? exit : entry, false);
        if(pixels == null) return;
        final int entry_x = pixels[0], entry_y = pixels[1];
        final int exit_x = pixels[2], exit_y = pixels[3];

        if(exit != null && (entry_x != exit_x || entry_y != exit_y)) {
            this.getRenderer().drawLine(g, entry_x, entry_y, exit_x, exit_y, (flags & 1) != 0, null, this, collisions);
        }
        this.drawMarker(g, entry_x, entry_y, -SIZE, collisions);
        if(exit != null) {
            this.drawMarker(g, exit_x, exit_y, SIZE, collisions);
        }
    }

    /**
     * A filled triangle with its tip at (x, y) and its base toward the side given by the sign of
     * offset, plus a box hit region (kind 4) over it.
     */
    private final void drawMarker(final Graphics g, final int x, final int y, final int offset, final Vector collisions) {
        final int[] xpix = {x, x + offset, x + offset, x};
        final int[] ypix = {y, y - SIZE, y + SIZE, y};
        g.fillPolygon(xpix, ypix, xpix.length);
        if(collisions != null) {
            collisions.addElement(new HitRegion(4, Math.min(x, x + offset), y - SIZE, SIZE, 2 * SIZE, null, this));
        }
    }

    public final String getDescription() {
        if(this.trade.getEnd() == null) {
            return "Trade\nStart: " + this.trade.getStart().describe(this.view);
        }
        return "Trade\n" + this.trade.describeRange(this.view, false);
    }

}
