/*
 * Abstract series of chart values that are read and written by index and field. It combines the
 * TimeSeries2 indexing with PriceWriter, and leaves scaling to the range in setRange and to
 * rescale for subclasses.
 */
package unnamed;

public abstract class ChartData extends TimeSeries2 implements PriceWriter {
    public abstract double getValue(int index);
    
    public abstract double getDouble(int index, int field);
    
    public abstract void rescale();    
    
    public abstract void setRange(double min, double max);    
    
    public abstract void setDoubleAt(int index, int field, double value);

    public abstract void setDouble(int index, double value);
    public abstract void setLong(int index, long value);
}
