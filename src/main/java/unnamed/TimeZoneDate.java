/*
 * Parses date tokens into Date values, optionally reading them in a given time zone. The private
 * constructor passes the text, with the zone id appended, to Date's string parser. parseDate then
 * subtracts one hour when that instant falls in daylight time.
 */
package unnamed;

import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class TimeZoneDate extends Date {
   private TimeZoneDate (String dateText) {
      super (dateText);
   }

   static final Date parseToken (StringTokenizer st, TimeZone tz) {
      String dateText = st.nextToken();
      // An empty token, or the word "null" in any letter case, stands for no date.
      if (dateText.length() == 0 || dateText.equalsIgnoreCase ("null"))
         return null;
      else
         return parseDate (dateText, tz);
   }

   static final Date parseDate (String dateText, TimeZone tz) {
      if (tz == null) {
         // Without a zone the text is read by Date's own string parser and no adjustment is
         // applied.
         return new Date (dateText);
      }

      Date date = new TimeZoneDate (dateText + " " + tz.getID());
      if (tz.inDaylightTime (date))
         date.setTime (date.getTime() - 1L * 3600L * 1000L);
      return date;
   }
}
