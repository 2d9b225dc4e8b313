package unnamed;

/**
 * A set of study definitions that CommandKind.registerAll adds to the study registry.
 */
public interface FormulaSource {
    /**
     * The definitions of this source, in the order they are registered.
     */
    public CommandKind[] getCommands();
}
