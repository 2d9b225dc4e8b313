/*
 * Maps between chart pixels and data: dates to x positions and indexes, prices to y positions, and
 * back again, plus the plot bounds and the price label format that drawing tools read.
 */
package unnamed;

import java.util.Date;

public interface ChartScale {

    int indexOfDate(final Date date);

    int indexOfPrice(final double price);

    int[] rangeOfDates(final Date from, final Date to, final boolean inclusive);

    double priceAt(final int y);

    Date dateAt(final int x);

    int dateIndex(final Date date);

    Date dateOf(final int index);

    int getWidth();

    String formatPriceLabel(final double price);

    int getHeight();

    int getTop();

    int getRight();

    int getBottom();

    Date getLastDate();
}
