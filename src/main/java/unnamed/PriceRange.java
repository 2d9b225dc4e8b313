/*
 * A pair of chart points with helpers that order them by date and describe them as text. parse
 * reads the start point and then the end point from a shared tokenizer, and toString writes them
 * back in that order, separated by a comma.
 */
package unnamed;

import java.util.StringTokenizer;
import java.util.TimeZone;

public class PriceRange {
   ChartPoint start, end;

   public static final PriceRange parse (StringTokenizer st, TimeZone tz) {
      ChartPoint start = ChartPoint.parse (st, tz);
      ChartPoint end = ChartPoint.parse (st, tz);
      return new PriceRange (start, end);
  }

   public PriceRange (ChartPoint start, ChartPoint end) {
      this.start = start;
      this.end = end;
   }

   public final ChartPoint getStart() { return start; }
   public final ChartPoint getEnd() { return end; }

   public final void setStart (ChartPoint start) { this.start = start; }
   public final void setEnd (ChartPoint end) { this.end = end; }

   public final String toString() {
      return start.toString() + "," + end.toString();
   }

   public final ChartPoint getEarliest() {
      // With equal dates getEarliest returns start while getLatest returns end, so the pair still
      // names both points.
      return getEnd().getDate().before (getStart().getDate()) ?
                  getEnd() : getStart();
   }

   public final ChartPoint getLatest() {
      return getStart().getDate().after (getEnd().getDate()) ?
                  getStart() : getEnd();
   }

   public final String describeChange() {
      double startPrice = getStart().getPrice();
      double endPrice = getEnd().getPrice();
      // The change is end minus start, whichever is earlier. The percent divides by the start
      // price floored at .0001, and days are whole days, counted as at least 1 in the per-day
      // rate. Example: 50 to 55 over 10 days prints Chg 5.0, %Chg 10.0, %/day 1.0 and %/yr 365.0.
      double diffAbsPrice = (endPrice - startPrice);
      double diffPercentPrice = diffAbsPrice /
          Math.max (startPrice, .0001);
      long diffDays = (getLatest().getDate().getTime()
           - getEarliest().getDate().getTime()) / (1L * 1000L * 60L * 60L * 24L);
      double percentDayPrice = diffPercentPrice /
          Math.max (diffDays, 1L);
      // Values are truncated, not rounded: the change to 0.001 and the percentages to 0.1 percent.
      return "Chg: " + ((int) (diffAbsPrice*1000))/1000.0 +
               "  %Chg: " + (100*(int) (diffPercentPrice*1000))/1000.0 +
               "  Days: " + diffDays +
               "  %/day: " + (100*(int) (percentDayPrice*1000))/1000.0 +
               "  %/yr: " + (100*(int) (percentDayPrice * 365 * 1000))/1000.0;
   }

   /**
    * With lineOnly set, only the earlier point is shown.
    */
   public final String describeRange (ChartScale scale, boolean lineOnly) {
      return (lineOnly ?
           "Start: "+ getEarliest().describe (scale) :
           "Start: " + getEarliest().describe (scale) +
           "\nEnd: " + getLatest().describe (scale));
   }

}
