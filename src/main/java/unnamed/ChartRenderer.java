/*
 * Drawing callbacks that shapes use to paint lines, dotted lines, circles, segments and labels.
 * Each call receives an optional label, the owning DrawingObject, and the hit list that callers
 * such as ChartPattern.draw pass through, which can be null there.
 */
package unnamed;

import java.awt.Graphics;
import java.util.Vector;

public interface ChartRenderer {
   public void drawLine (Graphics g, int x1, int y1, int x2, int y2, boolean highlight, String label, DrawingObject owner, Vector hitRegions);
   public void drawDottedLine (Graphics g, int x1, int y1, int x2, int y2, String label, DrawingObject owner, Vector hitRegions);
   public void drawCircle (Graphics g, int x, int y, int radius, boolean bold, boolean dotted, String label, DrawingObject owner, Vector hitRegions);
   public void drawSegment (Graphics g, int x1, int y1, int x2, int y2, boolean highlight, boolean taper, String label, DrawingObject owner, Vector hitRegions);
   public void drawLabel (Graphics g, int x, int y, int size, int weight, String label, DrawingObject owner, Vector hitRegions);
}
