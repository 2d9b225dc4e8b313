/*
 * Mutable holder for one price bar: its time, open, high, low, close, volume and turnover.
 * ArrayBarSeries copies its fields into its columns on append.
 */
package unnamed;

import java.util.Date;

public class PriceBar2 {
    public Date time;
    public double open;
    public double high;
    public double low;
    public double close;
    public long volume;
    public long turnover;
    
    public PriceBar2() {}
    
    public PriceBar2(Date time, double open, double high, 
    				double low, double close, long volume, long turnover) {
        this.time = time;
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.volume = volume;
        this.turnover = turnover;
    }
    
    /**
     * Turnover is left out of the text. An unset time prints as "null", through
     * StringBuffer.append(Object).
     */
    public final String toString() {
        return new StringBuffer().append("D:").append(this.time)
            .append(" O:").append(this.open)
            .append(" H:").append(this.high)
            .append(" L:").append(this.low)
            .append(" C:").append(this.close)
            .append(" V:").append(this.volume)
            .toString();
    }            
}
