package unnamed;

import java.util.Date;

/**
 * The date axis that the price pane and every study pane share: the bar dates of the chart's
 * series, the window of bars on show, and the pixels they are drawn across. Bar i fills the slot
 * that starts at xOfIndex(i) and is getWidth() pixels wide. -1 means "no bar" or "no pixel".
 */
public class DateAxis {
    /** Left x of the data area. */
    public int axis;
    /** Right x of the data area; lines stretched to the right end here. */
    public int right;
    /** The bar dates, oldest first. */
    public Date[] xValues = new Date[0];

    // first bar on show, and how many bars are on show
    private int offset = 0;
    private int visibleCount = 0;
    // pixels kept free after the last bar, and the width of one bar's slot
    private int padding = 0;
    private double slot = 1.0;

    public final int size() {
        return xValues.length;
    }

    /**
     * Takes new bar dates. With keepView the first bar on show stays where it was, so bars added
     * at the end do not move the view; with follow as well, a view that showed the last bar moves
     * on to keep showing it. Otherwise every bar is shown.
     */
    public final void setDates(Date[] dates, boolean keepView, boolean follow) {
        boolean atEnd = getRight() >= xValues.length - 1;
        int count = visibleCount;
        xValues = dates;
        if (!keepView || count <= 0) {
            showAll();
            return;
        }
        if (follow && atEnd)
            offset = dates.length - count;
        setRange(offset, offset + count - 1);
    }

    /**
     * Lays the bars out between the left and right x, keeping padding pixels free after the last
     * bar.
     */
    public final void setBounds(int left, int right, int padding) {
        this.axis = left;
        this.right = right;
        this.padding = padding;
        computeSlot();
    }

    /**
     * Shows bars first to last, both kept within the bars there are; at least two bars stay on
     * show when there are two.
     */
    public final void setRange(int first, int last) {
        int n = xValues.length;
        if (last >= n) last = n - 1;
        if (first < 0) first = 0;
        if (last - first < 1) {
            last = Math.min(n - 1, first + 1);
            first = Math.max(0, last - 1);
        }
        offset = first;
        visibleCount = Math.max(0, last - first + 1);
        computeSlot();
    }

    public final void showAll() {
        setRange(0, xValues.length - 1);
    }

    /**
     * Moves the view by a number of bars, negative to the left, without leaving the bars.
     */
    public final void scroll(int bars) {
        int first = Math.max(0, Math.min(offset + bars, xValues.length - visibleCount));
        offset = first;
    }

    /**
     * Moves the view by the bars between two x positions, as when the chart is dragged from fromX
     * to toX.
     */
    public final void pan(int fromX, int toX) {
        scroll((int) Math.round((fromX - toX) / slot));
    }

    public final int getOffset() {
        return offset;
    }

    /**
     * The last bar on show.
     */
    public final int getRight() {
        return Math.min(offset + visibleCount, xValues.length) - 1;
    }

    public final int getVisibleCount() {
        return visibleCount;
    }

    /**
     * Width of one bar's slot in whole pixels, at least 1.
     */
    public final int getWidth() {
        return Math.max(1, (int) slot);
    }

    /**
     * Pixels wide the bars on show take up, right of axis.
     */
    public final int getPlotWidth() {
        return right - axis - padding;
    }

    /**
     * Left x of bar i's slot; bars off the view give x positions outside the data area.
     */
    public final int xOfIndex(int i) {
        return axis + (int) Math.floor((i - offset) * slot);
    }

    /**
     * The bar on show under x, or -1.
     */
    public final int indexAtX(int x) {
        if (x < axis || x > right || visibleCount == 0) return -1;
        int i = offset + (int) ((x - axis) / slot);
        return i <= getRight() ? i : -1;
    }

    public final Date getDate(int i) {
        return xValues[i];
    }

    public final Date getLastDate() {
        return xValues.length == 0 ? null : xValues[xValues.length - 1];
    }

    /**
     * The last bar at or before the date, or -1 when the date is before the first bar.
     */
    public final int indexOf(Date date) {
        long t = date.getTime();
        int first = 0;
        int last = xValues.length - 1;
        if (last < 0 || t < xValues[0].getTime()) return -1;
        while (first < last) {
            int middle = (first + last + 1) / 2;
            if (xValues[middle].getTime() <= t)
                first = middle;
            else
                last = middle - 1;
        }
        return first;
    }

    /**
     * Left x of the slot of the bar holding the date, or -1 when the date is before the first bar.
     */
    public final int dateIndex(Date date) {
        int i = indexOf(date);
        return i == -1 ? -1 : xOfIndex(i);
    }

    /**
     * The date at x: the date of the bar there or, right of the last bar, a date as far on as the
     * average bar spacing makes it, so drawings can reach into the expanded area. Null left of the
     * data area or without bars.
     */
    public final Date dateAt(int x) {
        int n = xValues.length;
        if (x < axis || x > right || n == 0) return null;
        int i = offset + (int) ((x - axis) / slot);
        if (i < n) return xValues[i];
        if (n < 2) return null;
        return new Date(xValues[n - 1].getTime() + Math.round((i - n + 1) * spacing()));
    }

    /**
     * The x positions of the middles of two dates, or null when one cannot be placed. A date
     * between two bars falls between their middles, and one after the last bar is placed at the
     * average bar spacing. A date before the first bar is placed the same way only with extend,
     * as for a line stretched across the chart; otherwise it gives null.
     */
    public final double[] rangeOfDates(Date from, Date to, boolean extend) {
        double a = position(from, extend);
        double b = position(to, extend);
        if (Double.isNaN(a) || Double.isNaN(b)) return null;
        return new double[] { axis + (a - offset + 0.5) * slot, axis + (b - offset + 0.5) * slot };
    }

    // the bar index of a date, with a fraction for dates between bars; NaN when it cannot be placed
    private final double position(Date date, boolean extend) {
        int n = xValues.length;
        if (n == 0) return Double.NaN;
        long t = date.getTime();
        int i = indexOf(date);
        if (i == -1) return extend && n > 1 ? (t - xValues[0].getTime()) / spacing() : Double.NaN;
        long ti = xValues[i].getTime();
        if (t == ti) return i;
        if (i < n - 1) return i + (double) (t - ti) / (xValues[i + 1].getTime() - ti);
        return n > 1 ? i + (t - ti) / spacing() : Double.NaN;
    }

    // the average time from one bar to the next
    private final double spacing() {
        return (double) (xValues[xValues.length - 1].getTime() - xValues[0].getTime()) / (xValues.length - 1);
    }

    private final void computeSlot() {
        int width = getPlotWidth();
        slot = visibleCount > 0 && width > 0 ? (double) width / visibleCount : 1.0;
    }
}
