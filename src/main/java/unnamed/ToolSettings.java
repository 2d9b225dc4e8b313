package unnamed;

/**
 * Unset fields hold sentinels: MIN_VALUE for ints and longs, NaN for doubles.
 */
public class ToolSettings implements Cloneable {

    private int kind;
    private boolean hidden;
    private boolean enabled;
    private String label;
    private String description;
    private int level;
    private long timeStamp;
    private long endTime;
    private double price;
    private double value;
    private double open;
    private double close;
    private double low;
    private long volume;
    private double highValue;
    private double lowValue;

    /**
     * Every numeric field starts at its "no value" sentinel, so a getter called before any parse
     * returns the sentinel.
     */
    public ToolSettings() {
        this.kind = 22;
        this.hidden = false;
        this.enabled = false;
        this.label = null;
        this.description = null;
        this.level = Integer.MIN_VALUE;
        this.timeStamp = Long.MIN_VALUE;
        this.endTime = Long.MIN_VALUE;
        this.price = Double.NaN;
        this.value = Double.NaN;
        this.open = Double.NaN;
        this.close = Double.NaN;
        this.low = Double.NaN;
        this.volume = Long.MIN_VALUE;
        this.highValue = Double.NaN;
        this.lowValue = Double.NaN;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final String getLabel() {
        return this.label;
    }

    /**
     * The first matching instanceof wins, so the order of the checks matters. Returns 0 when none
     * match.
     */
    public int getType() {
        if(this instanceof TextTool) return 1;
        else if(this instanceof ChannelTool) return 2;
        else if(this instanceof TimeSeriesTool) return 3;
        else if(this instanceof OptionTool) return ((OptionTool)this).getType();
        else if(this instanceof ChartOvalTool) return 8;
        else if(this instanceof ChannelDrawingTool) return 5;
        else if(this instanceof TextNoteTool) return 4;
        else if(this instanceof PriceLevelDrawingTool) return 6;
        else if(this instanceof NumericRange) return 7;
        else return 0;
    }

    public final int getLevel() {
        return this.level;
    }

    public final double getPrice() {
        return this.price;
    }

    public final double getValue() {
        return this.value;
    }

    public final double getOpen() {
        return this.open;
    }

    public final double getClose() {
        return this.close;
    }

    public final double getLow() {
        return this.low;
    }

    /**
     * Returns NaN unless both close and low are set. With a close of 12.5 and a low of 10.0 the
     * result is 2.5.
     */
    public final double getRange() {
        double range = Double.NaN;
        final double high = this.getClose();
        final double low = this.getLow();
        if(!Double.isNaN(high) && !Double.isNaN(low)) {
            range = high - low;
        }
        return range;
    }

    public final long getTimeStamp() {
        return this.volume;
    }

    public final long getVolume() {
        return this.endTime;
    }

    /**
     * Shallow copy through Object.clone. Returns null if cloning throws.
     */
    @Override
    public final Object clone() {
        try {
            return super.clone();
        } catch(Exception ex) {
            return null;
        }
    }

    public final void setEnabled(final boolean value) {
        this.enabled = value;
    }

    public final void setLabel(final String value) {
        this.label = value;
    }

    public final void setDescription(final String s) {
        this.description = s;
    }

    // the parsers below treat -1 as "no value"
    public final void setLevel(String s) throws NumberFormatException {
        // Only exactly -1 becomes the sentinel; other negative numbers are kept. Bad text throws
        // before the field changes.
        this.level = Integer.parseInt(s);
        if(this.level == -1) {
            this.level = Integer.MIN_VALUE;
        }
    }

    public final void setPrice(final String s) throws NumberFormatException {
        // Only exactly -1.0 becomes NaN. If the parse throws, the old value stays.
        this.price = Double.valueOf(s);
        if(this.price == -1.0) {
            this.price = Double.NaN;
        }
    }

    public final void setValue(final String s) throws NumberFormatException {
        this.value = Double.valueOf(s);
        if(this.value == -1.0) {
            this.value = Double.NaN;
        }
    }

    public final void setOpen(final String s) throws NumberFormatException {
        this.open = Double.valueOf(s);
        if(this.open == -1.0) {
            this.open = Double.NaN;
        }
    }

    public final void setClose(final String s) throws NumberFormatException {
        this.close = Double.valueOf(s);
        if(this.close == -1.0) {
            this.close = Double.NaN;
        }
    }

    public final void setLow(final String s) throws NumberFormatException {
        this.low = Double.valueOf(s);
        if(this.low == -1.0) {
            this.low = Double.NaN;
        }
    }

    public void setVolume(String s) throws NumberFormatException {
        this.volume = Long.parseLong(s);
        if(this.volume == -1) {
            this.volume = Long.MIN_VALUE;
        }
    }

    /**
     * Unlike the -1 rule above, any negative time becomes the sentinel.
     */
    public final void setTimeStamp(String s) throws NumberFormatException {
        timeStamp = Long.parseLong(s);
        if(timeStamp < 0) {
            timeStamp = Long.MIN_VALUE;
        }
    }

    /**
     * Same rule as setTimeStamp for an already parsed value: 0 is kept, negatives become
     * MIN_VALUE.
     */
    public final void setTimeStampValue(final long value) {
        if(value >= 0) {
            this.timeStamp = value;
        } else {
            this.timeStamp = Long.MIN_VALUE;
        }
    }


    public final void setEndTime(final String s) throws NumberFormatException {
        this.endTime = Long.parseLong(s);
        if(this.endTime < 0) {
            this.endTime = Long.MIN_VALUE;
        }
    }

}
