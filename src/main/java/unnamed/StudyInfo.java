package unnamed;

import java.util.Vector;

/**
 * The order in which studies are offered in the navigation tree. Each entry is either a study key
 * registered with CommandKind, or, when grouped, the title of the group that the entries after it
 * belong to.
 */
public class StudyInfo {
    /**
     * Title of the investor tools group, shown as its own tree section.
     */
    public static String miscGroup = "Investor Tools";
    /**
     * Filled by init. Element 0 is the heading of the whole list, which the tree shows as its
     * Technical Studies section.
     */
    public static Vector studyList = new Vector();

    public String name;
    public boolean grouped;

    private StudyInfo(String name, boolean grouped) {
        this.name = name;
        this.grouped = grouped;
    }

    /**
     * Rebuilds studyList. The statistics group needs the premium studies privilege, the heat
     * index the heat index privilege, and the investor tools group the investor tools privilege.
     */
    public static final void init(boolean premiumStudies, boolean heatIndex, boolean investTools) {
        studyList.removeAllElements();
        group("Technical Studies");
        group("Moving Averages");
        study("SMA");
        study("EMA");
        study("WMA");
        study("VMA");
        group("Bands and Channels");
        study("BB");
        study("PCH");
        study("LRC");
        group("Oscillators");
        study("MACD");
        study("CMO");
        study("ROC");
        study("STOCH");
        study("WILLR");
        study("CCI");
        group("Comparisons");
        study("RATIO");
        study("SPREAD");
        study("CORREL");
        if (premiumStudies) {
            group("Statistics");
            study("STDDEV");
            study("STDERR");
            study("RSQ");
            study("SLOPE");
        }
        if (heatIndex) {
            group("News");
            study("HEATINDEX");
        }
        if (investTools) {
            group(miscGroup);
            study("PERF");
            study("HILO");
        }
    }

    private static final void group(String title) {
        studyList.addElement(new StudyInfo(title, true));
    }

    private static final void study(String key) {
        studyList.addElement(new StudyInfo(key, false));
    }
}
