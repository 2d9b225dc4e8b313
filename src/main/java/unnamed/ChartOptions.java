package unnamed;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

/**
 * The renderer the drawing tools draw through. Each primitive is drawn in the graphics' current
 * colour and, when a vector is given, leaves a HitRegion that names its owner and tag so the
 * mouse can pick it: kind 0 for a segment (its two ends), 1 for a circle (centre and radius in
 * maxX) and 4 for a box (corner, then width and height in maxX and maxY).
 */
public class ChartOptions implements ChartRenderer {

    /**
     * A straight line; bold draws it two pixels wide.
     */
    public final void drawLine(Graphics g, int x1, int y1, int x2, int y2, boolean bold, String label, DrawingObject owner, Vector hitRegions) {
        g.drawLine(x1, y1, x2, y2);
        if (bold) {
            // the second pixel goes beside a steep line and below a flat one
            if (Math.abs(x2 - x1) < Math.abs(y2 - y1))
                g.drawLine(x1 + 1, y1, x2 + 1, y2);
            else
                g.drawLine(x1, y1 + 1, x2, y2 + 1);
        }
        if (hitRegions != null)
            hitRegions.addElement(new HitRegion(0, x1, y1, x2, y2, label, owner));
    }

    /**
     * A dotted line, drawn as 2-pixel dashes with 2-pixel gaps; the tools use it for guide lines
     * and dotted levels.
     */
    public final void drawDottedLine(Graphics g, int x1, int y1, int x2, int y2, String label, DrawingObject owner, Vector hitRegions) {
        double length = Math.sqrt((double) (x2 - x1) * (x2 - x1) + (double) (y2 - y1) * (y2 - y1));
        if (length < 1) {
            g.drawLine(x1, y1, x1, y1);
        } else {
            for (double d = 0; d < length; d += 4) {
                double e = Math.min(length, d + 2);
                g.drawLine(x1 + (int) ((x2 - x1) * d / length), y1 + (int) ((y2 - y1) * d / length),
                           x1 + (int) ((x2 - x1) * e / length), y1 + (int) ((y2 - y1) * e / length));
            }
        }
        if (hitRegions != null)
            hitRegions.addElement(new HitRegion(0, x1, y1, x2, y2, label, owner));
    }

    /**
     * A circle of the given radius around (x, y): two pixels wide when bold, dotted when dotted.
     */
    public final void drawCircle(Graphics g, int x, int y, int radius, boolean bold, boolean dotted, String label, DrawingObject owner, Vector hitRegions) {
        if (dotted) {
            // one dot every 6 degrees, at least every 4 pixels of the rim
            int steps = Math.max(60, (int) (2 * Math.PI * radius / 4));
            for (int i = 0; i < steps; i++) {
                double a = 2 * Math.PI * i / steps;
                int px = x + (int) Math.round(radius * Math.cos(a));
                int py = y + (int) Math.round(radius * Math.sin(a));
                g.drawLine(px, py, px, py);
            }
        } else {
            g.drawOval(x - radius, y - radius, 2 * radius, 2 * radius);
            if (bold && radius > 1)
                g.drawOval(x - radius + 1, y - radius + 1, 2 * radius - 2, 2 * radius - 2);
        }
        if (hitRegions != null)
            hitRegions.addElement(new HitRegion(1, x, y, radius, radius, label, owner));
    }

    /**
     * A line from the first point to the second, ending in an arrow head at the second when
     * taper is set.
     */
    public final void drawSegment(Graphics g, int x1, int y1, int x2, int y2, boolean bold, boolean taper, String label, DrawingObject owner, Vector hitRegions) {
        drawLine(g, x1, y1, x2, y2, bold, label, owner, hitRegions);
        double length = Math.sqrt((double) (x2 - x1) * (x2 - x1) + (double) (y2 - y1) * (y2 - y1));
        if (taper && length >= 1) {
            // a head 8 pixels long and 8 wide, pointing along the segment
            double ux = (x2 - x1) / length, uy = (y2 - y1) / length;
            int bx = x2 - (int) Math.round(8 * ux), by = y2 - (int) Math.round(8 * uy);
            int[] xs = { x2, bx + (int) Math.round(4 * uy), bx - (int) Math.round(4 * uy) };
            int[] ys = { y2, by - (int) Math.round(4 * ux), by + (int) Math.round(4 * ux) };
            g.fillPolygon(xs, ys, 3);
        }
    }

    /**
     * Text with its top left corner at (x, y) in a font of the given point size, bold when weight
     * is above 0, framed by a box one pixel clear of it.
     */
    public final void drawLabel(Graphics g, int x, int y, int size, int weight, String label, DrawingObject owner, Vector hitRegions) {
        if (label == null) return;
        Font saved = g.getFont();
        g.setFont(new Font(saved.getName(), weight > 0 ? Font.BOLD : Font.PLAIN, size));
        FontMetrics fm = g.getFontMetrics();
        int width = fm.stringWidth(label) + 4;
        int height = fm.getHeight() + 2;
        g.drawString(label, x + 2, y + 1 + fm.getAscent());
        g.drawRect(x, y, width, height);
        g.setFont(saved);
        if (hitRegions != null)
            hitRegions.addElement(new HitRegion(4, x, y, width, height, label, owner));
    }
}
