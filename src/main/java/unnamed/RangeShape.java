/*
 * Anchored shape defined by a start and an end point held in a PriceRange, built either from two
 * points or from a serialized entry. The entry constructor reads the range, skips the flags token
 * that toString writes after it, and takes an optional label, so the range and label written by
 * toString come back through this constructor. The end point is the anchor, and updatePoint sets
 * it only while the shape is incomplete.
 */
package unnamed;

import java.util.StringTokenizer;
import java.util.TimeZone;

public abstract class RangeShape extends AnchoredShape {
   PriceRange range;

   protected RangeShape (String name, int type, String label, int style, ChartPoint start, ChartPoint end, boolean filled, ChartRenderer renderer) {
      super (name, type, label, style, filled, renderer);
      this.range = new PriceRange (start, end);
   }

   protected RangeShape (String name, int type, int style, boolean filled, String entry, TimeZone tz, ChartRenderer renderer) {
      super (name, type, style, filled, renderer);

      StringTokenizer st = new StringTokenizer (entry, ",");
      this.range = PriceRange.parse (st, tz);
      st.nextToken();
      if (st.hasMoreTokens())
         parseLabel (st.nextToken());
   }

   public final PriceRange getRange() {
      return range;
   }

   public final void updatePoint (ChartPoint point) {
      if (!isComplete())
         range.setEnd (point);
   }

   public final ChartPoint getAnchor() {
      return range.getEnd();
   }

   public final boolean isComplete() {
      return range.getStart() != null &&
          range.getEnd() != null;
   }

   public String getDescription() {
      // isFilled doubles as lineOnly, so filled shapes describe only their earlier point.
      return getName() + "\n" +
          range.describeRange (view, isFilled());
   }

   public final String toString() {
      return range.toString() + "," + encodeFlags() + "," + encodeLabel();
   }
}
