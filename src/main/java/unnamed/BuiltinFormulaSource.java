package unnamed;

/**
 * The built-in studies, computed from the chart's own price data with the Indicators functions.
 * <p>
 * Each study is a CommandKind: its name is the key used in study sets, its expression gives the
 * bars needed before the first value in terms of the arguments x1 (param) and x2 (level), period
 * and level are the default param and level, kind is "overlay" for studies drawn over the prices
 * and "pane" for studies drawn in a pane of their own, minValue..maxValue is a fixed value range
 * (0..0 means scale to the data) and xValues are the reference levels drawn across the pane.
 * Every study with a default level also has a default param, so a set written by
 * PaneEntry.getStudySet reads back the same.
 */
public class BuiltinFormulaSource implements FormulaSource {
    private CommandKind[] commands;

    public BuiltinFormulaSource() {
        commands = new CommandKind[] {
            // averages and bands, drawn over the prices
            new CommandKind("SMA", "Simple Moving Average", 1, "x1", null, 20, "Average close of the last x1 bars", 0, "overlay", 0, 0, 0, null),
            new CommandKind("EMA", "Exponential Moving Average", 1, "x1", null, 20, "Close smoothed with weight 2/(x1+1)", 0, "overlay", 0, 0, 0, null),
            new CommandKind("WMA", "Weighted Moving Average", 1, "x1", null, 20, "Linearly weighted average of the last x1 closes", 0, "overlay", 0, 0, 0, null),
            new CommandKind("BB", "Bollinger Bands", 3, "x1", null, 20, "Moving average plus and minus x2 standard deviations", 2, "overlay", 0, 0, 0, null),
            new CommandKind("PCH", "Price Channel", 2, "x1", null, 20, "Highest high and lowest low of the last x1 bars", 0, "overlay", 0, 0, 0, null),
            new CommandKind("LRC", "Linear Regression Channel", 3, "x1", null, 50, "Least-squares trend line through the extremes of the last x1 bars", 0, "overlay", 0, 0, 0, null),
            // studies in their own pane
            new CommandKind("VMA", "Volume Moving Average", 1, "x1", null, 50, "Average volume of the last x1 bars", 0, "pane", 0, 0, 0, null),
            new CommandKind("MACD", "MACD", 3, "x2", null, 12, "Difference of the x1 and x2 bar exponential averages, with its 9 bar average", 26, "pane", 0, 0, 0, new double[] { 0 }),
            new CommandKind("CMO", "Chande Momentum Oscillator", 1, "x1", null, 14, "Up moves less down moves over their sum, last x1 bars", 0, "pane", 0, -100, 100, new double[] { -50, 50 }),
            new CommandKind("ROC", "Rate of Change", 1, "x1", "%", 12, "Percent change over x1 bars", 0, "pane", 0, 0, 0, new double[] { 0 }),
            new CommandKind("STOCH", "Stochastics", 2, "x1*x2", "%", 14, "Close within the x1 bar range, and its x2 bar average", 3, "pane", 0, 0, 100, new double[] { 20, 80 }),
            new CommandKind("WILLR", "Williams %R", 1, "x1", "%", 14, "Distance of the close below the x1 bar high", 0, "pane", 0, -100, 0, new double[] { -80, -20 }),
            new CommandKind("CCI", "Commodity Channel Index", 1, "x1", null, 20, "Distance from the x1 bar average in mean deviations", 0, "pane", 0, 0, 0, new double[] { -100, 100 }),
            new CommandKind("STDDEV", "Standard Deviation", 1, "x1", null, 20, "Standard deviation of the last x1 closes", 0, "pane", 0, 0, 0, null),
            // statistics of the trend
            new CommandKind("STDERR", "Standard Error", 1, "x1", null, 20, "Scatter of the last x1 closes around their trend line", 0, "pane", 0, 0, 0, null),
            new CommandKind("RSQ", "R-Squared", 1, "x1", null, 20, "How well a straight line fits the last x1 closes", 0, "pane", 0, 0, 1, null),
            new CommandKind("SLOPE", "Linear Regression Slope", 1, "x1", null, 20, "Slope of the trend line through the last x1 closes", 0, "pane", 0, 0, 0, new double[] { 0 }),
            // investor tools
            new CommandKind("PERF", "Performance", 1, "x1", "%", 250, "Percent change over x1 bars", 0, "pane", 0, 0, 0, new double[] { 0 }),
            new CommandKind("HILO", "52-Week High/Low", 2, "x1", null, 250, "Highest and lowest price of the last x1 bars", 0, "overlay", 0, 0, 0, null)
        };
    }

    public final CommandKind[] getCommands() {
        return commands;
    }
}
