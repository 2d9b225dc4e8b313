package unnamed;

/**
 * Stream message of a "connection" line: a quote of an option, delivered through
 * DataListener.receiveConnection. Besides the quote fields it holds the option's symbol, expiry,
 * strike, call or put side, trend and change. PriceOptionTool extends it.
 */
public class OptionTool extends ToolSettings {

    private String symbol = null;
    private String expiry = null;
    private String optionType = null;
    private boolean put = false;
    // 1 up, -1 down, 0 flat
    private int trend = 0;
    private long change = Long.MIN_VALUE;
    private long expiryTime = Long.MIN_VALUE;
    private double strike = Double.NaN;

    /**
     * 9 for a call, 10 for a put. ToolSettings.getType hands option messages to this method.
     */
    @Override
    public final int getType() {
        return this.put ? 10 : 9;
    }

    /**
     * The stream's name of the option. Here it is taken as the symbol; PriceOptionTool parses it
     * as a descriptor.
     */
    public void setName(final String name) {
        this.setSymbol(name);
    }

    /**
     * The description is the symbol; PriceOptionTool spells out expiry, strike and side.
     */
    public void buildDescription() {
        this.setDescription(this.symbol);
    }

    public final String getSymbol() {
        return this.symbol;
    }

    public final long getExpiryTime() {
        return this.expiryTime;
    }

    public final double getStrike() {
        return this.strike;
    }

    public final boolean isPut() {
        return this.put;
    }

    public final void setSymbol(final String value) {
        this.symbol = value;
    }

    public final void setExpiry(final String code) {
        this.expiry = code;
    }

    public final void setOptionType(final String type) {
        this.optionType = type;
    }

    public final void setCall() {
        this.put = false;
    }

    public final void setPut() {
        this.put = true;
    }

    public final void setTrendUp() {
        this.trend = 1;
    }

    public final void setTrendDown() {
        this.trend = -1;
    }

    public final void setTrendFlat() {
        this.trend = 0;
    }

    public final void setChange(final long value) {
        this.change = value;
    }

    /**
     * Epoch milliseconds; any negative time is unset, as in ToolSettings.setTimeStamp.
     */
    public final void setExpiryTime(final String s) throws NumberFormatException {
        this.expiryTime = Long.parseLong(s);
        if(this.expiryTime < 0) {
            this.expiryTime = Long.MIN_VALUE;
        }
    }

    public final void setStrike(final String s) throws NumberFormatException {
        this.strike = Double.valueOf(s);
        if(this.strike == -1.0) {
            this.strike = Double.NaN;
        }
    }
}
