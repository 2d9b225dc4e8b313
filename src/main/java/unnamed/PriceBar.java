/*
 * Mutable record of one bar's date, open, high, low, close, volume and open interest, plus further
 * fields the constructor leaves at their defaults.
 */
package unnamed;

import java.util.Date;

/**
* Container of quote data.
*/
public class PriceBar 
{
	public String symbol;
	public Date date;
	public double open;
	public double high;
	public double low;
	public double close;
	public long volume;
	public long openInterest = -1;
	public double tradeValue;
	public double average;
	public double range;
	public int trades;
	public int count;
	public String note;

	public PriceBar(final Date date, final double open, final double h, final double l, final double c, final long v, final long oi)
	{
		super();
		this.date = date;
		this.open = open;
		this.high = h;
		this.low = l;
		this.close = c;
		this.volume = v;
		this.openInterest = oi;
	}
	public final String toString()
	{
		// One line of the date, open, high, low and close formatted by DateUtil, then raw volume;
		// symbol and open interest are left out.
		return new StringBuffer().append("quote: ").append(this.date).append(" ").append(DateUtil.formatDouble(this.open)).append(" ").append(DateUtil.formatDouble(this.high)).append(" ").append(DateUtil.formatDouble(this.low)).append(" ").append(DateUtil.formatDouble(this.close)).append(" ").append(this.volume).toString();
	}
}
