package unnamed;

/**
 * One entry of the period (duration) choice. For an intraday period, level is the number of days
 * of intraday history it needs, and defaultFrequency and minFrequency are positions in the
 * intraday frequency list. For a daily period, defaultFrequency is the D/W/M position.
 */
public class PeriodOption {
    public String label;
    /** Duration code sent to the server and used in styles, e.g. "5d", "1y", "custom". */
    public String code;
    public int level;
    public int defaultFrequency;
    public int minFrequency;
    public boolean intraday;

    public PeriodOption(String label, String code, int level, int defaultFrequency, int minFrequency, boolean intraday) {
        this.label = label;
        this.code = code;
        this.level = level;
        this.defaultFrequency = defaultFrequency;
        this.minFrequency = minFrequency;
        this.intraday = intraday;
    }

    /**
     * A daily period: it needs no intraday history and has no minimum frequency.
     */
    public PeriodOption(String label, String code, int defaultFrequency, boolean intraday) {
        this(label, code, 0, defaultFrequency, 0, intraday);
    }
}
