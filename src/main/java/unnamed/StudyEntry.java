package unnamed;

/**
 * One study of a study set: its command, its three arguments (param, level, duration override;
 * any may be null) and its extra variables, comma-separated.
 */
public class StudyEntry {
    public CommandKind kind;
    /**
     * The values x1, x2 and x3 of the command's expression.
     */
    public String[] params;
    public String vars;

    public StudyEntry(CommandKind kind, String[] params, String vars) {
        this.kind = kind;
        this.params = params;
        this.vars = vars;
    }

    /**
     * The entry in study-set form, "NAME,param,level,dur;var;var". Arguments after the last
     * non-null one are left out, and the variables follow only when there are any, so
     * {"20", null, null} with no variables gives "SMA,20".
     */
    public final String getDefinition() {
        StringBuffer sb = new StringBuffer(kind.name);
        int last = params.length - 1;
        while (last >= 0 && params[last] == null)
            last--;
        for (int i = 0; i <= last; i++) {
            sb.append(',');
            if (params[i] != null) sb.append(params[i]);
        }
        if (vars != null) sb.append(';').append(vars.replace(',', ';'));
        return sb.toString();
    }
}
