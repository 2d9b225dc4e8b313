/*
 * Adds access to a whole bar by index on top of PriceReader.
 */
package unnamed;

public interface BarSeries extends PriceReader {
    public PriceBar2 getBar(int index);
}
