/*
 * Holds a range's upper and lower limits and indices, first and last timestamps, a marker index
 * and a forced high or low flag. The String setters parse their input, and every setter stores -1
 * as an unset marker (NaN or MIN_VALUE).
 */
package unnamed;

/**
 * Keeps track of upper and lower range values and indices, timestamps, and
 * whether the high or the low side is forced.
 * A value of -1 is stored as unset.
 */

public class NumericRange extends ToolSettings {

	/**
	 * forceHigh and forceLow each clear the other flag, so at most one of the two is ever set.
	 */
	private boolean forcedHigh = false;
	private boolean forcedLow = false;

	/**
	 * NaN marks an unset limit; MIN_VALUE marks an unset index or timestamp.
	 */
	private double upperLimit = Double.NaN;
	private double lowerLimit = Double.NaN;
	
	private int upperIndex = Integer.MIN_VALUE;
	private int lowerIndex = Integer.MIN_VALUE;

	private long firstTimestamp = Long.MIN_VALUE;
	private long lastTimestamp = Long.MIN_VALUE;
	
	private int markerIndex = Integer.MIN_VALUE;


	public final double getUpperLimit() { return upperLimit; }
	public final int getUpperIndex() { return upperIndex; }
	public final double getLowerLimit() { return lowerLimit; }
	public final int getLowerIndex() { return lowerIndex; }
	public final long getLastTimestamp() { return lastTimestamp; }
	
	public final void forceHigh() {
		forcedHigh = true;
		forcedLow = false;
	}

	public final void forceLow() {
		forcedLow = true;
		forcedHigh = false;
	}

	public final void clearForced() {
		forcedLow = false;
		forcedHigh = false;
	}
	
	public final void setLastTimestamp(String ts) throws NumberFormatException {
		// If parsing throws NumberFormatException, the field keeps its previous value because no
		// assignment happens.
		lastTimestamp = Long.parseLong(ts);
		if (lastTimestamp == -1L)
			lastTimestamp = Long.MIN_VALUE;
	}


	public final void setLastTimestamp(long ts) {
		if (ts != -1L)
			lastTimestamp = ts;
		else
			lastTimestamp = Long.MIN_VALUE;
	}


	public final void setMarkerIndex(String index) throws NumberFormatException {
		markerIndex = Integer.parseInt(index);
		if (markerIndex == -1)
			markerIndex = Integer.MIN_VALUE;
	}


	public final void setFirstTimestamp(String ts) throws NumberFormatException {
		firstTimestamp = Long.parseLong(ts);
		if (firstTimestamp == -1L)
			firstTimestamp = Long.MIN_VALUE;
	}


	public final void setUpperLimit(String limit) throws NumberFormatException {
		// Double.valueOf accepts forms such as "-1.0", which equals -1 and becomes NaN.
		upperLimit = Double.valueOf(limit).doubleValue();
		if (upperLimit == -1)
			upperLimit = Double.NaN;
	}


	public final void setLowerLimit(String limit) throws NumberFormatException {
		lowerLimit = Double.valueOf(limit).doubleValue();
		if (lowerLimit == -1)
			lowerLimit = Double.NaN;
	}


	public final void setUpperIndex(String index) throws NumberFormatException {
		upperIndex = Integer.parseInt(index);
		if (upperIndex == -1)
			upperIndex = Integer.MIN_VALUE;
	}


	public final void setLowerIndex(String index) throws NumberFormatException {
		lowerIndex = Integer.parseInt(index);
		if (lowerIndex == -1)
			lowerIndex = Integer.MIN_VALUE;
	}
	
}
