package unnamed;

import java.awt.Color;

/**
 * Shared colour scheme: light grey panels and controls, black text, green for a rise and red for
 * a fall.
 */
public class Colors {
    /** chart panel and toolbar */
    public static final Color panelBackground = new Color(224, 224, 224);
    public static final Color panelForeground = Color.black;
    public static final Color adBackground = Color.white;

    /** bevelled toolbar button face */
    public static final Color buttonFace = new Color(212, 208, 200);
    public static final Color buttonBorder = Color.black;
    public static final Color buttonHighlight = Color.white;
    public static final Color buttonShadow = Color.gray;
    public static final Color buttonDarkShadow = Color.darkGray;
    public static final Color buttonMark = Color.black;

    /** selected watch list row */
    public static final Color highlight = new Color(0, 0, 128);
    public static final Color highlightText = Color.white;

    /** lists, titled panels and the info strip */
    public static final Color background = Color.white;
    public static final Color foreground = Color.black;
    public static final Color border = Color.gray;
    public static final Color text = Color.black;

    /** quote panel; BACKGROUND.brighter() marks a changed row */
    public static final Color BACKGROUND = Color.lightGray;
    public static final Color FOREGROUND = Color.black;
    public static final Color UP = new Color(0, 128, 0);
    public static final Color DOWN = new Color(192, 0, 0);

    /** colour the secondary axis skips in the chart's colour cycle: the main series' black */
    public static final Color skipColor = Color.black;

    /** controls themed by Utils.applyTheme */
    public static final Color buttonBackground = new Color(212, 208, 200);
    public static final Color buttonForeground = Color.black;
    public static final Color choiceBackground = Color.white;
    public static final Color choiceForeground = Color.black;
    public static final Color checkboxBackground = new Color(224, 224, 224);
    public static final Color checkboxForeground = Color.black;
    public static final Color fieldBackground = Color.white;
    public static final Color fieldForeground = Color.black;
}
