/*
 * Draws a channel: a trend line plus a parallel line shifted to pass through a third height point.
 * Points come either from the public constructor or from a stored comma-separated entry, and
 * updatePoint fills in the end point and then the height point while the user places them. draw
 * converts the points to pixels, measures the vertical offset of the height point from the trend
 * line, stores the resulting price height for getDescription and draws both lines. toString writes
 * the fields back in the order the parsing constructor reads them.
 */
package unnamed;

import java.awt.Graphics;
import java.text.DecimalFormat;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * A channel: a trend line and a parallel line offset by a height point.
 * 
 */
public class Channel extends AnchoredShape {
	
	/**
	 * Up to two decimals, with a separate negative pattern so negative values keep their minus
	 * sign.
	 */
	public static final DecimalFormat percentFormat = new DecimalFormat("0.##;-0.##");

	PriceRange line;

	ChartPoint secondaryPoint; // point that sets the channel's height
	
	double height; // last computed channel height
	
	/**
	 * Builds a channel tool from its two line points and its height point.
	 */
	public Channel(String label, int style, ChartPoint startPoint, ChartPoint endPoint, ChartPoint heightPoint, boolean extendToInfinity, ChartRenderer renderer) {
		
		super("Channel", 5, label, style, extendToInfinity, renderer);
		
		line = new PriceRange(startPoint, endPoint);
		secondaryPoint = heightPoint;
	}
	
	/**
	 * Reads, in order, the trend line, one skipped token, the height point and an optional label;
	 * this matches the layout written by toString.
	 */
	Channel(int style, boolean extendToInfinity, String entry, TimeZone timeZone, ChartRenderer renderer) {
	
		super("Channel", 5, style, extendToInfinity, renderer);
		
		StringTokenizer line = new StringTokenizer(entry, ",");
		
		this.line = PriceRange.parse(line, timeZone);

		// Skips the flags field that toString writes between the line and the height point; style
		// arrives as a parameter instead.
		line.nextToken();
		
		secondaryPoint = ChartPoint.parse(line, timeZone);
		
		if (line.hasMoreTokens()) // label
			parseLabel(line.nextToken());
	}

	/**
	 * While incomplete, sets the line's end point first, then the height point.
	 */
	public final void updatePoint(ChartPoint point) {
		// Once all three points are set, further updates are ignored.
		if (!isComplete()) {
			if (line.getEnd() == null)
				line.setEnd(point);
			else
				secondaryPoint = point;
		}
	}

	public final ChartPoint getAnchor() {
		if (secondaryPoint == null)
			return line.getEnd();
		else
			return secondaryPoint;
	}
	
	public final String getDescription() {
		return this.getName() + "\n" + line.describeRange(view, this.isFilled()) + "\n" + "Height: " + view.formatPriceLabel(height);
	}
	
	public final void onUpdate() { }
	
	/**
	 * The channel is complete only when the start point, the end point and the height point are
	 * all set.
	 */
	public final boolean isComplete() { return line.getStart() != null && line.getEnd() != null && secondaryPoint != null; }

	public final void draw(Graphics graphics, int flags, Vector hits) {
		
		int coord[] = this.computeLinePixels(this.view, line.getStart(), line.getEnd(), filled);
		
		if (coord == null)  // off screen
			return;

		int startX = coord[0];
		int startY = coord[1];
		int endX = coord[2];
		int endY = coord[3];
		
		// This also guards the division by (endX - startX) in the offset computation below.
		if (startX == endX)  // nothing to draw for a zero-width line
			return;

		boolean isSelected = (flags & 1) != 0;
		
		if (secondaryPoint == null) { // height point not set yet

			this.setSubtitle(line.describeChange());
			
			// draw one "heightless" line.
			getRenderer().drawLine(graphics, startX, startY, endX, endY, isSelected, null, this, hits);

		} else {

			// The height point's pixel position is taken by pairing it with the line start; if
			// that pairing gives no coordinates, it is paired with the line end instead.
			int sec2[] = computeLinePixels(this.view, secondaryPoint, line.getStart(), false);

			if (sec2 == null)
				sec2 = computeLinePixels(this.view, secondaryPoint, line.getEnd(), false);
			
			if (sec2 != null) {
				
				int x2 = sec2[0], y2 = sec2[1];
				
				// dy is the pixel distance from the height point to the trend line at the same x,
				// found by linear interpolation with integer division. For example, start (0,100),
				// end (100,50) and height point (50,40): the line's y at x=50 is 75, so dy = -35.
				int dy = y2 - (startY + (x2 - startX) * (endY - startY)/(endX - startX));

				double height = secondaryPoint.getPrice();
				// The price at y2 - dy is the price on the trend line below or above the height
				// point.
				double base = view.priceAt(y2 - dy);
				
				this.height = Math.abs(height - base);

				// The signed difference is shown both in price units and as a percentage of the
				// trend-line price.
				this.setSubtitle("Height,$=" + view.formatPriceLabel(height - base) +" Height," + "%=" + Channel.percentFormat.format((height - base) * 100.0 / base));
				
				if ((flags & 2) != 0)
					getRenderer().drawDottedLine(graphics, x2, y2, x2, y2 - dy, null, this, hits);
				
				// When the height point lies outside the line's x span, both lines are stretched
				// to reach its x; (x2, y2 - dy) is the point on the trend line at that x.
				if (x2 < startX) {
					getRenderer().drawLine(graphics, x2, y2 - dy, endX, endY, isSelected, null, this, hits);
					getRenderer().drawLine(graphics, x2, y2, endX, endY + dy, isSelected, null, this, hits);
				} else if (x2 > endX) {
					getRenderer().drawLine(graphics, startX, startY, x2, y2 - dy, isSelected, null, this, hits);
					getRenderer().drawLine(graphics, startX, startY + dy, x2, y2, isSelected, null, this, hits);
				} else {
					getRenderer().drawLine(graphics, startX, startY, endX, endY, isSelected, null, this, hits);
					getRenderer().drawLine(graphics, startX, startY + dy, endX, endY + dy, isSelected, null, this, hits);
				}

			}
		}
	}

	public final String toString() {
		
		return line.toString() + "," + encodeFlags() + "," +
			secondaryPoint.toString() + "," +
			encodeLabel();
	}
}
