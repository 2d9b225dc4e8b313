package unnamed;

import java.awt.Font;
import java.util.TimeZone;

/**
 * Base of the Fibonacci tools, and the level tables they draw. The first index of each table is
 * the set: 0 Retracements, 1 Arcs, 2 Fans (Time Series uses none); the second is the level. Levels
 * are in percent. The working tables start as copies of the defaults; FibonacciSettingsDialog
 * edits them and saves them as "draw.*" user preferences, which putDefault reads back at startup.
 */
public abstract class FibonacciDefaults extends RangeShape {

    /**
     * Line styles of a level. 0 to 2 are the settings dialog's choices Normal, Bold and Dotted, in
     * that order; STYLE_NONE marks a level that its set does not offer.
     */
    public static final int STYLE_NONE = -1;
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_BOLD = 1;
    public static final int STYLE_DOTTED = 2;

    /** Font of the percent labels beside the retracement levels. */
    public static Font levelFont = new Font("Helvetica", Font.PLAIN, 9);

    /** Names of the sets in the preference keys, e.g. "draw.arcs.levels". */
    private static final String[] setNames = {"retracements", "arcs", "fans"};

    /**
     * Built-in defaults, which Reset in the settings dialog brings back. Every set has as many
     * levels as set 0, because the dialog shows one row per level of set 0 for all of them.
     */
    public static final double[][] defaultLevels = {
        {0.0, 23.6, 38.2, 50.0, 61.8, 76.4, 100.0, 161.8, 261.8},
        {0.0, 23.6, 38.2, 50.0, 61.8, 76.4, 100.0, 161.8, 261.8},
        {0.0, 23.6, 38.2, 50.0, 61.8, 76.4, 100.0, 161.8, 261.8}};

    public static final boolean[][] defaultLevelVisible = {
        {true, true, true, true, true, false, true, false, false},
        {false, false, true, true, true, false, false, false, false},
        {false, false, true, true, true, false, false, false, false}};

    /** Level 0 gives an arc of no radius and a fan line over the trend line, so those sets skip it. */
    public static final int[][] defaultLineStyles = {
        {STYLE_NORMAL, STYLE_NORMAL, STYLE_NORMAL, STYLE_NORMAL, STYLE_NORMAL, STYLE_NORMAL, STYLE_NORMAL, STYLE_NORMAL, STYLE_NORMAL},
        {STYLE_NONE, STYLE_NORMAL, STYLE_NORMAL, STYLE_NORMAL, STYLE_NORMAL, STYLE_NORMAL, STYLE_NORMAL, STYLE_NORMAL, STYLE_NORMAL},
        {STYLE_NONE, STYLE_NORMAL, STYLE_NORMAL, STYLE_NORMAL, STYLE_NORMAL, STYLE_NORMAL, STYLE_NORMAL, STYLE_NORMAL, STYLE_NORMAL}};

    /** The working tables the tools draw; each row is a copy of the default row. */
    public static final double[][] levels = new double[3][];
    public static final boolean[][] levelVisible = new boolean[3][];
    public static final int[][] levelStyle = new int[3][];

    static {
        for (int i = 0; i < 3; i++) {
            levels[i] = (double[]) defaultLevels[i].clone();
            levelVisible[i] = (boolean[]) defaultLevelVisible[i].clone();
            levelStyle[i] = (int[]) defaultLineStyles[i].clone();
        }
    }

    protected FibonacciDefaults(String name, int type, String label, int style, ChartPoint start, ChartPoint end, boolean filled, ChartRenderer renderer) {
        super(name, type, label, style, start, end, filled, renderer);
    }

    protected FibonacciDefaults(String name, int type, int style, boolean filled, String entry, TimeZone tz, ChartRenderer renderer) {
        super(name, type, style, filled, entry, tz, renderer);
    }

    /**
     * Takes one saved preference of the form "draw.<set>.<table>" into the working tables, for
     * example "draw.arcs.visible" with "0,0,1,1,1,0,0,0,0". The value has one comma-separated item
     * per level; a missing or unreadable item keeps the level's current value. Other "draw." keys
     * are left alone.
     */
    public static final void putDefault(String key, String value) {
        String[] parts = DateUtil.split(key, '.');
        if (parts.length != 3)
            return;

        int set = -1;
        for (int i = 0; i < setNames.length; i++)
            if (setNames[i].equals(parts[1]))
                set = i;
        if (set == -1)
            return;

        String[] items = DateUtil.split(value, ',');
        for (int i = 0; i < items.length && i < levels[set].length; i++) {
            if (parts[2].equals("levels"))
                levels[set][i] = DateUtil.parseDouble(items[i], levels[set][i]);
            else if (parts[2].equals("visible"))
                levelVisible[set][i] = DateUtil.parseBoolean(items[i], levelVisible[set][i]);
            else if (parts[2].equals("styles"))
                levelStyle[set][i] = DateUtil.parseInt(items[i], levelStyle[set][i]);
        }
    }

    /**
     * The working tables as "key=value" entries joined by '|', the form saveUserPrefString takes.
     * Each set gives three entries, for example "draw.fans.levels=0.0,23.6,...",
     * "draw.fans.visible=0,0,1,..." and "draw.fans.styles=-1,0,0,...". putDefault reads them back.
     */
    public static final String serializeLevels() {
        StringBuffer buffer = new StringBuffer();
        for (int set = 0; set < setNames.length; set++) {
            String prefix = "draw." + setNames[set] + ".";

            buffer.append(set == 0 ? "" : "|").append(prefix).append("levels=");
            for (int i = 0; i < levels[set].length; i++)
                buffer.append(i == 0 ? "" : ",").append(levels[set][i]);

            buffer.append("|").append(prefix).append("visible=");
            for (int i = 0; i < levelVisible[set].length; i++)
                buffer.append(i == 0 ? "" : ",").append(levelVisible[set][i] ? "1" : "0");

            buffer.append("|").append(prefix).append("styles=");
            for (int i = 0; i < levelStyle[set].length; i++)
                buffer.append(i == 0 ? "" : ",").append(levelStyle[set][i]);
        }
        return buffer.toString();
    }
}
