/*
 * Parses one comma-separated chart pattern entry and draws it as two trend lines, plus a predicted
 * price box when highlighted. The constructor fills every field from the entry in a fixed token
 * order. draw converts the primary and secondary ranges to pixels through computeLinePixels, trims
 * both lines to the start and end dates, and passes them to the renderer. The pattern name links
 * the entry to patternNames, whose positions define the bit that getFlag returns.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class ChartPattern extends BaseDrawing {
   /**
    * Covers bits 0 to 15, one for each slot of patternNames.
    */
   public static int allFlagsMask = 0xffff;
   /**
    * Bits 31 and 30 lie above allFlagsMask, so they cannot collide with a pattern bit; 0x80000000
    * is also the int sign bit, so any flag word that holds it is negative.
    */
   public static int shortTermFlag = 0x80000000;
   public static int longTermFlag = 0x40000000;

   /**
    * Position matters: getPatternFlag turns index i into bit 1 << i, so entries must not be
    * reordered; null slots are skipped by indexOfPattern and have no flag.
    */
   public static final String patternNames[] =
       {
        /*  0 */  "Ascending Triangle",
        /*  1 */  "Channel Down",
        /*  2 */  "Channel Up",
        /*  3 */  "Descending Triangle",
        /*  4 */  "Falling Wedge",
        /*  5 */  null,
        /*  6 */  "Head and Shoulders",
        /*  7 */  "Inverse Head and Shoulders",
        /*  8 */  "Rectangle",
        /*  9 */  null,
        /* 10 */  "Rising Wedge",
        /* 11 */  null,
        /* 12 */  "Triangle",
        /* 13 */  null,
        /* 14 */  "Triple Bottom",
        /* 15 */  "Triple Top"
       };

   boolean hidden;
   boolean bullish;
   boolean pending;

   PriceRange primaryRange;
   PriceRange secondaryRange;
   String patternName;
   Date startDate, endDate;
   ChartPoint rangeStart, rangeEnd;

   static Color bearishColor = Color.red, bullishColor = Color.green;

   ChartPattern (int index, boolean filled, String entry, TimeZone tz, ChartRenderer renderer) {
      super (9, index, filled, renderer);

      // Token order is primary range, one ignored token, pattern name, secondary range, start
      // date, end date, range start, range end, bullish, pending; the direct nextToken calls throw
      // NoSuchElementException on a short entry.
      StringTokenizer st = new StringTokenizer (entry, ",");
      primaryRange = PriceRange.parse (st, tz);
      st.nextToken();
      patternName = st.nextToken();
      secondaryRange = PriceRange.parse (st, tz);
      startDate = TimeZoneDate.parseToken (st, tz);
      endDate = TimeZoneDate.parseToken (st, tz);
      rangeStart = ChartPoint.parse (st, tz);
      rangeEnd = ChartPoint.parse (st, tz);
      // Only the exact token "1" counts as true; any other text gives false.
      bullish = st.nextToken().equals ("1");
      pending = st.nextToken().equals ("1");
   }

   public final String getPredictionText() {
      // Both ends are required; with either one missing the pattern reads as having no breakout.
      if (rangeStart != null && rangeEnd != null)
         return "Predicted Price Range: " +
           rangeStart.formatPrice (view) +
           "..." + rangeEnd.formatPrice (view) +
           "\nPrediction Period: " + "\n" +
           "From: " + rangeStart.formatDate() +
           "\nTo: " + rangeEnd.formatDate();
      else
         return "Prediction: No breakout yet";
   }

   public final String getDescription() {
      String str =
         patternName + ". " + 
         (bullish ? "Bullish Pattern" : "Bearish Pattern") +
         "\n" + getPredictionText();

      return str;
   }

   public final String getPatternName () { return patternName; }

   /**
    * Example: "Rectangle" sits at index 8, giving 1 << 8 = 256; an unknown name gives 0, which
    * matches no bit.
    */
   public static final int getPatternFlag (String patternName) {
      int patternIndex = indexOfPattern (patternName);
      if (patternIndex != -1)
         return 1 << patternIndex;
      else
         return 0;
   }

   /**
    * Linear scan; a null patternName throws NullPointerException at the first non-null slot.
    */
   public static final int indexOfPattern (String patternName) {
      for (int i = 0; i < patternNames.length; i++)
         if (patternNames [i] != null &&
                 patternName.equals (patternNames [i]))
            return i;
      return -1;
   }

   public final int getFlag() { return getPatternFlag (patternName); }
   public final boolean isHidden() { return hidden; }
   public final boolean isBullish() { return bullish; }
   public final boolean isPending() { return pending; }
   public final boolean isResolved() { return !pending; }

   public final void setHidden (boolean hidden) {
      this.hidden = hidden;
   }

   public final void draw (Graphics g, int options, Vector hitVector) {
      if (isHidden())
         return;

      // The primary line is stretched to the right edge when filled; a null result, from
      // rangeOfDates or from a vertical stretched line, aborts drawing, and an unstretched
      // vertical primary line is skipped as well.
      int[] xy = computeLinePixels (view, primaryRange.getStart(),
                   primaryRange.getEnd(), filled);
      if (xy == null)
         return;
      int x1 = xy [0];
      int y1 = xy [1];
      int x2 = xy [2];
      int y2 = xy [3];
      if (x1 == x2)
         return;

      xy = computeLinePixels (view, secondaryRange.getStart(),
                   secondaryRange.getEnd(), false);
      if (xy == null)
         return;
      int x3 = xy [0];
      int y3 = xy [1];
      int x4 = xy [2];
      int y4 = xy [3];

      // A and B are the left ends and C and D the right ends of the primary and secondary lines;
      // the date trims below move them.
      int xA = x1, yA = y1;
      int xB = x3, yB = y3;
      int xC = x2, yC = y2;
      int xD = x4, yD = y4;

      // Moves both left ends to the start date's column, offset by half of view.getWidth(), then
      // extrapolates y along each line. Example: primary from (10,100) to (20,80) with xA 5 gives
      // |5-20| * (80-100)/(10-20) + 80 = 15 * 2 + 80 = 110.
      if (startDate != null) {
         int x = view.indexOfDate (startDate);
         if (x != -1) {
            x += view.getWidth() / 2;
            xB = xA = x;
            if (x1 != x2)
               yA = (int) (Math.abs (xA - x2) * ((double)(y2 - y1) / (x1 - x2))) + y2;
            if (x3 != x4)
               yB = (int) (Math.abs (xB - x4) * ((double)(y4 - y3) / (x3 - x4))) + y4;
         }
      }

      // Runs only when the secondary line is not vertical, and measures the right ends from the
      // left points. Example with the same line and xC 30: 20 * (-20/10) + 100 = 60.
      if (endDate != null && x3 != x4) {
         int x = view.indexOfDate (endDate);
         if (x != -1) {
            x += view.getWidth() / 2;
            xC = xD = x;
            if (x1 != x2)
               yC = (int) (Math.abs (xC - x1) * ((double)(y2 - y1) / (x2 - x1))) + y1;
            if (x3 != x4)
               yD = (int) (Math.abs (xD - x3) * ((double)(y4 - y3) / (x4 - x3))) + y3;
         }
      }

      // Bit 0 of options selects highlighted drawing, and the prediction box appears only then.
      boolean highlighted = (options & 1) != 0;

      getRenderer().drawLine (g, xA, yA, xC, yC, highlighted, patternName, this, hitVector);
      getRenderer().drawLine (g, xB, yB, xD, yD, highlighted, patternName, this, hitVector);

      if (highlighted && rangeStart != null && rangeEnd != null) {
         // Draw the predicted price range as a box.
         xy = computeLinePixels (view, rangeStart, rangeEnd, false);
         if (xy != null) {
            int minX, minY, maxX, maxY;
            minX = xy [0];
            minY = xy [1];
            maxX = xy [2];
            maxY = xy [3];

            // The colour is set before the four edges so the box shows the bullish or bearish
            // direction; all four edges are drawn highlighted and without a label.
            g.setColor (isBullish() ? bullishColor : bearishColor);
            getRenderer().drawLine (g, minX, minY, maxX, minY, true, null, this, hitVector);
            getRenderer().drawLine (g, maxX, minY, maxX, maxY, true, null, this, hitVector);
            getRenderer().drawLine (g, maxX, maxY, minX, maxY, true, null, this, hitVector);
            getRenderer().drawLine (g, minX, maxY, minX, minY, true, null, this, hitVector);

            // Adds the box to the hit list as one kind 5 region owned by this pattern, with no
            // tag; a null hitVector skips this step.
            if (hitVector != null)
               hitVector.addElement (new HitRegion (5, minX, maxY, maxX, minY, null, this));
         }
      }
   }
}
