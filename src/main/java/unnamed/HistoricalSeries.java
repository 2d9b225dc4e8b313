/*
 * A bar series carrying a label, session times, display flags and linked series, on top of
 * ArrayBarSeries's parallel times, opens, highs, lows, closes, volumes and turnovers arrays.
 * getBar packs one index of those arrays into a PriceBar2. extendFromComparison uses getBar on
 * both series to build a new series: up to offset earlier bars from comparisonSeries, then this
 * series' own bars.
 */
package unnamed;

import java.util.Date;

public class HistoricalSeries extends ArrayBarSeries {

	public String label;
	/**
	 * 34200000 ms equals 9.5 hours and 57600000 ms equals 16 hours.
	 */
	public int sessionStartMillis = 34200000;
	public int sessionEndMillis = 57600000;
	public int exchangeId = -1;
	public boolean enabled = true;
	public HistoricalSeries source = null;
	public boolean visible = true;
	public HistoricalSeries heatIndex = null;
	public boolean dirty = false;
	public String lastPriceText = null;
	public String changeText = null;
	/**
	 * The percent change of the last price, shown after lastPriceText and changeText.
	 */
	public String percentChangeText = null;
	public String tickSymbol = null;
	public HistoricalSeries comparisonSeries = null;
	public int precision = 2;

	public HistoricalSeries(final String symbol, final String label) {
		super(symbol);
		this.label = label;
	}
	public final int getMaxIndex(){
		return 4;
	}
	/*
	* Returns the bar corresponding to the indicated index, adjusting for out of range indices.
	*/
	public final PriceBar2 getBar(int index){
		try {
			if (this.times != null) {
				if (index < this.getFirstIndex() || index > this.getLastIndex()) {
					// An index outside the first-to-last window reads the first bar instead; e.g.
					// with bars at 0..9, getBar(12) returns bar 0.
					index = this.getFirstIndex();
				}
				return new PriceBar2(
					new Date(this.times[index]),
					this.opens[index],
					this.highs[index],
					this.lows[index],
					this.closes[index],
					this.volumes[index],
					this.turnovers[index]);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.error(new StringBuffer().append("QD.01: ").append(index).append(" ").append(this.symbol).toString(), e);
		} catch (Exception e) {
			Log.error(new StringBuffer().append("QD.02: ").append(index).append(" ").append(this.symbol).append(" ").append(this.getCount()).toString(), e);
		}
		// Reached when times is null or reading the arrays threw: a bar dated now with zero prices
		// and volumes.
		return new PriceBar2(new Date(), 0.0, 0.0, 0.0, 0.0, 0L, 0L);
	}
	public final ArrayBarSeries extendFromComparison(final int offset){
		// Without a comparison series, or with offset 0, this series itself is returned, not a
		// copy.
		if (this.comparisonSeries == null) {
			return this;
		}
		if (offset == 0) {
			return this;
		}
		final HistoricalSeries extended = new HistoricalSeries(this.symbol, this.label);
		extended.trimFrom(this.getFirstIndex());
		int comparisonStart = -1;
		final long startTime = this.times[getFirstIndex()];
		// Finds the first comparison bar timed at or after this series' first bar, relying on
		// times that ascend.
		for (int i = this.comparisonSeries.getFirstIndex(); i <= this.comparisonSeries.getLastIndex(); i++) {
			final long t = this.comparisonSeries.times[i];
			if (t >= startTime) {
				comparisonStart = i;
				break;
			}
		}
		if (comparisonStart == -1) {
			return this;
		}
		// Starts offset bars before the match but no earlier than the comparison's first index;
		// e.g. match 50 with offset 20 gives 30, and match 5 with first index 0 gives 0. A
		// negative offset puts from past the match, so nothing is prepended and Math.max keeps the
		// extra capacity at zero.
		final int from = Math.max(this.comparisonSeries.getFirstIndex(), comparisonStart - offset);
		extended.ensureCapacity(Math.max(0, comparisonStart - from) + this.getCount());
		for (int i = from; i < comparisonStart; i++) {
			extended.append(this.comparisonSeries.getBar(i));
		}
		for (int i = 0; i < this.getCount(); i++) {
			extended.append(this.getBar(this.getFirstIndex() + i));
		}
		return extended;
	}
	public final String toString()
	{
		PriceBar2 lastBar = this.getLastBar();
		return new StringBuffer().append("id=").append(super.id).append(" ").append(this.symbol).append(" ").append(this.getCount()).append(" days")
		.append(" D=[").append(DateUtil.formatDate(new Date(this.range.minTime))).append(" , ").append(DateUtil.formatDate(new Date(this.range.maxTime))).append("]")
		.append(" Y=[").append(DateUtil.formatDouble(this.range.minValue)).append(" , ").append(DateUtil.formatDouble(this.range.maxValue)).append("]")
		.append(" LD=[").append(lastBar != null ? lastBar.toString() : "null").append("]")
		.toString();
	}
}
