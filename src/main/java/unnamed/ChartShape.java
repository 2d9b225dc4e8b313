/*
 * Shared state and helpers for drawable chart shapes: a type id, label, style, filled flag, scale
 * and a fixed renderer. Subclass draw code passes the view field to computeLinePixels, so setScale
 * has to run before drawing. parseLabel, encodeLabel and encodeFlags convert shape settings to and
 * from comma-separated entries. computeLinePixels turns two chart points into screen coordinates
 * for the renderer.
 */
package unnamed;

import java.awt.Graphics;
import java.util.Vector;

public abstract class ChartShape implements DrawingObject {
   int type;
   ChartScale view;
   String label;
   String description;
   boolean filled;
   private final ChartRenderer renderer;
   int style;
   String tag;            // a string used to annotate hit-detect regions
                          // on chart.

   public ChartShape (int type, String label, int style, boolean filled, ChartRenderer renderer) {
      this.type = type;
      this.label = label;
      this.style = style;
      this.filled = filled;
      this.renderer = renderer;
   }

   public ChartShape (int type, ChartRenderer renderer) {
      this (type, null, 0, false, renderer);
   }

   public ChartShape (int type, int style, boolean filled, ChartRenderer renderer) {
      this (type, null, style, filled, renderer);
   }

// Query Interface:

   public String getDescription() {
      return null;
   }

// Setters:

   public final void setScale (ChartScale view) { this.view = view; }

// Getters:

   public final ChartScale getScale() { return view; }
   public final int getStyle() { return style; }
   public final String getTag() { return tag; }
   /**
    * The id is the shape type passed to the constructor.
    */
   public final int getId() { return type; }
   public final String getLabel() { return label; }
   public final String getTextValue() { return description; }
   public boolean isVisible() { return false; }
   public final boolean isFilled() { return filled; }
   public boolean isInteractive() { return true; }
   public boolean isRanged() { return false; }
   public boolean isSelected() { return true; }

// Setters:

   public final void setStyle (int style) { this.style = style; }
   public final void setFilled (boolean filled) { this.filled = filled; }
   public final void setTag (String tag) { this.tag = tag; }

// Mutators:

   public void updatePoint (ChartPoint point) {
   }

// Serialization Interface:

   protected final void parseLabel (String text) {
      // Reverses encodeLabel: semicolons go back to commas, and the literal text "null", which
      // string concatenation produces from a null encodeLabel result, maps back to null. A null
      // text throws NullPointerException.
      label = text.replace (';', ',');
      if (label.equals ("null"))
         label = null;
   }

   /**
    * Type occupies the low bits, 0x80 marks a filled shape and style starts at bit 8. Example:
    * type 3, filled, style 2 gives 3 | 0x80 | 0x200 = 643. A type of 0x80 or more would overlap
    * the filled bit.
    */
   protected String encodeFlags() {
      int flags = type;
      if (isFilled())
         flags |= 0x80;
      if (style != 0)
         flags |= (style << 8);
      return "" + flags;
   }

   protected final String encodeLabel() {
      // Commas become semicolons because entries are split on commas.
      return label != null ? label.replace (',', ';') : null;
   }

   /**
    * Returns {xFrom, yFrom, xTo, yTo} in the caller's point order, or null when the scale gives no
    * x range or when a stretched line would be vertical.
    */
   protected final int[] computeLinePixels (ChartScale scale, ChartPoint from, ChartPoint to, boolean stretch) {
      boolean direction = false;

      // Orders the points by time before calling rangeOfDates; equal times keep the given order.
      if (to.getTime() < from.getTime()) {
         ChartPoint swap = from;
         from = to;
         to = swap;
         direction = true;
      }

      int x[] = scale.rangeOfDates (from.getDate(), to.getDate(), stretch);
      if (x == null)
         return null;
      int y1 = scale.indexOfPrice (from.getPrice());
      int y2 = scale.indexOfPrice (to.getPrice());
      // Example: x 10 to 20, y 100 to 80 gives slope -2; with right 50, y2 = 100 + (-2 * 40) = 20.
      if (stretch && x[1] != x[0]) {
         double slope = ((double) y2 - y1) / ((double) x[1] - x[0]);
             // Slope in screen coordinates, not in prices.
         x[1] = scale.getRight();
         y2 = y1 + (int) (slope * ((double) x[1] - x[0]));
      } else if (stretch && x[1] == x[0])
         return null;

      int x1 = x[0];
      int x2 = x[1];
      // Swaps back so the result follows the caller's from and to.
      if (direction)
         return new int[] {x2, y2, x1, y1};
      else
         return new int[] {x1, y1, x2, y2};
   }

// Drawing:

   public abstract void draw (Graphics g, int options, Vector hitVector);

   public final ChartRenderer getRenderer() { return renderer; }

}
