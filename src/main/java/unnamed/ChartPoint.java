/*
 * Holds one chart anchor, a date paired with a price, and converts it to and from text. Formatting
 * picks a date-only or a date-time pattern through hasTime. parse reads a date through
 * TimeZoneDate and then one price token from the same tokenizer. The static formats are shared by
 * every instance.
 */
package unnamed;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class ChartPoint {

    private static final SimpleDateFormat dateTimeFormat;
    private static final SimpleDateFormat dateFormat;
    private static final DecimalFormat priceFormat;
    Date date;
    double price;

    static {
        dateTimeFormat = new SimpleDateFormat("M/d/yyyy HH:mm:ss");
        dateFormat = new SimpleDateFormat("M/d/yyyy");
        priceFormat = new DecimalFormat("0.00##");
    }

    public ChartPoint(final Date date, final double value) {
        this.date = date;
        this.price = value;
    }

    /**
     * The Date reference is shared with other, not copied, and the same holds for copyFrom.
     */
    public ChartPoint(final ChartPoint other) {
        this.date = other.getDate();
        this.price = other.getPrice();
    }

    public final Date getDate() {
        return this.date;
    }

    public final double getPrice() {
        return this.price;
    }

    public final long getTime() {
        return this.date.getTime();
    }

    /**
     * The point counts as date-only when it is exactly midnight in the default zone.
     */
    public final boolean hasTime() {
        final Calendar c = Calendar.getInstance();
        c.setTime(this.date);
        // HOUR is the 12-hour field, so AM_PM must be checked as well: noon gives HOUR 0 with
        // AM_PM 1 and counts as having a time.
        final int hour = c.get(Calendar.HOUR), min = c.get(Calendar.MINUTE), sec = c.get(Calendar.SECOND), msec = c.get(Calendar.MILLISECOND), pm = c.get(Calendar.AM_PM);
        return hour != 0 || min != 0 || sec != 0 || msec != 0 || pm != 0;
    }

    @Override
    public final String toString() {
        final String timestamp = (this.hasTime() ? ChartPoint.dateTimeFormat : ChartPoint.dateFormat).format(this.date);
        final String price = ChartPoint.priceFormat.format(this.price);
        // The replace turns a comma decimal separator from the default locale into a dot, so 12.5
        // prints as 12.50 and 1.23456 as 1.2346 whatever the locale.
        return timestamp + "," + price.replace(',', '.');
    }

    public final String formatDate() {
        return (this.hasTime() ? ChartPoint.dateTimeFormat : ChartPoint.dateFormat).format(this.date);
    }

    public final String formatPrice(final ChartScale scale) {
        return scale.formatPriceLabel(this.price);
    }

    public final String describe(final ChartScale scale) {
        return "at " + this.formatPrice(scale) + " on " + this.formatDate();
    }

    public final void copyFrom(final ChartPoint other) {
        this.date = other.getDate();
        this.price = other.getPrice();
    }

    /**
     * The price token is consumed even when the date is null, which keeps the tokenizer aligned.
     * An empty or "null" price yields null, other non-numeric text throws NumberFormatException,
     * and a missing token throws NoSuchElementException.
     */
    public static final ChartPoint parse(final StringTokenizer tk, final TimeZone timeZone) {
        final Date date = TimeZoneDate.parseToken(tk, timeZone);
        final String s = tk.nextToken();
        if(date == null || s.length() == 0 || s.equalsIgnoreCase("null")) return null;
        final Double value = new Double(s);
        return new ChartPoint(date, value);
    }

}
