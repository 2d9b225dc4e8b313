package unnamed;

import java.awt.Graphics;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Draws vertical lines at Fibonacci-numbered bar offsets from the start of the range.
 * The pattern is 1 1 2 3 5 8 13 21 34 .... and so on.
 */
public class FibonacciSeries extends FibonacciDefaults {

	public FibonacciSeries(String label, int style, ChartPoint start, ChartPoint end, ChartRenderer renderer) {
		super("Fibonacci Time Series", 3, label, style, start, end, true, renderer);
	}

	/**
	 * Constructed from the style and a stored line.
	 */
	FibonacciSeries(int style, String entry, TimeZone timeZone, ChartRenderer renderer) {
		super("Fibonacci Time Series", 3, style, true, entry, timeZone, renderer);
	}

	public final void draw(Graphics graphics, int flags, Vector hits) {
		
		int coord[] = this.computeLinePixels(this.view, range.getEarliest(), range.getLatest(), filled);
		
		if (coord == null)  // off screen
			return;

		int startX = coord[0];
		int startY = coord[1];
		int endX = coord[2];
		int endY = coord[3];
		
		// Both ends fall in the same pixel column, so there is no span to mark.
		if (startX == endX)  // nothing to draw for a zero-width range
			return;

		boolean selected = (flags & 1) != 0;
		
		getRenderer().drawDottedLine(graphics, startX, startY, endX, endY, null, this, hits);

		Date startDate = range.getEarliest().getDate();
		
		// -1 means the start date is not among the view's bars.
		int startBarIndex = view.dateIndex(startDate);
		
		if (startBarIndex == -1)  // off the screen
			return;
		
		int left = 0;
		int right = 1;

		// The offsets run 1, 1, 2, 3, 5, 8 and so on, so offset 1 is drawn twice. The loop ends
		// only through one of the returns below.
		while (true) {
			
			int next = left + right;
			
			String label = "Fibonacci Number: " + next;
			
			right = left;
			left = next;
			
			int barIndex = startBarIndex + next;
			
			// A negative index can only come from int overflow of the growing sum.
			if (barIndex < 0)
				return;
			
			Date plot = view.dateOf(barIndex);
			
			if (plot == null)
				return;
			
			int[] coordinates = view.rangeOfDates(startDate, plot, this.isFilled());
			
			// Stops at the first offset whose x position passes the view's limit.
			if (coordinates == null || coordinates[1] > view.getRight())
				return;
			
			getRenderer().drawLine(graphics, coordinates[1], view.getTop(), coordinates[1], view.getBottom(), selected, label, this, hits);
			
		}
	}
}
