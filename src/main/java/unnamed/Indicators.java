/*
 * Static numeric helpers for indicators over double arrays indexed by bar. Many windowed helpers
 * take offset as the newest index and a period, then walk backward over min(offset + 1, period)
 * values, so near index 0 the window shrinks instead of reading below the array. Several skip zero
 * or non-positive values as missing data, and some return 0, null or a Double extreme when no
 * result can be computed.
 */
package unnamed;

public class Indicators 
{
	public static final LinearFit fitLine(double[] prices)
	{
		// Fits over the whole array: offset is the last index and period the length.
		return fitLine(prices, prices.length - 1, prices.length);
	}
	/**
	 * Least-squares line of price against array index, skipping zero prices, so intercept is the
	 * fitted value at index 0. Returns null when the denominator is 0, e.g. with a single valid
	 * price validCount * sumX2 equals sumX squared.
	 */
	public static final LinearFit fitLine(double[] prices, int offset, int period)
	{
		int count = Math.min(offset + 1, period);
		double sumY = 0;
		double sumX2 = 0;
		double sumX = 0;
		double sumXY = 0;
		int validCount = 0;
		for(int k=0; k<count; k++)
		{
			double x = offset - k;
			double y = prices[offset - k];
			if(y != 0)
			{
				validCount ++;
				sumX += x;
				sumY += y;
				sumXY += x * y;
				sumX2 += x * x;
			}
		}
		double sl = validCount * sumX2 - sumX * sumX;
		if(sl == 0) return null;
		
		LinearFit line = new LinearFit();
		line.slope = (validCount * sumXY - sumX * sumY) / sl;
		line.intercept = (sumY - line.slope * sumX) / validCount;
		return line;
	}
	/**
	 * E.g. offset 1 with period 5 averages only indices 0 and 1. A non-positive period or negative
	 * offset gives 0.
	 */
	public static final double simpleMovingAverage(double[] series, int offset, int period)
	{
		if(period <= 0 || offset < 0) return 0;
		
		int count = Math.min(offset + 1, period);
		double sum = 0;
		for(int k=0; k<count; k++)
		{
			sum += series[offset - k];
		}
		return sum / count;
	}
	/**
	 * Rolling update: from the average of the previous period values it drops series[offset -
	 * period] and adds series[offset]; e.g. period 3, old 2, dropping 1 and adding 4 gives (6 - 1
	 * + 4) / 3 = 3. Double.MIN_VALUE as old, or a window not yet full, recomputes from scratch.
	 */
	public static final double updateMovingAverage(double[] series, double old, int offset, int period)
	{
		if(old == Double.MIN_VALUE) return simpleMovingAverage(series, offset, period);
		if(period <= 0 || offset < 0) return 0;
		if(offset < period)
		{
			return simpleMovingAverage(series, offset, period);
		}
		return (old * period - series[offset - period] + series[offset]) / period;
	}
	/**
	 * One exponential smoothing step with weight 2 / (period + 1); e.g. period 9 weights the new
	 * value 0.2 and old 0.8. A non-positive period acts as 1, returning value unchanged.
	 */
	public static final double emaStep(double value, double old, int period)
	{
		if(period <= 0) period = 1;
		double weight = 2.0 / (period + 1.0);
		return weight * value + (1 - weight) * old;
	}
	/**
	 * Folds the count-th value into an average of count - 1 values; e.g. avg 4, value 7, count 3
	 * gives 5.
	 */
	public static final double runningAverage(double value, double avg, int count)
	{
		return (avg * (count - 1) + value) / count;
	}
	/**
	 * Weights the newest value by period, the next by period - 1 and so on, stopping before index
	 * 0 is passed; e.g. period 3 over 1, 2, 3 gives (9 + 4 + 1) / 6.
	 */
	public static final double linearWeightedAverage(double[] prices, int offset, int period)
	{
		double sum = 0;
		int total = 0;
		for(int k=0; k<period; k++)
		{
			try
			{
				if(k > offset)
				{
					break;
				}
				sum += prices[offset - k] * (period - k);
				total += (period - k);
			}
			catch(Exception e)
			{
				break;
			}
		}
		return sum / total;
	}
	/**
	 * Unlike the shrinking helpers this always reads exactly period values, so offset must be at
	 * least period - 1.
	 */
	public static final double meanAbsDeviation(double[] prices, double avg, int offset, int period)
	{
		double sum = 0;
		for(int k=(offset - period) + 1; k<offset + 1; k++)
		{
			sum += Math.abs(prices[k] - avg);
		}
		return sum / period;
	}
	public static final double sum(double[] series, int offset, int period)
	{
		int count = Math.min(offset + 1, period);
		double sum = 0;
		for(int k=0; k<count; k++)
		{
			sum += series[offset - k];
		}
		return sum;
	}
	/**
	 * With no positive value in the window the result stays Double.MAX_VALUE.
	 */
	public static final double minPositive(double[] series, int offset, int period)
	{
		int count = Math.min(offset + 1, period);
		double min = Double.MAX_VALUE;
		for(int k=0; k<count; k++)
		{
			if(series[offset - k] > 0)
			{
				min = Math.min(min, series[offset - k]);
			}
		}
		return min;
	}
	/**
	 * With no positive value in the window the result stays -Double.MAX_VALUE.
	 */
	public static final double maxPositive(double[] series, int offset, int period)
	{
		int count = Math.min(offset + 1, period);
		double max = -Double.MAX_VALUE;
		for(int k=0; k<count; k++)
		{
			if(series[offset - k] > 0)
			{
				max = Math.max(max, series[offset - k]);
			}
		}
		return max;
	}
	/**
	 * One pass gives the positive minimum of series0 in result[0] and the positive maximum of
	 * series1 in result[1], so result needs two slots.
	 */
	public static final void positiveMinMax(double[] series0, double[] series1, int offset, int period, double[] result)
	{
		int count = Math.min(offset + 1, period);
		double max = -Double.MAX_VALUE;
		double min = Double.MAX_VALUE;
		for(int k=0; k<count; k++)
		{
			double v0 = series0[offset - k];
			double v1 = series1[offset - k];
			if(v0 > 0 && v0 < min)
			{
				min = v0;
			}
			if(v1 > 0 && v1 > max)
			{
				max = v1;
			}
		}
		result[0] = min;
		result[1] = max;
	}
	/**
	 * Population deviation: divides by the number of values taken (period, fewer at the start),
	 * not by that number - 1.
	 */
	public static final double standardDeviation(double[] series, int offset, int period)
	{
		return Math.sqrt(sumSquaredDeviations(series, offset, period) / Math.min(offset + 1, period));
	}
	/**
	 * The mean is taken over the same shrunken window, since count is passed as its period.
	 */
	public static final double sumSquaredDeviations(double[] series, int offset, int period)
	{
		int count = Math.min(offset + 1, period);
		double sum = 0;
		double ave = simpleMovingAverage(series, offset, count);
		for(int k=0; k<count; k++)
		{
			double v = series[offset - k];
			sum += (v - ave) * (v - ave);
		}
		return sum;
	}
	public static final double standardError(double[] prices)
	{
		return standardError(prices, prices.length - 1, prices.length);
	}
	/**
	 * Standard error of estimate of the least-squares line over the window: residual sum of
	 * squares over count - 2, from running sums. A single point makes dm 0 and returns 0.
	 */
	public static final double standardError(double[] prices, int offset, int count)
	{
		count = Math.min(offset + 1, count);
		double sumX = 0;
	    double sumX2 = 0;
	    double sumY = 0;
	    double sumY2 = 0;
	    double sumXY = 0;
	    for(int k=0; k<count; k++)
	    {
	    	double x = offset - k;
	    	double y = prices[offset - k];
	    	sumX += x;
	    	sumX2 += x * x;
	    	sumY += y;
	    	sumY2 += y * y;
	    	sumXY += x * y;
	    }
	    double dm = count * sumX2 - sumX * sumX;
	    if(dm == 0) return 0;
	    double num = count * sumXY - sumX * sumY;
	    return Math.sqrt((count * sumY2 - sumY * sumY - num * num / dm) / (count * (count - 2)));
	}
	/**
	 * Correlation of the two arrays using only indices where both values are positive; 0 when
	 * either side has no variance.
	 */
	public static final double correlation(double[] prices1, double[] prices2, int offset, int count)
	{
		count = Math.min(offset + 1, count);
		double sumY1 = 0;
	    double sumY12 = 0;
	    double sumY2 = 0;
	    double sumY22 = 0;
	    double sumY1Y2 = 0;
	    int validCount = 0;
	    for(int k=0; k<count; k++)
	    {
	    	double y1 = prices1[offset - k];
	    	double y2 = prices2[offset - k];
	    	if(y1 > 0 && y2 > 0)
	    	{
	    		sumY1 += y1;
	    		sumY12 += y1 * y1;
	    		sumY2 += y2;
	    		sumY22 += y2 * y2;
	    		sumY1Y2 += y1 * y2;
	    		validCount ++;
	    	}
	    }
	    double temp = (validCount * sumY12 - sumY1 * sumY1) * (validCount * sumY22 - sumY2 * sumY2);
	    if(temp <= 0) return 0;
	    return (validCount * sumY1Y2 - sumY1 * sumY2) / Math.sqrt(temp);
	}
	/**
	 * Squared correlation between index and value over positive values only; 0 when either
	 * variance is zero.
	 */
	public static final double rSquared(double[] series, int offset, int period)
	{
		int count = Math.min(offset + 1, period);
		double sumX = 0;
		double sumX2 = 0;
		double sumY = 0;
		double sumY2 = 0;
		double sumXY = 0;
		int validCount = 0;
	    for(int k=0; k<count; k++)
	    {
	    	double x = offset - k;
	    	double v = series[offset - k];
	    	if(v > 0)
	    	{
	    		sumX += x;
	    		sumX2 += x * x;
	    		sumY += v;
	    		sumY2 += v * v;
	    		sumXY += x * v;
	    		validCount ++;
	    	}
	    }
	    double sl = (sumX2 - sumX * sumX / validCount) * (sumY2 - sumY * sumY / validCount);
	    if(sl == 0) return 0;
	    double num = sumXY - sumX * sumY / validCount;
	    return num * num / sl;
	}
	/**
	 * Splits each bar-to-bar change into a gain mp or loss mn, then from index period on gives 100
	 * * (gains - losses) / (gains + losses) over the last period bars; e.g. gains 6, losses 2
	 * gives 50. Earlier indices stay 0 and a flat window yields Double.MIN_VALUE.
	 */
	public static final double[] momentumOscillator(double[] prices, int period)
	{
		int count = prices.length;
		double[] mp = new double[count];
		double[] mn = new double[count];
		for(int i=1; i<count; i++)
		{
			double tp = prices[i];
			double lp = prices[i - 1];
			if(tp > lp)
			{
				mp[i] = tp - lp;
			}
			if(lp > tp)
			{
				mn[i] = lp - tp;
			}
		}
		double[] osc = new double[count];
		for(int i=period; i<count; i++)
		{
			double p = sum(mp, i, period);
			double n = sum(mn, i, period);
			if(p + n == 0)
			{
				osc[i] = Double.MIN_VALUE;
				continue;
			}
			osc[i] = (p - n) / (p + n) * 100.0;
		}
		return osc;
	}
	/**
	 * Adds i * slope to the price i bars back, lifting each onto the fitted line's level at
	 * offset, then returns the minimum or maximum; 0 if no line fits. Needs offset at least period
	 * - 1.
	 */
	public static final double trendExtreme(double[] prices, int offset, int period, boolean ymin)
	{
		LinearFit line = Indicators.fitLine(prices, offset, period);
		if(line != null)
		{
			double sext = ymin ? Double.MAX_VALUE : -Double.MAX_VALUE;
			for(int i=0; i<period; i++)
			{
				sext = ymin ? Math.min(sext, prices[offset - i] + i * line.slope) : Math.max(sext, prices[offset - i] + i * line.slope);
			}
			return sext;
		}
		else
		{
			return 0;
		}
	}
	/**
	 * Counts only indices inside 0..size-1, so a window past either end averages what remains; 0
	 * when none remain.
	 */
	public static final double averageWithin(double[] prices, int size, int offset, int period)
	{
		if(period <= 0 || offset < 0) return 0;
		double avg = 0;
		int count = 0;
		for(int k=0; k<period; k++)
		{
			if(offset - k >= 0 && offset - k < size)
			{
				avg += prices[offset - k];
				count ++;
			}
		}
		if(count == 0) return 0;
		return avg / count;
	}
	/**
	 * Integer division truncates, e.g. a sum of 7 over 2 values gives 3.
	 */
	public static final long simpleMovingAverage(long[] series, int offset, int period)
	{
		if(period <= 0 || offset < 0) return 0;
		
		int count = Math.min(offset + 1, period);
		long sum = 0;
		for(int k=0; k<count; k++)
		{
			sum += series[offset - k];
		}
		return sum / count;
	}
	/**
	 * E.g. 50 at offset - period and 55 at offset gives 10; a zero base gives 0. Needs offset at
	 * least period.
	 */
	public static final double percentChange(double[] prices, int offset, int period)
	{
		double bp = prices[offset - period];
		return bp != 0 ? 100.0 * ((prices[offset] - bp) / bp) : 0;
	}
	/**
	 * Seeds with prices[offset] and applies emaStep forward; indices before offset stay 0. Note
	 * period comes before offset here.
	 */
	public static final double[] exponentialSmooth(double[] prices, int period, int offset)
	{
		int count = prices.length;
		double[] smoothed = new double[count];
		double old = 0;
		for(int i=offset; i<count; i++)
		{
			smoothed[i] = old = (i == offset ? prices[i] : emaStep(prices[i], old, period));
		}
		return smoothed;
	}
	public static final double select(boolean filter, double value, double alternate)
	{
		return filter ? value : alternate;
	}
}
