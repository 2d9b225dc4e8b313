/*
 * A StudyDataView answers date and horizontal-position questions from the DateAxis and value,
 * height and vertical bounds from the ChartAxis. ChartStudyPanel creates a fresh one each time it
 * paints, invalidates or scales a shape.
 */
package unnamed;

import java.util.Date;

/**
 * Adapts a ChartAxis for values and the shared DateAxis for dates to the ChartScale interface.
 */
public class StudyDataView implements ChartScale {
	public DateAxis axis;
	public ChartAxis study;

	public StudyDataView(DateAxis axis, ChartAxis study) {
		this.axis = axis;
		this.study = study;
	}

	@Override
	public final int indexOfDate(Date date) {
		return axis.dateIndex(date);
	}

	@Override
	public final int indexOfPrice(double d) {
		return study.valueToPixel(d);
	}

	@Override
	public final int[] rangeOfDates(Date date, Date date1, boolean flag) {
		// Null from the axis is passed on as null.
		double ad[] = axis.rangeOfDates(date, date1, flag);
		if (ad == null) {
			return null;
		} else {
			// Adding 0.5 before the int cast rounds non-negative positions to the nearest pixel:
			// 3.6 becomes 4 and 3.4 becomes 3.
			return (new int[] { (int) (ad[0] + 0.5D),
					(int) (ad[1] + 0.5D) });
		}
	}

	@Override
	public final double priceAt(int i) {
		return study.pixelToValue(i);
	}

	@Override
	public final Date dateAt(int i) {
		return axis.dateAt(i);
	}

	@Override
	public final int dateIndex(Date date) {
		return axis.indexOf(date);
	}

	@Override
	public final Date dateOf(int i) {
		// Indexes at or past the axis size give null.
		if (i >= axis.size())
			return null;
		else
			return axis.getDate(i);
	}

	@Override
	public final int getWidth() {
		return axis.getWidth();
	}

	@Override
	public final String formatPriceLabel(double price) {
		return study.formatValue(price);
	}

	@Override
	public final int getHeight() {
		return study.pixelLength;
	}

	@Override
	public final int getTop() {
		return study.topOffset;
	}

	@Override
	public final int getRight() {
		return axis.right;
	}

	@Override
	public final int getBottom() {
		return study.bottomOffset;
	}

	@Override
	public final Date getLastDate() {
		return axis.getLastDate();
	}

}
