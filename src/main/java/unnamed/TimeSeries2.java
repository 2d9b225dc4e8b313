/*
 * Base for series addressed by index, with a live window from firstIndex to lastIndex whose size
 * is held in count. Subclasses supply the time (getLong) and field (getDouble) of each index, and
 * the binary search here runs over getLong. It also carries the symbol, market, stats, range and a
 * name-to-object attribute table.
 */
package unnamed;

import java.util.Date;
import java.util.Hashtable;

public abstract class TimeSeries2 implements PriceReader {
    public String market = "US";
    protected String symbol = "$INDU";
    public PriceStats stats = new PriceStats();
    /** Value and time span of the bars, as computed by TimeSeries.computeRange. */
    public SpanRange range = new SpanRange();
    protected Hashtable attributes;
    
    /**
     * Invariant: count equals lastIndex - firstIndex + 1, and an empty window has lastIndex equal
     * to firstIndex - 1.
     */
    private int firstIndex = 0;
    private int lastIndex = -1;
    private int count = 0;
    
    /**
     * Starts at -Double.MAX_VALUE, and nothing in this class updates it.
     */
    protected double maxPrice = -Double.MAX_VALUE;
    
    public TimeSeries2() {              
        attributes = new Hashtable();                         
    }
      
    public final int getCount() {
        return count;
    }
    
    public final int getFirstIndex() {
        return firstIndex;            
    }
    
    public final int getLastIndex() {
        return lastIndex;            
    }
    
    /**
     * Resets only the window, so stored data and stats stay as they were.
     */
    public final void clear() {
        firstIndex = 0;
        lastIndex = -1;
        count = 0;        
    }
    
    /**
     * An index past lastIndex empties the window. Otherwise firstIndex moves to the index, which
     * may also lie before the current firstIndex. For example, with window 0..9, trimFrom(3) gives
     * 3..9 and count 7, and trimFrom(12) gives last -1 and count 0.
     */
    public final void trimFrom(int index) {
        if (lastIndex < index) {
            lastIndex = firstIndex - 1;
        } else {
            firstIndex = index;
        }
        count = lastIndex - firstIndex + 1;
    }
    
    /**
     * An index below firstIndex empties the window. Otherwise lastIndex becomes the index, and it
     * may move past the old end, which is how allocate grows the window. For example, with window
     * 0..4, trimTo(5) gives count 6.
     */
    public final void trimTo(int index) {
        if (index < firstIndex) {
            lastIndex = firstIndex - 1;
        } else {
            lastIndex = index; 
        }
        count = lastIndex - firstIndex + 1;
    }
    
    public final String getSymbol() {
        return symbol;
    }
    
    public abstract int getMaxIndex();               
    
    // Attributes Management API -- Begin --
    public final Object getAttribute(String name) {
        // Hashtable throws NullPointerException on a null name, and put also throws on a null
        // value.
        return attributes.get(name);
    }
    
    public final void setAttribute(String name, Object value) {
        this.attributes.put(name, value);
    }
    // Attributes Management API -- End --
            
    // Indexing Services API -- Begin --
    public final int indexOfDate(Date time) {
        return indexOfTime(time.getTime());
    }
            
    /**
     * Not final, so subclasses may replace how a time maps to an index. By default it searches the
     * live window.
     */
    public int indexOfTime(long time) {
        return binarySearch(time, getFirstIndex(), getLastIndex());
    }
    
    /**
     * Returns -1 for an empty range, for a target outside the times at first and last, and when no
     * index holds exactly this time. Otherwise it returns the matching index. getLong must ascend
     * across first..last.
     */
    public final int binarySearch(long searchFor, int first, int last) {            
        if (first > last) return -1;                      
                         
        if (searchFor < getLong(first)) return -1;
        if (searchFor > getLong(last)) return -1;
        
        int middle;
        while (first <= last) {                
            middle = (first + last) / 2; 
            long found =  getLong(middle);                            
            if (found == searchFor) {            
                return middle;                
            } 
            if (found < searchFor) {                
                first = middle + 1;   
            } 
            if (found > searchFor) {
                last = middle - 1;                
            }                
        }
        return -1;            
    }
    // Indexing Services API -- End --
    
    public abstract long getLong(int index);
    
    
    public abstract double getDouble(int index, int field);
}
