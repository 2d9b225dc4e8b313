/*
 * Holds one quote or tool record as fields parsed from text. Each field is a primitive with a
 * sentinel for no value: NaN for decimals, and Integer.MIN_VALUE or Long.MIN_VALUE for whole
 * numbers. The string setters parse their input and map the value -1, or any negative time, to
 * that sentinel, while the getters return fields as stored. getType reports a code from the
 * runtime subclass, and clone gives a field-by-field copy.
 */
package unnamed;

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
    // filled by the quote stream; the "no value" sentinels are the same as above
    private int seriesIndex = Integer.MIN_VALUE;
    private double turnover = Double.NaN;
    private int count = Integer.MIN_VALUE;
    private int flagsA = Integer.MIN_VALUE;
    private int flagsB = Integer.MIN_VALUE;
    private double extraA = Double.NaN;
    private double extraB = Double.NaN;
    private double extraC = Double.NaN;
    private double extraD = Double.NaN;
    private double extraE = Double.NaN;
    private double extraF = Double.NaN;

    public ToolSettings() {
        this.kind = 22;
        this.hidden = false;
        this.enabled = false;
        this.label = null;
        this.description = null;
        // Each sentinel here matches what the matching setter stores for -1, so a fresh record and
        // one fed -1 read the same.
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

    public int getType() {
        // The first matching instanceof wins, so a class that is a subtype of two of these reports
        // the earlier code. OptionTool supplies its own code, and anything unmatched reports 0.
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
        return this.volume;
    }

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
        // Integer.parseInt throws on bad text before level changes. "-1" stores Integer.MIN_VALUE,
        // while other negatives stay as given.
        this.level = Integer.parseInt(s);
        if(this.level == -1) {
            this.level = Integer.MIN_VALUE;
        }
    }

    public final void setPrice(final String s) throws NumberFormatException {
        // Double.valueOf also accepts "-1.0" or "-1e0", which equal -1.0 and become NaN. Bad text
        // throws before the field changes.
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
        // Unlike setTimeStamp, only exactly -1 maps to the sentinel, so -5 is stored as -5. The
        // method is not final, so PriceOptionTool can wrap it.
        this.volume = Long.parseLong(s);
        if(this.volume == -1) {
            this.volume = Long.MIN_VALUE;
        }
    }

    public final void setTimeStamp(String s) throws NumberFormatException {
        // Any negative value, not just -1, becomes Long.MIN_VALUE, so "-1" and "-300" read the
        // same.
        timeStamp = Long.parseLong(s);
        if(timeStamp < 0) {
            timeStamp = Long.MIN_VALUE;
        }
    }

    public final void setTimeStampValue(final long value) {
        // Numeric counterpart of setTimeStamp with the same negative-to-sentinel rule; 0 is kept
        // as a real time.
        if(value >= 0) {
            this.timeStamp = value;
        } else {
            this.timeStamp = Long.MIN_VALUE;
        }
    }


    public final void setEndTime(final String s) throws NumberFormatException {
        // Same rule as setTimeStamp: every negative value becomes Long.MIN_VALUE.
        this.endTime = Long.parseLong(s);
        if(this.endTime < 0) {
            this.endTime = Long.MIN_VALUE;
        }
    }

    // Stream message fields. QuoteListener hands them to the chart; QuoteHandler fills them.

    /**
     * Position of the message's symbol among the symbols the stream was opened for.
     */
    public final int getSeriesIndex() {
        return this.seriesIndex;
    }

    /**
     * The time set by setTimeStamp or setTimeStampValue, in epoch milliseconds.
     */
    public final long getTime() {
        return this.timeStamp;
    }

    public final double getHigh() {
        return this.highValue;
    }

    public final double getTurnover() {
        return this.turnover;
    }

    public final int getCount() {
        return this.count;
    }

    public final int getFlagsA() {
        return this.flagsA;
    }

    public final int getFlagsB() {
        return this.flagsB;
    }

    public final double getExtraA() {
        return this.extraA;
    }

    public final double getExtraB() {
        return this.extraB;
    }

    public final double getExtraC() {
        return this.extraC;
    }

    public final double getExtraD() {
        return this.extraD;
    }

    public final double getExtraE() {
        return this.extraE;
    }

    public final double getExtraF() {
        return this.extraF;
    }

    /**
     * The index is stored as given, with no -1 mapping.
     */
    public final void setSeriesIndex(final int index) {
        this.seriesIndex = index;
    }

    // As above, exactly -1 is "no value"; bad text throws before the field changes.
    public final void setHigh(final String s) throws NumberFormatException {
        this.highValue = parseDecimal(s);
    }

    public final void setTurnover(final String s) throws NumberFormatException {
        this.turnover = parseDecimal(s);
    }

    public final void setCount(final String s) throws NumberFormatException {
        this.count = parseWhole(s);
    }

    public final void setFlagsA(final String s) throws NumberFormatException {
        this.flagsA = parseWhole(s);
    }

    public final void setFlagsB(final String s) throws NumberFormatException {
        this.flagsB = parseWhole(s);
    }

    public final void setExtraA(final String s) throws NumberFormatException {
        this.extraA = parseDecimal(s);
    }

    public final void setExtraB(final String s) throws NumberFormatException {
        this.extraB = parseDecimal(s);
    }

    public final void setExtraC(final String s) throws NumberFormatException {
        this.extraC = parseDecimal(s);
    }

    public final void setExtraD(final String s) throws NumberFormatException {
        this.extraD = parseDecimal(s);
    }

    public final void setExtraE(final String s) throws NumberFormatException {
        this.extraE = parseDecimal(s);
    }

    public final void setExtraF(final String s) throws NumberFormatException {
        this.extraF = parseDecimal(s);
    }

    /**
     * Double.valueOf trims surrounding whitespace and reads "NaN" as NaN. Any text form equal to
     * -1.0 becomes NaN.
     */
    private static double parseDecimal(final String s) throws NumberFormatException {
        final double value = Double.valueOf(s);
        return (value == -1.0) ? Double.NaN : value;
    }

    /**
     * Integer.parseInt neither trims whitespace nor accepts decimals, so " 5" and "5.0" throw,
     * while "-1" gives Integer.MIN_VALUE.
     */
    private static int parseWhole(final String s) throws NumberFormatException {
        final int value = Integer.parseInt(s);
        return (value == -1) ? Integer.MIN_VALUE : value;
    }

}
