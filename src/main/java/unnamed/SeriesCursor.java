package unnamed;

/**
 * Holds a series node together with an index, an active state and a flag. The static accessors
 * read and write these fields for callers in the package.
 */
class SeriesCursor {
    private int index = -1;    
    private boolean active =false;
    private boolean flag = false;
    private ChartNode series;
    public SeriesCursor(ChartNode series, int index) {
        this.series = series;
        this.index = index;
    }

    /**
     * Has no effect when the series has no children, so a cursor on an empty series never becomes
     * active.
     */
    public final void advance() {
        if (series.hasChildren())
            active = true;
    }

    public final void reset() {
        active = false;
    }
    
    /**
     * Toggles the state: an active cursor is reset, and an inactive one becomes active only if the
     * series has children.
     */
    public final void step() {
        
        if (active) {
            reset();            
        } else if (series.hasChildren()) {
            advance();
        }        
    }
    
    public final ChartNode getNode() {
        return series;
    }
    
    /**
     * A null cursor gives a fixed placeholder. A cursor without a series gives "null/" plus the
     * cursor's own string form.
     */
    public static final String describe(SeriesCursor cursor) {
        if (cursor == null)
            return "<null.null>";
        return new StringBuffer().append("<")
                        .append((cursor == null || cursor.series == null ? 
                            "null" + "/" + cursor : cursor.series.name))
                        .append(">")
                        .toString();
    }

    static final ChartNode getSeries(SeriesCursor cursor) {
        return cursor.series;
    }

    static final boolean setFlag(SeriesCursor cursor, boolean flag) {
        cursor.flag = flag;
        return flag;
    }

    static final boolean getFlag(SeriesCursor cursor) {
        return cursor.flag;
    }

    static final int setIndex(SeriesCursor cursor, int index) {
        cursor.index = index;
        return index;
    }

    static final boolean isActive(SeriesCursor cursor) {
        return cursor.active;
    }

    static final int getIndex(SeriesCursor cursor) {
        return cursor.index;
    }
}
