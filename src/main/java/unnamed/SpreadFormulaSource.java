package unnamed;

/**
 * Studies that compare the chart with a second symbol, named in the study's variables and loaded
 * through the quote cache. Field use as in BuiltinFormulaSource.
 */
public class SpreadFormulaSource implements FormulaSource {
    private CommandKind[] commands;

    public SpreadFormulaSource() {
        commands = new CommandKind[] {
            new CommandKind("RATIO", "Price Ratio", 1, "1", null, 0, "Close divided by the other symbol's close", 0, "pane", 0, 0, 0, null),
            new CommandKind("SPREAD", "Price Spread", 1, "1", null, 0, "Close less the other symbol's close", 0, "pane", 0, 0, 0, new double[] { 0 }),
            new CommandKind("CORREL", "Correlation", 1, "x1", null, 20, "Correlation with the other symbol over x1 bars", 0, "pane", 0, -1, 1, new double[] { 0 })
        };
    }

    public final CommandKind[] getCommands() {
        return commands;
    }
}
