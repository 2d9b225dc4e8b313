/*
 * Fixed-length series of timestamps with parallel value columns, values[d][i] holding dimension d
 * at index i. The constructor sizes both arrays and calls trimTo(length - 1). rescale divides
 * every value in the first-to-last window by the scale DateUtil picks from the largest magnitude,
 * recording scaleIndex; computeRange widens the inherited range over points inside a date window.
 */
package unnamed;

import java.util.Date;

public class TimeSeries extends ChartData{

	public long[] dates;
	public double[][] values;
	public int scaleIndex=0;
	public TimeSeries(int length, int dimensions) {
		dates = new long[length];
		values = new double[dimensions][length];
		trimTo(length-1);
	}
	@Override
	public final int getMaxIndex(){
		// Returns the number of value columns, used as an exclusive bound by the loops below.
		return values.length;
	}
	public final long getLong(final int i){
		return dates[i];
	}
	public final void setLong(final int i, final long v){
		dates[i]=v;
	}
	public final double getValue(final int i){
		return values[0][i];
	}
	public final double getDouble(final int i, final int d){
		return values[d][i];
	}
	public final void setDouble(final int i, final double v){
		values[0][i] = v;
	}
	public final void setDoubleAt(final int i, final int d, final double v){
		values[d][i] = v;
	}
	public final void rescale(){
		double max=0;
		for(int i=getFirstIndex(); i<=getLastIndex(); i++) {
			for(int d=0; d<getMaxIndex(); d++) {
				max=Math.max(max, Math.abs(getDouble(i, d)));
			}
		}
		this.scaleIndex = DateUtil.findScaleIndex(max);
		final double scale=DateUtil.scales[scaleIndex];
		for(int i=getFirstIndex(); i<=getLastIndex(); i++) {
			for(int d=0; d<getMaxIndex(); d++) {
				setDoubleAt(i, d, getDouble(i, d)/scale);
			}
		}
	}
	public final void setRange(double min, double max){
		this.range.minValue=min;
		this.range.maxValue=max;
	}
	public final void computeRange(final Date start, final Date end){
		boolean init=true;
		for(int i=getFirstIndex(); i<=getLastIndex(); i++) {
			long ts=getLong(i);
			// Skips points before start and stops at the first after end, relying on ascending
			// dates.
			if(ts<start.getTime())continue;
			if(ts>end.getTime())break;
			if(init){
				this.range.minTime=ts;
				this.range.maxTime=ts;
				init=false;
			}else{
				if(ts<this.range.minTime)this.range.minTime=ts;
				if(ts>this.range.maxTime)this.range.maxTime=ts;
			}
			for(int d=0; d<getMaxIndex(); d++) {
				double v=getDouble(i,d);
				// Double.MIN_VALUE and both Double.MAX_VALUE extremes are kept out of the value
				// range. minValue and maxValue are not reset here, so they only widen from their
				// earlier values.
				if(v==Double.MIN_VALUE || v==-Double.MAX_VALUE || v==Double.MAX_VALUE) continue;
				this.range.minValue=Math.min(this.range.minValue, v);
				this.range.maxValue=Math.max(this.range.maxValue, v);
			}
		}
	}
	public final int indexOfTime(final long ts){
		return super.binarySearch(ts, getFirstIndex(), getLastIndex());
	}
}
