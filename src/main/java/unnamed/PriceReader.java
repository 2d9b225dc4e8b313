/*
 * Declares row-indexed reads of a long value and of doubles at an index, plus a date-to-row
 * lookup.
 */
package unnamed;

public interface PriceReader {

	public abstract long getLong(int currRow);

	public abstract double getDouble(int currRow, int pIndex);

	public abstract int indexOfDate(java.util.Date date);

}
