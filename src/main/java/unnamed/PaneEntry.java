package unnamed;

import java.util.Vector;

/**
 * A named study set: the studies applied together, plus the "impose" and "last" preferences.
 */
public class PaneEntry {
    public String name;
    public boolean imposed = false;
    public boolean lastUsed = false;
    /** StudyEntry elements in the order they were read. */
    public Vector entries = new Vector();

    public PaneEntry(String name) {
        this.name = name;
    }

    /**
     * The set as the '|'-separated string that ChartController.parseStudies reads: a
     * "PREFS=impose+last" element when either preference is set, then one element per study. For
     * example "PREFS=impose|SMA,20|BB,20,2".
     */
    public final String getStudySet() {
        StringBuffer sb = new StringBuffer();
        if (imposed || lastUsed) {
            sb.append("PREFS=");
            if (imposed) sb.append("impose");
            if (imposed && lastUsed) sb.append('+');
            if (lastUsed) sb.append("last");
        }
        for (int i = 0; i < entries.size(); i++) {
            if (sb.length() > 0) sb.append('|');
            sb.append(((StudyEntry) entries.elementAt(i)).getDefinition());
        }
        return sb.toString();
    }
}
