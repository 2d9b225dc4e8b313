package unnamed;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Static helpers for parsing settings, plain string work, and formatting dates and numbers.
 */
public class DateUtil {

    private static final long DAY = 24L * 60L * 60L * 1000L;

    private static final DecimalFormat doubleFormat = new DecimalFormat("0.###");
    private static final DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private static final DecimalFormat longFormat = new DecimalFormat("#,##0");
    private static final DecimalFormat durationFormat = new DecimalFormat("0.000");

    private static final Random random = new Random();
    private static long lastKey = 0;

    /**
     * Value scales, parallel to suffixes. Index 0 leaves values as they are; 1 to 3 are shown as
     * whole numbers, and the higher ones as the scaled value plus the suffix.
     */
    public static final double[] scales = {1.0, 1e3, 1e4, 1e5, 1e6, 1e9, 1e12};
    public static final String[] suffixes = {"", "", "", "", "M", "B", "T"};

    /** HTML entities in server descriptions, and the characters they stand for */
    public static final String[] searchTerms = {"&amp;", "&quot;", "&#39;", "&lt;", "&gt;"};
    public static final String[] replacements = {"&", "\"", "'", "<", ">"};

    /**
     * "true"/"1" and "false"/"0"; anything else, or null, gives the default.
     */
    public static final boolean parseBoolean(String s, boolean def) {
        if (s == null) return def;
        s = s.trim();
        if (s.equalsIgnoreCase("true") || s.equals("1")) return true;
        if (s.equalsIgnoreCase("false") || s.equals("0")) return false;
        return def;
    }

    public static final int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static final double parseDouble(String s, double def) {
        try {
            return Double.valueOf(s.trim()).doubleValue();
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * True for null or whitespace only.
     */
    public static final boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * True for null or "".
     */
    public static final boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Trimmed text; null stays null.
     */
    public static final String clean(String s) {
        return s == null ? null : s.trim();
    }

    /**
     * Splits on every delimiter and keeps empty fields: "a||b" gives "a", "", "b".
     */
    public static final String[] split(String s, char delim) {
        int count = 1;
        for (int i = s.indexOf(delim); i != -1; i = s.indexOf(delim, i + 1))
            count++;
        String[] result = new String[count];
        int start = 0;
        for (int n = 0; n < count - 1; n++) {
            int end = s.indexOf(delim, start);
            result[n] = s.substring(start, end);
            start = end + 1;
        }
        result[count - 1] = s.substring(start);
        return result;
    }

    /**
     * Replaces every occurrence of from, scanning left to right; replaced text is not rescanned.
     */
    public static final String replaceAll(String s, String from, String to) {
        StringBuffer sb = new StringBuffer();
        int start = 0;
        for (int i = s.indexOf(from); i != -1; i = s.indexOf(from, start)) {
            sb.append(s.substring(start, i)).append(to);
            start = i + from.length();
        }
        return sb.append(s.substring(start)).toString();
    }

    /**
     * Same as replaceAll.
     */
    public static final String replaceText(String s, String from, String to) {
        return replaceAll(s, from, to);
    }

    /**
     * A new value on every call, for the cachekey request parameter.
     */
    public static final synchronized long cacheKey() {
        long key = System.currentTimeMillis();
        if (key <= lastKey) key = lastKey + 1;
        lastKey = key;
        return key;
    }

    /**
     * Session id: the start time in milliseconds times 1000 plus a random 0 to 999.
     */
    public static final long generateId() {
        return System.currentTimeMillis() * 1000L + random.nextInt(1000);
    }

    /**
     * Index into scales for the largest absolute value of a series: the last scale not above it.
     */
    public static final int findScaleIndex(double max) {
        int index = 0;
        for (int i = 1; i < scales.length; i++)
            if (max >= scales[i]) index = i;
        return index;
    }

    /**
     * M/d/yyyy from Date.getMonth(), getDate() and getYear() values.
     */
    public static final String formatDate(int month, int day, int year) {
        return new StringBuffer().append(month + 1).append('/').append(day).append('/').append(year + 1900).toString();
    }

    public static final String formatDate(Date date) {
        return formatDate(date.getMonth(), date.getDate(), date.getYear());
    }

    /**
     * A millisecond timestamp as a date.
     */
    public static final String format(long millis) {
        return formatDate(new Date(millis));
    }

    /**
     * HH, separator, mm.
     */
    public static final String formatTime(Date date, String sep) {
        return new StringBuffer().append(pad(date.getHours(), 2)).append(sep).append(pad(date.getMinutes(), 2)).toString();
    }

    public static final String formatTimeOfDay(Date date) {
        return formatTime(date, ":");
    }

    /**
     * HHMM as four digits: 959 gives "0959".
     */
    public static final String formatHour(int hhmm) {
        return pad(hhmm, 4);
    }

    /**
     * Midnight of the same day.
     */
    public static final Date startOfDay(Date date) {
        return new Date(date.getYear(), date.getMonth(), date.getDate());
    }

    /**
     * Same as startOfDay.
     */
    public static final Date toDayStart(Date date) {
        return startOfDay(date);
    }

    /**
     * Calendar days later (earlier when negative), keeping the time of day.
     */
    public static final Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    /**
     * Whole calendar days from one date's day to the other's, negative when to is earlier.
     */
    public static final int daysBetween(Date from, Date to) {
        return (int) Math.round((startOfDay(to).getTime() - startOfDay(from).getTime()) / (double) DAY);
    }

    /**
     * Zero-padded to three digits for numbered report lines.
     */
    public static final String formatIndex(int i) {
        return pad(i, 3);
    }

    public static final String formatVolume(long volume) {
        return formatLong(volume);
    }

    public static final String formatCount(long count) {
        return String.valueOf(count);
    }

    public static final String formatDecimal(double d) {
        synchronized (decimalFormat) {
            return decimalFormat.format(d);
        }
    }

    public static final String formatDouble(double d) {
        synchronized (doubleFormat) {
            return doubleFormat.format(d);
        }
    }

    /**
     * Whole number with thousands separators.
     */
    public static final String formatLong(long l) {
        synchronized (longFormat) {
            return longFormat.format(l);
        }
    }

    /**
     * Seconds with three decimals.
     */
    public static final String formatDuration(double seconds) {
        synchronized (durationFormat) {
            return durationFormat.format(seconds);
        }
    }

    private static final String pad(int n, int width) {
        StringBuffer sb = new StringBuffer(String.valueOf(n));
        while (sb.length() < width)
            sb.insert(0, '0');
        return sb.toString();
    }
}
