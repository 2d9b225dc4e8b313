package unnamed;

import java.awt.Font;
import java.text.DecimalFormat;

/**
 * Shared fonts, number formats and a few fixed texts; classes implement it to use the names
 * unqualified.
 */
public interface Fonts {
    Font smallFont = new Font("Dialog", Font.PLAIN, 10);
    Font listFont = new Font("Dialog", Font.PLAIN, 11);
    Font defaultFont = new Font("Dialog", Font.PLAIN, 11);
    Font normalFont = new Font("Dialog", Font.PLAIN, 11);
    Font boldFont = new Font("Dialog", Font.BOLD, 11);
    Font fixed = new Font("Monospaced", Font.PLAIN, 12);
    Font QUOTE = new Font("Dialog", Font.BOLD, 12);

    /** prices: two decimals, up to four when present */
    DecimalFormat priceFormat = new DecimalFormat("0.00##");
    /** signed change and signed percent change */
    DecimalFormat currencyFormat = new DecimalFormat("+0.00##;-0.00##");
    DecimalFormat percentFormat = new DecimalFormat("+0.00;-0.00");
    /** indexed by the series' decimal count (HistoricalSeries.precision, 0 to 4) */
    DecimalFormat[] priceFormats = {
        new DecimalFormat("0"), new DecimalFormat("0.0"), new DecimalFormat("0.00"),
        new DecimalFormat("0.000"), new DecimalFormat("0.0000")};
    DecimalFormat defaultFormat = new DecimalFormat("0.00##");

    /** short toolbar labels ("Sym:", "Perf.") */
    boolean compactLabels = false;
    /** joined into the chart window title */
    String[] titleParts = {"Java", "Charts"};
    /** UserConfigServer path that saves a symbol's drawings, read back as "trendline.<symbol>" */
    String serverPath = "/servlet/UserConfigServer?realm=JC&version=1&action=trendline.save";
}
