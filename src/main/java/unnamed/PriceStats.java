/*
 * Running extremes start at the opposite limits, so the first value compared replaces them. The
 * volume and turnover maxima start at 0, so negative values never raise them.
 */
package unnamed;

public final class PriceStats {
    public long minTime = Long.MAX_VALUE;
    public long maxTime = -Long.MAX_VALUE;
    public double minLow = Double.MAX_VALUE;
    public double maxHigh = -Double.MAX_VALUE;
    public long minVolume = Long.MAX_VALUE;
    public long maxVolume = 0;
    public long minTurnover = Long.MAX_VALUE;
    public long maxTurnover = 0;    
    public double total = 0.0;
}
