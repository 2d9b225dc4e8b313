/*
 * Holds optional indicator settings: a start and end time, a bar count, scale bounds, a threshold
 * and a multiplier. Each setter turns -1 into an unset marker (Long.MIN_VALUE, Integer.MIN_VALUE
 * or NaN), so getters return that marker rather than -1 for unset values.
 */
package unnamed;

/**
 * Holds indicator parameters; a value of -1 is stored as unset.
 *
 */
public class IndicatorParams implements Cloneable {

	private int size = 22;
	/**
	 * MIN_VALUE for integer fields and NaN for double fields mean the value is unset.
	 */
	private long startTime = Long.MIN_VALUE;
	private int barCount = Integer.MIN_VALUE;
	private double scaleMin = Double.NaN;
	private double scaleMax = Double.NaN;
	private double threshold = Double.NaN;
	private double multiplier = Double.NaN;
	private long endTime = Long.MIN_VALUE;

	public final long getStartTime() { return startTime; }
	public final int getBarCount() { return barCount; }
	public final double getScaleMin() { return scaleMin; }
	public final double getScaleMax() { return scaleMax; }
	public final double getThreshold() { return threshold; }
	public final double getMultiplier() { return multiplier; }
	public final long getEndTime() { return endTime; }
	
	public final Object clone() {
		// All fields are primitives, so Object.clone's field copy gives an independent copy; it
		// returns null if cloning fails.
		try { return super.clone(); } catch (Exception e) { return null; }
	}

	public final void setStartTime(long startTime) {
		if (startTime != -1L)
			this.startTime = startTime;
		else
			this.startTime = Long.MIN_VALUE;
	}

	public final void setBarCount(int barCount) {
		if (barCount != -1)
			this.barCount = barCount;
		else
			this.barCount = Integer.MIN_VALUE;
	}

	/**
	 * The double setters compare against -1.0, so an input of -1.0 is stored as NaN.
	 */
	public final void setScaleMin(double min) {
		if (min != -1)
			this.scaleMin = min;
		else
			this.scaleMin = Double.NaN;
	}

	public final void setScaleMax(double max) {
		if (max != -1)
			this.scaleMax = max;
		else
			this.scaleMax = Double.NaN;
	}

	public final void setThreshold(double limit) {
		if (limit != -1)
			this.threshold = limit;
		else
			this.threshold = Double.NaN;
	}

	public final void setMultiplier(double multi) {
		if (multi != -1)
			this.multiplier = multi;
		else
			this.multiplier = Double.NaN;
	}

	public final void setEndTime(long endTime) {
		if (endTime != -1L)
			this.endTime = endTime;
		else
			this.endTime = Long.MIN_VALUE;
	}
	
}
