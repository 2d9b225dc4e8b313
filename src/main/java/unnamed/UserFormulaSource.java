package unnamed;

/**
 * Studies of data sent with the quotes for users holding the heat index privilege: the heat index
 * series that the quote server adds when the request asks for it (&heatindex=1). Field use as in
 * BuiltinFormulaSource.
 */
public class UserFormulaSource implements FormulaSource {
    private CommandKind[] commands;

    public UserFormulaSource() {
        commands = new CommandKind[] {
            new CommandKind("HEATINDEX", "Heat Index", 1, "1", null, 0, "News heat of the symbol, sent with the quotes", 0, "pane", 0, 0, 0, null)
        };
    }

    public final CommandKind[] getCommands() {
        return commands;
    }
}
