package unnamed;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

/**
 * A study, or a comparison symbol, on the chart: its values for every bar of the chart's series
 * (one line per output of the study), the colours and axis it is drawn with, and the label row in
 * which it is named. It is also the label item of its pane, so picking the label selects the
 * study for editing.
 * <p>
 * Studies are the CommandKinds of the formula sources, computed here with the Indicators
 * functions. A value that cannot be computed is NaN and is not drawn.
 */
public class Indicator extends AbstractLabeledItem implements Fonts {
    /** The study; null for a comparison. */
    public CommandKind kind;
    /** The study's arguments x1 (param) and x2 (level); missing ones take the study's defaults. */
    public String[] params;
    /** symbols[0] is the other symbol of a comparison or spread study; null when there is none. */
    public String[] symbols = null;
    /** The other symbol's series, as the quote cache holds it. */
    public HistoricalSeries source = null;
    /** The values: dates are the bar times of the chart's series, values[line][bar]. */
    public TimeSeries series = null;
    /** The axis the values are drawn against. */
    public ChartAxis axis = null;
    /** The row the study is named in; the info strip writes its value at the right end. */
    public ChartArea labelArea = new ChartArea();
    public boolean visible = true;
    /** Drawn over the prices rather than in a pane of its own. */
    public boolean overlay;
    /** A fixed value range, used when max is above min; stream parameters may set it. */
    public double scaleMin, scaleMax;
    /** Levels drawn across the pane. */
    public double[] levels;

    private Color[] colors = new Color[0];

    /**
     * A study of a study set. The spread studies take their other symbol from the first of the
     * entry's variables.
     */
    public Indicator(ChartPanel2 chart, StudyEntry entry) {
        super(chart.overlay.factory.getOwner());
        this.kind = entry.kind;
        this.params = new String[] { arg(entry.params, 0, kind.period), arg(entry.params, 1, kind.level) };
        this.overlay = "overlay".equals(kind.kind);
        this.scaleMin = kind.minValue;
        this.scaleMax = kind.maxValue;
        this.levels = kind.xValues;
        if (entry.vars != null && (kind.name.equals("RATIO") || kind.name.equals("SPREAD") || kind.name.equals("CORREL"))) {
            String other = DateUtil.split(entry.vars, ',')[0].trim();
            if (other.length() > 0) symbols = new String[] { other };
        }
    }

    /**
     * A comparison of the chart with another symbol, drawn over the prices.
     */
    public Indicator(ChartPanel2 chart, String symbol) {
        super(chart.overlay.factory.getOwner());
        this.symbols = new String[] { symbol };
        this.params = new String[0];
        this.overlay = true;
    }

    private static final String arg(String[] values, int i, String fallback) {
        return values != null && i < values.length && !DateUtil.isBlank(values[i]) ? values[i] : fallback;
    }

    // Names

    /**
     * The study key, or the symbol of a comparison; the copy commands and pane names use it.
     */
    public final String getName() {
        return kind != null ? kind.name : symbols[0];
    }

    /**
     * The label drawn on the chart, the key and its arguments, e.g. "SMA(20)". The study editor
     * finds the study by its start.
     */
    public final String getStudyLabel() {
        return kind != null ? kind.name + arguments() : symbols[0];
    }

    /**
     * The title and arguments, e.g. "Simple Moving Average (20)".
     */
    public final String toString() {
        return kind != null ? kind.title + " " + arguments() : symbols[0];
    }

    public final String getDescription() {
        if (kind == null) return "Comparison with " + symbols[0];
        return kind.note == null ? toString() : toString() + "\n" + kind.note;
    }

    private final String arguments() {
        StringBuffer sb = new StringBuffer("(");
        for (int i = 0; i < params.length; i++)
            if (params[i] != null) sb.append(sb.length() > 1 ? "," : "").append(params[i]);
        if (symbols != null) sb.append(sb.length() > 1 ? "," : "").append(symbols[0]);
        return sb.length() > 1 ? sb.append(')').toString() : "";
    }

    // Colours

    public final int getLineCount() {
        return kind == null ? 1 : Math.max(1, kind.rowCount);
    }

    /**
     * Takes the line colours from the axis' colour cycle.
     */
    public final void takeColors(ChartAxis from) {
        colors = new Color[getLineCount()];
        for (int i = 0; i < colors.length; i++)
            colors[i] = from.nextColor();
    }

    public final Color getColor(int line) {
        return colors.length == 0 ? Color.black : colors[line % colors.length];
    }

    /**
     * Places the study on an axis, named as the view it belongs to (null for the price view).
     */
    public final void place(ChartAxis axis, String view) {
        this.axis = axis;
        this.label = view;
    }

    /**
     * The value as the axis writes it; null for a missing value.
     */
    public final String formatValue(double value) {
        return Double.isNaN(value) ? null : axis.formatValue(value);
    }

    // Values

    /**
     * Computes every line for every bar of data. Values of a pane of its own are scaled to a
     * readable unit for its axis labels.
     */
    public final void compute(HistoricalSeries data) {
        int n = data.getCount();
        int first = data.getFirstIndex();
        double[] o = new double[n], h = new double[n], l = new double[n], c = new double[n], v = new double[n];
        series = new TimeSeries(n, getLineCount());
        for (int i = 0; i < n; i++) {
            int j = first + i;
            series.dates[i] = data.times[j];
            o[i] = data.opens[j];
            h[i] = data.highs[j];
            l[i] = data.lows[j];
            c[i] = data.closes[j];
            v[i] = data.volumes[j];
        }
        double[][] out = series.values;
        for (int k = 0; k < out.length; k++)
            for (int i = 0; i < n; i++)
                out[k][i] = Double.NaN;
        if (kind == null) {
            align(source, series.dates, out[0]);
            return;
        }
        int p1 = DateUtil.parseInt(params[0], 1);
        int p2 = DateUtil.parseInt(params[1], 1);
        if (p1 < 1) p1 = 1;
        if (p2 < 1) p2 = 1;
        // the study's expression gives the bars needed before its first value
        int start = Math.max(0, kind.evaluate(params) - 1);
        String name = kind.name;
        if (name.equals("MACD")) {
            if (n <= start) return;
            double[] fast = Indicators.exponentialSmooth(c, p1, 0);
            double[] slow = Indicators.exponentialSmooth(c, p2, 0);
            double[] macd = new double[n];
            for (int i = 0; i < n; i++)
                macd[i] = fast[i] - slow[i];
            double[] signal = Indicators.exponentialSmooth(macd, 9, start);
            for (int i = start; i < n; i++) {
                out[0][i] = macd[i];
                if (i >= start + 8) {
                    out[1][i] = signal[i];
                    out[2][i] = macd[i] - signal[i];
                }
            }
        } else if (name.equals("EMA")) {
            double[] ema = Indicators.exponentialSmooth(c, p1, 0);
            for (int i = start; i < n; i++)
                out[0][i] = ema[i];
        } else if (name.equals("CMO")) {
            double[] cmo = Indicators.momentumOscillator(c, p1);
            for (int i = start; i < n; i++)
                out[0][i] = cmo[i] == Double.MIN_VALUE ? 0 : cmo[i];
        } else if (name.equals("STOCH")) {
            double[] k = new double[n];
            for (int i = 0; i < n; i++) {
                double hh = Indicators.maxPositive(h, i, p1), ll = Indicators.minPositive(l, i, p1);
                k[i] = hh > ll ? 100.0 * (c[i] - ll) / (hh - ll) : 50.0;
            }
            for (int i = Math.min(start, p1 - 1); i < n; i++) {
                out[0][i] = k[i];
                if (i >= start) out[1][i] = Indicators.simpleMovingAverage(k, i, p2);
            }
        } else if (name.equals("CCI")) {
            double[] tp = new double[n];
            for (int i = 0; i < n; i++)
                tp[i] = (h[i] + l[i] + c[i]) / 3.0;
            for (int i = Math.max(start, p1 - 1); i < n; i++) {
                double ma = Indicators.simpleMovingAverage(tp, i, p1);
                double md = Indicators.meanAbsDeviation(tp, ma, i, p1);
                out[0][i] = md != 0 ? (tp[i] - ma) / (0.015 * md) : 0;
            }
        } else if (name.equals("HEATINDEX")) {
            align(data.heatIndex, series.dates, out[0]);
        } else if (name.equals("RATIO") || name.equals("SPREAD") || name.equals("CORREL")) {
            double[] other = new double[n];
            align(source, series.dates, other);
            // correlation leaves out the pairs that are not both positive, so a missing bar is 0
            double[] known = new double[n];
            for (int i = 0; i < n; i++)
                known[i] = Double.isNaN(other[i]) ? 0 : other[i];
            for (int i = start; i < n; i++) {
                if (name.equals("CORREL")) {
                    out[0][i] = Indicators.correlation(c, known, i, p1);
                } else if (!Double.isNaN(other[i])) {
                    out[0][i] = name.equals("RATIO") ? (other[i] != 0 ? c[i] / other[i] : Double.NaN) : c[i] - other[i];
                }
            }
        } else {
            for (int i = start; i < n; i++)
                computeAt(name, i, p1, p2, h, l, c, v, out);
        }
        if (!overlay) rescale();
    }

    /**
     * As TimeSeries.rescale, but leaving out missing values: all values are divided by the scale
     * of the largest one, which the axis labels multiply back.
     */
    private final void rescale() {
        double max = 0;
        double[][] values = series.values;
        for (int k = 0; k < values.length; k++)
            for (int i = 0; i < values[k].length; i++)
                if (!Double.isNaN(values[k][i])) max = Math.max(max, Math.abs(values[k][i]));
        series.scaleIndex = DateUtil.findScaleIndex(max);
        double unit = DateUtil.scales[series.scaleIndex];
        if (unit == 1.0) return;
        for (int k = 0; k < values.length; k++)
            for (int i = 0; i < values[k].length; i++)
                values[k][i] /= unit;
    }

    // the studies whose value at a bar needs only the bars up to it
    private static final void computeAt(String name, int i, int p1, int p2, double[] h, double[] l, double[] c, double[] v, double[][] out) {
        if (name.equals("SMA")) {
            out[0][i] = Indicators.simpleMovingAverage(c, i, p1);
        } else if (name.equals("WMA")) {
            out[0][i] = Indicators.linearWeightedAverage(c, i, p1);
        } else if (name.equals("BB")) {
            double mid = Indicators.simpleMovingAverage(c, i, p1);
            double sd = Indicators.standardDeviation(c, i, p1);
            out[0][i] = mid + p2 * sd;
            out[1][i] = mid;
            out[2][i] = mid - p2 * sd;
        } else if (name.equals("PCH") || name.equals("HILO")) {
            out[0][i] = Indicators.maxPositive(h, i, p1);
            out[1][i] = Indicators.minPositive(l, i, p1);
        } else if (name.equals("LRC")) {
            LinearFit fit = Indicators.fitLine(c, i, p1);
            if (fit != null && i >= p1 - 1) {
                out[0][i] = Indicators.trendExtreme(h, i, p1, false);
                out[1][i] = fit.slope * i + fit.intercept;
                out[2][i] = Indicators.trendExtreme(l, i, p1, true);
            }
        } else if (name.equals("VMA")) {
            out[0][i] = Indicators.simpleMovingAverage(v, i, p1);
        } else if (name.equals("ROC") || name.equals("PERF")) {
            if (i >= p1) out[0][i] = Indicators.percentChange(c, i, p1);
        } else if (name.equals("WILLR")) {
            double hh = Indicators.maxPositive(h, i, p1), ll = Indicators.minPositive(l, i, p1);
            out[0][i] = hh > ll ? -100.0 * (hh - c[i]) / (hh - ll) : -50.0;
        } else if (name.equals("STDDEV")) {
            out[0][i] = Indicators.standardDeviation(c, i, p1);
        } else if (name.equals("STDERR")) {
            if (i >= 2) out[0][i] = Indicators.standardError(c, i, p1);
        } else if (name.equals("RSQ")) {
            out[0][i] = Indicators.rSquared(c, i, p1);
        } else if (name.equals("SLOPE")) {
            LinearFit fit = Indicators.fitLine(c, i, p1);
            if (fit != null) out[0][i] = fit.slope;
        }
    }

    /**
     * The closes of another series at the given times; NaN where it has no bar.
     */
    private static final void align(HistoricalSeries other, long[] times, double[] to) {
        for (int i = 0; i < times.length; i++) {
            int j = other == null || other.getCount() == 0 ? -1 : other.indexOfTime(times[i]);
            to[i] = j == -1 ? Double.NaN : other.closes[j];
        }
    }

    /**
     * Widens range {min, max} by the values of bars first to last.
     */
    public final void widen(int first, int last, double[] range) {
        if (series == null) return;
        for (int k = 0; k < series.values.length; k++)
            for (int i = Math.max(0, first); i <= last && i < series.dates.length; i++) {
                double value = series.values[k][i];
                if (Double.isNaN(value)) continue;
                if (value < range[0]) range[0] = value;
                if (value > range[1]) range[1] = value;
            }
    }

    /**
     * The first value of line 0 from bar first on, or NaN.
     */
    public final double firstValue(int first, int last) {
        if (series == null) return Double.NaN;
        for (int i = Math.max(0, first); i <= last && i < series.dates.length; i++)
            if (!Double.isNaN(series.values[0][i])) return series.values[0][i];
        return Double.NaN;
    }

    // Drawing

    /**
     * Draws the lines over the bars on show, broken where values are missing, and the levels
     * dotted across the pane. Percent is set for a comparison on a percent scale: its values are
     * then drawn as the change from its first value on show. The third MACD line is drawn as bars
     * from zero.
     */
    public final void plot(Graphics g, DateAxis dates, boolean percent) {
        if (series == null || axis == null) return;
        int first = dates.getOffset();
        int last = dates.getRight();
        int half = dates.getWidth() / 2;
        if (levels != null && !overlay) {
            g.setColor(Color.gray);
            for (int k = 0; k < levels.length; k++) {
                int y = axis.valueToPixel(levels[k] / DateUtil.scales[series.scaleIndex]);
                for (int x = dates.axis; x < dates.right; x += 4)
                    g.drawLine(x, y, x + 1, y);
            }
        }
        double base = percent ? firstValue(first, last) : Double.NaN;
        for (int k = 0; k < series.values.length; k++) {
            g.setColor(getColor(k));
            double[] values = series.values[k];
            boolean bars = k == 2 && kind != null && kind.name.equals("MACD");
            int zero = axis.valueToPixel(0);
            int px = -1, py = -1;
            for (int i = first; i <= last && i < values.length; i++) {
                if (Double.isNaN(values[i])) {
                    px = -1;
                    continue;
                }
                int x = dates.xOfIndex(i) + half;
                int y = percent ? axis.percentToPixel(100.0 * (values[i] / base - 1.0)) : axis.valueToPixel(values[i]);
                if (bars)
                    g.drawLine(x, zero, x, y);
                else if (px != -1)
                    g.drawLine(px, py, x, y);
                px = x;
                py = y;
            }
        }
    }

    /**
     * Draws the label in the label row in the study's colour; the label can be picked.
     */
    public final void draw(Graphics g, int flags, Vector hits) {
        g.setFont(normalFont);
        FontMetrics fm = g.getFontMetrics();
        String text = getStudyLabel();
        int x = labelArea.left + 4;
        g.setColor(getColor(0));
        g.drawString(text, x, labelArea.baseline - 3);
        if (hits != null)
            hits.addElement(new HitRegion(4, x, labelArea.top, fm.stringWidth(text), labelArea.height, text, this));
    }
}
