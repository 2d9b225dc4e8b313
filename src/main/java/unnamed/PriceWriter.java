package unnamed;

/**
 * PriceWriter - Interface providing access to price data.
 * 
 */

public interface PriceWriter extends PriceReader {

	/**
	 * The write side of PriceReader; rows use the same currRow index.
	 */
	public abstract void setLong(int currRow, long value);

	public abstract void setDouble(int currRow, double value);

	/**
	 * pIndex picks a value within the row, as getDouble does.
	 */
	public abstract void setDoubleAt(int currRow, int pIndex, double value);

} // end interface PriceWriter
