/*
 * Stores price bars column by column in parallel arrays that share one slot index, while the
 * inherited TimeSeries2 bookkeeping tracks the live range (first index, last index, count). append
 * asks allocate for the next slot, which grows every array through ensureCapacity and moves the
 * last index with trimTo, and then writes each field of the bar into that slot. Lookups by time
 * binary-search the times array, so times must ascend across the live range. Corporate actions are
 * kept in a table keyed by their time, and computeStats folds the live range into the inherited
 * stats object.
 */
package unnamed;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public abstract class ArrayBarSeries extends TimeSeries2 implements BarSeries {
	/**
	 * Starts at -1, and nothing in this class reads or changes it.
	 */
	public int id = -1;
	
    public long[] times;
    public double[] opens;
    public double[] highs;
    public double[] lows;
    public double[] closes;
    public long[] volumes;
    public long[] turnovers;
        
    /**
     * Filled by addAction, which keys each action by its time.
     */
    protected LongKeyHashtable actions = null;
    
    public Vector extras;
    
    public ArrayBarSeries(String symbol) {
       super.symbol = symbol;
       actions = new LongKeyHashtable();       
       extras = new Vector();
    }
    
    /**
     * Field codes are 0 open, 1 high, 2 low, 3 close, 4 volume, 5 turnover, and the volume and
     * turnover longs widen to double. The index is checked against 0..getCount()-1 rather than
     * against the first and last indices. A bad index or an unknown field code gives 0.0.
     */
    public final double getDouble(int index, int field) {
        if (!isValidIndex(index)) {
            return 0.0;
        }
        switch (field) {
            case 0: return opens[index];
            case 1: return highs[index];
            case 2: return lows[index];
            case 3: return closes[index];
            case 4: return volumes[index];
            case 5: return turnovers[index];
        }
        return 0.0;
    }
    
    /**
     * Returns the bar time for a valid index, or 0L when the index is outside 0..getCount()-1.
     */
    public final long getLong(int index) {
        if (!isValidIndex(index)) {
            return 0L;
        }
        return times[index];        
    }    
    
    /**
     * Like the other getLast methods, this reads slot getCount()-1 and returns 0 on an empty
     * series.
     */
    public final long getLastTime() {
        if (getCount() > 0) {
            return times[getCount() - 1];
        } else {
            return 0;
        }
    }    
    
    public final double getLastOpen() {
        if (getCount() > 0) {
            return opens[getCount() - 1];
        } else {
            return 0;
        }
    }
    
    public final double getLastHigh() {
        if (getCount() > 0) {
            return highs[getCount() - 1];
        } else {
            return 0;
        }
    }    
    
    public final double getLastLow() {
        if (getCount() > 0) {
            return lows[getCount() - 1];
        } else {
            return 0;
        }
    }    
    
    public final double getLastClose() {
        if (getCount() > 0) {
            return closes[getCount() - 1];
        } else {
            return 0;
        }
    }
    
    public final long getLastVolume() {
        if (getCount() > 0) {
            return volumes[getCount() - 1];
        } else {
            return 0;
        }
    } 

    public abstract int getMaxIndex();
        
    public abstract PriceBar2 getBar(int index);

    /**
     * bar.time must be non-null, because its getTime is called. The bar's fields are copied into
     * the new slot, and the PriceBar2 object itself is not kept.
     */
    public final void append(PriceBar2 bar) {
        int slot = allocate();
        setTime(slot, bar.time.getTime());
        setOpen(slot, bar.open);
        setHigh(slot, bar.high);
        setLow(slot, bar.low);
        setClose(slot, bar.close);
        setVolume(slot, bar.volume);
        setTurnover(slot, bar.turnover);
    }
    
    /**
     * The new slot is one past the last index. When the arrays are null or too short, they grow to
     * hold slot+1 entries, plus the 50 spare entries added by the grow helpers. trimTo(slot) then
     * makes the slot the last index, which raises count. For example, an empty series has first 0
     * and last -1, so it gets slot 0, arrays of length 51 and count 1.
     */
    public final int allocate() {
        int slot = getLastIndex() + 1;        
        if ((times == null) || (slot >= times.length)) {
            ensureCapacity(slot + 1);
        }
        trimTo(slot);
        return slot;
    }
    
    /**
     * The setters write straight into the arrays without range checks, so the index must be below
     * the array capacity, which allocate ensures for its slot.
     */
    public final void setTime(int index, long time) {
        times[index] = time;
    }

    public final void setOpen(int index, double open) {
        opens[index] = open;
    }

    public final void setHigh(int index, double high) {
        this.highs[index] = high;
    }

    public final void setLow(int index, double low) {
        lows[index] = low;
    }

    public final void setClose(int index, double close) {
        closes[index] = close;
    }

    public final void setVolume(int index, long volume) {
        volumes[index] = volume;
    }

    public final void setTurnover(int index, long value) {
        turnovers[index] = value;
    }
    
    public final PriceBar2 barAt(Date time) {
        return findBarExact(time.getTime());
    }
    
    /**
     * Returns null on an empty series, on a time outside the first..last span, or when no bar has
     * exactly this time. The halving search relies on ascending times.
     */
    public final PriceBar2 findBarExact(long time) {        
        if (getCount() == 0) {                    
            return null;
        }
        if (time < times[getFirstIndex()]) return null;
        if (time > times[getLastIndex()]) return null;
        
        int first = getFirstIndex();
        int last = getLastIndex();
        
        int middle;
        while (first <= last) {                
            middle = (first + last) / 2; 
            long found =  times[middle];                            
            if (found == time) {            
                return getBar(middle);                
            } 
            if (found < time) {                
                first = middle + 1;   
            } 
            if (found > time) {
                last = middle - 1;                
            }                
        }
        return null;            
    }
    
    /**
     * A time before the span gives getBar(0), which is index 0 rather than getFirstIndex(). A time
     * after the span gives the last bar. A time inside the span with no exact match gives the next
     * later bar.
     */
    public final PriceBar2 findNearestBar(long time) {        
        if (getCount() == 0) {                    
            return null;
        }
        if (time < times[getFirstIndex()]) return getBar(0);
        if (time > times[getLastIndex()]) return getBar(getLastIndex());
        
        int first = getFirstIndex();
        int last = getLastIndex();
        
        int middle;
        while (first <= last) {                
            middle = (first + last) / 2; 
            long found =  times[middle];                            
            if (found == time) {            
                return getBar(middle);                
            } 
            if (found < time) {                
                first = middle + 1;   
            } 
            if (found > time) {
                last = middle - 1;                
            }                
        }
        // When the loop ends, first is the smallest index whose time exceeds the target. For
        // example, with times 10, 20, 30 and target 25, the middle at index 1 holds 20, so first
        // becomes 2. The middle at index 2 then holds 30, so last becomes 1, and the loop returns
        // the bar at 30.
        return getBar(first);                        
    }
    
    public final PriceBar2 getFirstBar() {
        return getBar(getFirstIndex());
    }

    public final PriceBar2 getLastBar() {
        return getBar(getLastIndex());
    }
                
    /**
     * Only widens the bounds already held in stats and never resets them, so earlier extremes
     * survive repeated calls or removed bars. A fresh PriceStats starts at the opposite limits, so
     * the first bar sets every bound.
     */
    public final void computeStats() {
        int first = this.getFirstIndex();
        int last = this.getLastIndex();
        
        for (int i=first; i<=last; i++) {
            long t = getLong(i);
            if (t < stats.minTime) stats.minTime = t;
            if (t > stats.maxTime) stats.maxTime = t;            

            if (lows[i] < stats.minLow) stats.minLow = lows[i];
            if (highs[i] > stats.maxHigh) stats.maxHigh = highs[i];
            if (volumes[i] < stats.minVolume) stats.minVolume = volumes[i];
            if (volumes[i] > stats.maxVolume) stats.maxVolume = volumes[i];
            if (turnovers[i] > stats.maxTurnover) stats.maxTurnover = turnovers[i];
            if (turnovers[i] < stats.minTurnover) stats.minTurnover = turnovers[i];
        }        
    }
        
    /**
     * Each of the seven arrays is grown independently to the same requested size, so every array
     * has a slot for any index that allocate returns.
     */
    public final void ensureCapacity(int newsize) {
        times = growLongs(times, newsize);
        opens = growDoubles(opens, newsize);
        highs = growDoubles(highs, newsize);
        lows = growDoubles(lows, newsize);        
        closes = growDoubles(closes, newsize);        
        volumes = growLongs(volumes, newsize);
        turnovers = growLongs(turnovers, newsize);
    }
    
    /**
     * A null array is created with given+50 entries. A shorter array is replaced by one of
     * given+50 entries, and the first getCount() entries, starting at index 0, are copied into it.
     * A long enough array is returned unchanged. For example, length 51 with given 52 gives a new
     * array of length 102.
     */
    protected final long[] growLongs(long[] from, int given) {
        if (from == null) {
            from = new long[given + 50];
        } else if (given > from.length) {
            long[] old = from;
            from = new long[given + 50];
            if (getCount() != 0) {
                System.arraycopy(old, 0, from, 0, getCount());
            }
        }
        return from;
    }    
    
    /**
     * Follows the same sizing and copy rule as growLongs, for double arrays.
     */
    protected final double[] growDoubles(double[] from, int given) {
        if (from == null) {
            from = new double[given + 50];
        } else if (given > from.length) {
            double[] old = from;
            from = new double[given + 50];
            if (getCount() != 0) {
                System.arraycopy(old, 0, from, 0, getCount());
            }            
        }
        return from;
    }
    
    /**
     * Valid indices run from 0 to getCount()-1, whatever the first index is.
     */
    protected final boolean isValidIndex(int i) {
        return i >= 0 && i < getCount();
    }

    public final int countActions() {
        return actions.size();
    }
    
    public final Enumeration getActions() {
        return actions.elements();
    }

    /**
     * The action's time is its key in the table.
     */
    public final void addAction(CorporateAction act) {
        actions.putLong(act.time, act);
    }
}
