/*
 * Option quote record built on OptionTool. A descriptor string sets the symbol, expiry, option
 * type and call or put, and buildDescription turns these into text: symbol, expiry month and year,
 * dollar strike and option kind. snapshot stores the current close so that updateTrend can compare
 * later closes with it. setVolume saves the timestamp read before the update, so updateChange can
 * report the difference afterwards.
 */
package unnamed;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PriceOptionTool extends OptionTool {

    private long lastTimeStamp;
    private double snapshotValue;

    public PriceOptionTool() {
        this.lastTimeStamp = 0;
        this.snapshotValue = 0.0;
    }

    @Override
    public final void setName(final String desc) {
        this.parseDescriptor(desc);
    }

    public final void snapshot() {
        this.snapshotValue = this.getClose();
    }

    private final double getSnapshot() {
        return this.snapshotValue;
    }

    public final void updateTrend() {

        final double close = this.getClose();
        // A NaN close counts as flat. A NaN snapshot makes delta NaN, which fails both comparisons
        // and also ends flat.
        if(!Double.isNaN(close)) {
            final double delta = close - this.getSnapshot();
            if(delta > 0.0) {
                this.setTrendUp();
            } else if(delta < 0.0) {
                this.setTrendDown();
            } else {
                this.setTrendFlat();
            }
        } else {
            this.setTrendFlat();
        }
    }

    public final void updateChange() {
        final long timestamp = this.getTimeStamp();
        // Long.MIN_VALUE on either side gives no change. A timestamp that went backwards also
        // reports no value, but unlike the sentinel case it still becomes the new baseline. Moving
        // from 1000 to 1500 reports 500.
        if(this.lastTimeStamp == Long.MIN_VALUE || timestamp == Long.MIN_VALUE) {
            this.setChange(Long.MIN_VALUE);
        } else {
            final long change = timestamp - this.lastTimeStamp;
            if(change >= 0L) {
                this.setChange(change);
            } else {
                this.setChange(Long.MIN_VALUE);
            }
            this.lastTimeStamp = timestamp;
        }
    }

    @Override
    public final void setVolume(final String s) throws NumberFormatException {
        this.lastTimeStamp = this.getTimeStamp();
        super.setVolume(s);
    }

    @Override
    public final void buildDescription() {
        try {
            // Expiry is formatted as month and year in the default locale. Any exception while
            // building the text leaves the previous description unchanged.
            final SimpleDateFormat df = new SimpleDateFormat("MMM yyyy");
            final String expiry = df.format(new Date(this.getExpiryTime()));
            final NumberFormat nf = new DecimalFormat("#######0.00");
            final String strike = "$" + nf.format(this.getStrike());
            String type = null;
            if(this.isPut()) {
                type = "Put Option";
            } else {
                type = "Call Option";
            }
            final String description = this.getSymbol() + " " + expiry + " " + strike + " " + type;
            this.setDescription(description);
        } catch(Exception ex) {
        }
    }

    // descriptor is "<symbol>-<expiry code>"; codes before 'M' are calls, the rest puts
    private final void parseDescriptor(final String desc) {
        try {
            if(desc != null) {
                // Without a '-', indexOf gives -1 and substring throws, so the catch clears
                // symbol, expiry and type; an empty expiry throws as well. "XYZ-M5" gives symbol
                // XYZ, expiry "M5", type "M" and a put, since 'M' is not below 'M'.
                final int index = desc.indexOf("-");
                this.setSymbol(desc.substring(0, index));
                final String expiry = desc.substring(index + 1);
                this.setExpiry(expiry);
                this.setOptionType(expiry.substring(0, 1));
                if(expiry.charAt(0) < 'M') {
                    this.setCall();
                } else {
                    this.setPut();
                }
            }
        } catch(Exception e) {
            this.setSymbol(null);
            this.setExpiry(null);
            this.setOptionType(null);
        }
    }

}
