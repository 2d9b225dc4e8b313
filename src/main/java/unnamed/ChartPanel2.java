package unnamed;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The chart of a ChartController: the price pane in one of seven styles, the volume pane and the
 * study panes below it, their value axes and the shared date axis, the info strip at the top and
 * a footer of links. It is drawn into a back buffer (redrawn when the layout, the data or the bars
 * on show change); the drawings of the overlay and the mouse handler's crosshair go on top of it.
 * <p>
 * Mouse and key events are passed to the ChartMouseHandler under syncLock, which also guards the
 * data: the chart's series arrive through submit (from the quote cache) and appendBar (from the
 * turbo stream).
 */
public class ChartPanel2 extends Canvas implements Fonts {
    /** Date and time of the bars in stream lines. */
    public static final DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

    // the least number of bars zooming in leaves on show
    private static final int MIN_BARS = 10;
    // width of the price axis right of the plot
    private static final int AXIS_WIDTH = 60;
    // percent of the plot width the expanded area takes, by size Small..Super
    private static final int[] EXPANDED_PERCENT = { 10, 20, 33, 50 };

    /** The shared date axis. */
    public final DateAxis dataView = new DateAxis();
    /** The price pane, whose axis is the price axis. */
    public final ChartAxis mainPane;
    /** The scale of the comparisons drawn over the prices, except in the percent style. */
    public final ChartAxis secondaryAxis;
    public final ChartAxis volumePane;
    /** The panes below the price pane: volume first, when shown, then the study panes. */
    public Vector panes = new Vector();
    /** The pane under the pointer, or null. */
    public ChartAxis activePane = null;
    /** The drawing layer. */
    public final ChartStudyPanel overlay;

    /** The chart's series; null until one has loaded. */
    public HistoricalSeries priceData = null;
    /** The studies and comparisons on the chart. */
    public Vector indicators = new Vector();
    /** The comparisons, Indicators made with a symbol. */
    public Vector compareItems = new Vector();
    /** The colour cycle of the series; black, the prices' colour, comes first. */
    public Color[] colors = { Color.black, Color.blue, Color.red, new Color(0, 128, 0), Color.magenta, new Color(255, 128, 0),
                              new Color(0, 128, 128), Color.gray };

    public ChartArea plotArea = new ChartArea();
    public ChartArea infoArea = new ChartArea();
    /** The label row of the volume pane; the info strip writes the volume at its right end. */
    public ChartArea priceLabelArea = new ChartArea();

    public boolean colorBars = false;
    public boolean hideStudies = false;
    /** Hides the values of all studies in the label rows. */
    public boolean hideValues = false;
    /** False while there are no bars to point at. */
    public boolean interactive = false;
    /** While set, a view that shows the last bar keeps showing it as bars are added. */
    public boolean live = false;
    /** While set, the title shows the last price and change of the series. */
    public boolean streamingMode = false;
    /** Reserves the top of the price pane for the label rows of its studies. */
    public boolean reserveSpace = false;
    public boolean showCandlePatterns = true;
    public boolean showIndicators = false;
    public boolean showVolume = false;
    /** Pixels of expanded area right of the last bar. */
    public int padding = 0;
    /** From the left of a bar's slot to its middle, where the crosshair goes. */
    public int pixelOffset = 0;
    /** The replay running, if any. */
    public StreamThread activeStream = null;

    private final ChartController controller;
    private final GlobalContext host;
    private final Object syncLock = new Object();
    private final InfoCanvas infoCanvas;
    private final ChartMouseHandler handler;
    private Image offscreen = null;
    private Graphics offscreenGraphics = null;
    private Graphics graphics = null;
    private FontMetrics fontMetrics;
    private FontMetrics labelMetrics;
    private int chartStyle = 1;
    private int crosshairMode = 1;
    // the component the pointer went to on leaving the chart; no crosshair is drawn meanwhile
    private Object focusOwner = null;
    private Rectangle helpLinkBounds = null;
    private Rectangle agreementBounds = null;
    private Vector linkBounds = new Vector();
    private Vector linkUrls = new Vector();

    // the study panes by name, as the overlay names its views
    private Hashtable paneTable = new Hashtable();
    // stream scaling parameters by study key
    private Hashtable indicatorParams = new Hashtable();
    private boolean layoutValid = false;
    private int drawnOffset = -1, drawnCount = -1, drawnWidth = 0, drawnHeight = 0;
    private boolean logScale = false;
    private boolean expanded = false;
    private int expandedAreaSize = 0;
    private boolean intraday = false;
    private int frequency = 0;
    private Image watermark = null;
    // percent of the load done, shown in the info strip while loading; -1 when not loading
    private int progress = -1;

    public ChartPanel2(ChartController controller) {
        this.controller = controller;
        this.host = controller.app;
        mainPane = newAxis();
        secondaryAxis = newAxis();
        volumePane = newAxis();
        overlay = new ChartStudyPanel(controller.app, controller, paneTable, dataView, mainPane, volumePane, this, colors);
        infoCanvas = new InfoCanvas(this);
        handler = new ChartMouseHandler(this);
        fontMetrics = getFontMetrics(boldFont);
        labelMetrics = getFontMetrics(normalFont);
        setBackground(Colors.background);
    }

    private final ChartAxis newAxis() {
        ChartAxis axis = new ChartAxis(this);
        axis.points = new Vector();
        return axis;
    }

    // Accessors for the mouse handler and the info strip

    public static final Rectangle agreementBounds(ChartPanel2 c) { return c.agreementBounds; }
    public static final int chartStyle(ChartPanel2 c) { return c.chartStyle; }
    public static final int crosshairMode(ChartPanel2 c) { return c.crosshairMode; }
    public static final Object focusOwner(ChartPanel2 c) { return c.focusOwner; }
    public static final FontMetrics fontMetrics(ChartPanel2 c) { return c.fontMetrics; }
    public static final ChartController getController(ChartPanel2 c) { return c.controller; }
    public static final Graphics graphics(ChartPanel2 c) { return c.graphics; }
    public static final Rectangle helpLinkBounds(ChartPanel2 c) { return c.helpLinkBounds; }
    public static final GlobalContext host(ChartPanel2 c) { return c.host; }
    public static final Vector indicators(ChartPanel2 c) { return c.indicators; }
    public static final InfoCanvas infoCanvas(ChartPanel2 c) { return c.infoCanvas; }
    public static final FontMetrics labelMetrics(ChartPanel2 c) { return c.labelMetrics; }
    public static final Vector linkBounds(ChartPanel2 c) { return c.linkBounds; }
    public static final Vector linkUrls(ChartPanel2 c) { return c.linkUrls; }
    public static final Graphics offscreenGraphics(ChartPanel2 c) { return c.offscreenGraphics; }
    public static final Object syncLock(ChartPanel2 c) { return c.syncLock; }

    /**
     * Has the back buffer drawn again at the next paint.
     */
    public static final void invalidateLayout(ChartPanel2 c) {
        c.layoutValid = false;
    }

    /**
     * Shows a loading message, with the percent done as a bar beside the info strip. A null text
     * with a percent below 0 takes them away again, as after a failed load.
     */
    public static final void showProgress(ChartPanel2 c, String text, int percent) {
        if (c == null) return;
        synchronized (c.syncLock) {
            c.progress = percent;
            InfoCanvas.setMessage(c.infoCanvas, text);
            if (percent < 0) c.layoutValid = false;
            c.infoCanvas.drawInfo();
            c.drawProgress();
        }
        c.repaint();
    }

    // Events, passed to the mouse handler

    public boolean mouseDown(Event e, int x, int y) {
        synchronized (syncLock) {
            return handler.handlePress(e, x, y);
        }
    }

    public boolean mouseUp(Event e, int x, int y) {
        synchronized (syncLock) {
            return handler.handleRelease(e, x, y);
        }
    }

    public boolean mouseDrag(Event e, int x, int y) {
        synchronized (syncLock) {
            return handler.handleDrag(e, x, y);
        }
    }

    public boolean mouseMove(Event e, int x, int y) {
        synchronized (syncLock) {
            return handler.handleMouseMove(e, x, y);
        }
    }

    public boolean mouseEnter(Event e, int x, int y) {
        synchronized (syncLock) {
            focusOwner = null;
            return handler.handleMouseEnter(e, x, y);
        }
    }

    public boolean mouseExit(Event e, int x, int y) {
        synchronized (syncLock) {
            focusOwner = getParent();
            repaint();
            return handler.handleMouseExit(e, x, y);
        }
    }

    public boolean keyDown(Event e, int key) {
        synchronized (syncLock) {
            return handler.handleKey(e, key);
        }
    }

    // Painting

    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Copies the back buffer, redrawn first when needed, then draws the overlay's items and the
     * crosshair on top.
     */
    public void paint(Graphics g) {
        synchronized (syncLock) {
            Dimension d = getSize();
            if (d.width <= 0 || d.height <= 0) return;
            if (offscreen == null || d.width != drawnWidth || d.height != drawnHeight) {
                if (offscreenGraphics != null) offscreenGraphics.dispose();
                offscreen = createImage(d.width, d.height);
                if (offscreen == null) return;
                offscreenGraphics = offscreen.getGraphics();
                drawnWidth = d.width;
                drawnHeight = d.height;
                layoutValid = false;
            }
            if (!layoutValid || dataView.getOffset() != drawnOffset || dataView.getVisibleCount() != drawnCount) {
                render(offscreenGraphics, d.width, d.height);
                infoCanvas.drawInfo();
                drawProgress();
            }
            g.drawImage(offscreen, 0, 0, this);
            overlay.paintStudies(g, true);
            graphics = g;
            handler.paint();
        }
        if (controller.frame != null) controller.frame.syncInputIfPending();
    }

    /**
     * The whole chart as an image, with its drawings, for printing and mailing; highlight shows
     * the selected drawing as selected.
     */
    public final Image renderImage(boolean highlight) {
        synchronized (syncLock) {
            Dimension d = getSize();
            Image image = createImage(Math.max(1, d.width), Math.max(1, d.height));
            if (image == null) return null;
            Graphics g = image.getGraphics();
            if (offscreen != null && layoutValid && d.width == drawnWidth && d.height == drawnHeight) {
                g.drawImage(offscreen, 0, 0, null);
            } else {
                render(g, d.width, d.height);
            }
            overlay.paintStudies(g, highlight);
            g.dispose();
            return image;
        }
    }

    private final void drawProgress() {
        if (offscreenGraphics == null || progress < 0) return;
        int width = drawnWidth - plotArea.right - 6;
        offscreenGraphics.setColor(Colors.background);
        offscreenGraphics.fillRect(plotArea.right + 2, infoArea.top + 2, width + 1, infoArea.height - 4);
        offscreenGraphics.setColor(Color.blue);
        offscreenGraphics.fillRect(plotArea.right + 2, infoArea.top + 3, width * Math.min(100, progress) / 100, infoArea.height - 6);
        offscreenGraphics.setColor(Colors.border);
        offscreenGraphics.drawRect(plotArea.right + 2, infoArea.top + 2, width, infoArea.height - 5);
    }

    // Layout and scales

    /**
     * Places the info strip, the panes, their label rows and the footer, and sets the scales of
     * the panes for the bars on show.
     */
    private final void layoutChart(int width, int height) {
        int rowHeight = labelMetrics.getHeight() + 2;
        infoArea.setBounds(0, 0, width, labelMetrics.getHeight() + 6);
        int top = infoArea.bottom;
        int bottom = height - 2 * rowHeight - 1;
        plotArea.setBounds(0, top, width - AXIS_WIDTH, Math.max(1, bottom - top));
        int plotWidth = plotArea.width - 2;
        padding = expanded ? plotWidth * EXPANDED_PERCENT[expandedAreaSize] / 100 : 2;
        dataView.setBounds(plotArea.left + 1, plotArea.right - 1, padding);
        pixelOffset = dataView.getWidth() / 2;
        int lower = panes.size();
        int paneHeight = lower == 0 ? 0 : Math.min(plotArea.height / 5, plotArea.height * 2 / 5 / lower);
        int mainHeight = plotArea.height - lower * paneHeight;
        place(mainPane, top, mainHeight);
        place(secondaryAxis, top, mainHeight);
        int y = top + mainHeight;
        for (int i = 0; i < lower; i++) {
            ChartAxis pane = (ChartAxis) panes.elementAt(i);
            place(pane, y, paneHeight);
            if (pane.series != null) pane.series.labelArea.setBounds(plotArea.left, y + 1, 0, rowHeight);
            y += paneHeight;
        }
        priceLabelArea.setBounds(plotArea.left, volumePane.topOffset + 1, 0, rowHeight);
        // the price pane's first row holds the title, the next ones its studies
        int row = 1;
        for (int i = 0; i < indicators.size(); i++) {
            Indicator indicator = (Indicator) indicators.elementAt(i);
            if (indicator.visible && indicator.overlay)
                indicator.labelArea.setBounds(plotArea.left, mainPane.topOffset + 1 + row++ * rowHeight, 0, rowHeight);
        }
        computeScales();
    }

    private static final void place(ChartAxis axis, int top, int height) {
        axis.topOffset = top;
        axis.pixelLength = height;
        axis.bottomOffset = top + height;
    }

    /**
     * Scales each pane to the values of the bars on show: prices and the studies over them (as
     * change from the first bar in the percent style), the comparisons on their own scale, the
     * volume from zero, and each study pane to its values or its fixed range.
     */
    private final void computeScales() {
        int first = dataView.getOffset();
        int last = dataView.getRight();
        if (priceData == null || last < first) return;
        int base = priceData.getFirstIndex();
        boolean percent = chartStyle == 5;
        boolean closesOnly = chartStyle == 2 || chartStyle == 3 || percent;
        double[][] ha = chartStyle == 7 ? heikinAshi() : null;
        double[] range = { Double.MAX_VALUE, -Double.MAX_VALUE };
        double maxVolume = 0;
        for (int i = first; i <= last; i++) {
            int j = base + i;
            double low = closesOnly ? priceData.closes[j] : priceData.lows[j];
            double high = closesOnly ? priceData.closes[j] : priceData.highs[j];
            if (ha != null) {
                low = Math.min(low, ha[2][i]);
                high = Math.max(high, ha[1][i]);
            }
            range[0] = Math.min(range[0], low);
            range[1] = Math.max(range[1], high);
            maxVolume = Math.max(maxVolume, priceData.volumes[j]);
        }
        double[] compared = { Double.MAX_VALUE, -Double.MAX_VALUE };
        for (int i = 0; i < indicators.size(); i++) {
            Indicator indicator = (Indicator) indicators.elementAt(i);
            if (!indicator.visible || !indicator.overlay) continue;
            if (indicator.kind != null) {
                indicator.widen(first, last, range);
            } else if (percent) {
                // a comparison's change from its own first value on show
                double[] own = { Double.MAX_VALUE, -Double.MAX_VALUE };
                indicator.widen(first, last, own);
                double start = indicator.firstValue(first, last);
                if (own[0] <= own[1] && start != 0 && !Double.isNaN(start)) {
                    compared[0] = Math.min(compared[0], 100.0 * (own[0] / start - 1.0));
                    compared[1] = Math.max(compared[1], 100.0 * (own[1] / start - 1.0));
                }
            } else {
                indicator.widen(first, last, compared);
            }
        }
        mainPane.percentScale = percent;
        mainPane.logScale = logScale && !percent && range[0] > 0;
        if (percent) {
            double start = priceData.closes[base + first];
            mainPane.percentBase = start;
            double low = 100.0 * (range[0] / start - 1.0), high = 100.0 * (range[1] / start - 1.0);
            if (compared[0] <= compared[1]) {
                low = Math.min(low, compared[0]);
                high = Math.max(high, compared[1]);
            }
            double margin = Math.max(0.5, (high - low) * 0.05);
            mainPane.percentOffset = low - margin;
            mainPane.valueSpan = high - low + 2 * margin;
        } else {
            scale(mainPane, range[0], range[1], 0.05);
            if (compared[0] <= compared[1]) scale(secondaryAxis, compared[0], compared[1], 0.05);
        }
        scale(volumePane, 0, maxVolume, 0.1);
        volumePane.minValue = 0;
        volumePane.valueRange = volumePane.maxValue;
        for (int i = 0; i < panes.size(); i++) {
            ChartAxis pane = (ChartAxis) panes.elementAt(i);
            Indicator indicator = pane.series;
            if (indicator == null || indicator.series == null) continue;
            double unit = DateUtil.scales[indicator.series.scaleIndex];
            if (indicator.scaleMax > indicator.scaleMin) {
                scale(pane, indicator.scaleMin / unit, indicator.scaleMax / unit, 0.05);
            } else {
                double[] values = { Double.MAX_VALUE, -Double.MAX_VALUE };
                indicator.widen(first, last, values);
                if (values[0] <= values[1]) scale(pane, values[0], values[1], 0.1);
            }
        }
        reserveSpace = false;
        for (int i = 0; i < indicators.size(); i++)
            if (((Indicator) indicators.elementAt(i)).visible && ((Indicator) indicators.elementAt(i)).overlay) reserveSpace = true;
    }

    // sets the axis to min..max widened by a fraction of the span on both sides
    private static final void scale(ChartAxis axis, double min, double max, double margin) {
        double span = max - min;
        if (span <= 0) span = Math.max(1e-6, Math.abs(max) * 0.1 + 1e-6);
        axis.minValue = min - span * margin;
        axis.maxValue = max + span * margin;
        if (axis.logScale && axis.minValue <= 0) axis.minValue = min * 0.95;
        axis.valueRange = axis.maxValue - axis.minValue;
    }

    /**
     * Heikin-Ashi open, high, low and close of every bar, indexed as the date axis.
     */
    private final double[][] heikinAshi() {
        int n = priceData.getCount();
        int base = priceData.getFirstIndex();
        double[][] ha = new double[4][n];
        for (int i = 0; i < n; i++) {
            int j = base + i;
            double close = (priceData.opens[j] + priceData.highs[j] + priceData.lows[j] + priceData.closes[j]) / 4.0;
            double open = i == 0 ? (priceData.opens[j] + priceData.closes[j]) / 2.0 : (ha[0][i - 1] + ha[3][i - 1]) / 2.0;
            ha[0][i] = open;
            ha[1][i] = Math.max(priceData.highs[j], Math.max(open, close));
            ha[2][i] = Math.min(priceData.lows[j], Math.min(open, close));
            ha[3][i] = close;
        }
        return ha;
    }

    // Drawing the back buffer

    private final void render(Graphics g, int width, int height) {
        layoutChart(width, height);
        g.setColor(Colors.background);
        g.fillRect(0, 0, width, height);
        g.setFont(normalFont);
        if (watermark != null) {
            int w = watermark.getWidth(this), h = watermark.getHeight(this);
            if (w > 0 && h > 0)
                g.drawImage(watermark, plotArea.left + (plotArea.width - w) / 2, mainPane.topOffset + (mainPane.pixelLength - h) / 2, this);
        }
        drawFrame(g, mainPane);
        for (int i = 0; i < panes.size(); i++)
            drawFrame(g, (ChartAxis) panes.elementAt(i));
        if (priceData != null && dataView.getRight() >= dataView.getOffset()) {
            drawValueAxis(g, mainPane);
            for (int i = 0; i < panes.size(); i++)
                drawValueAxis(g, (ChartAxis) panes.elementAt(i));
            drawDates(g);
            g.clipRect(plotArea.left + 1, plotArea.top, plotArea.width - 1, plotArea.height);
            drawPrices(g);
            if (panes.contains(volumePane)) drawVolume(g);
            for (int i = 0; i < indicators.size(); i++) {
                Indicator indicator = (Indicator) indicators.elementAt(i);
                if (indicator.visible) indicator.plot(g, dataView, chartStyle == 5 && indicator.kind == null);
            }
            g.setClip(null);
            drawTitle(g);
            if (panes.contains(volumePane)) {
                g.setColor(Colors.text);
                g.drawString("Volume", priceLabelArea.left + 4, priceLabelArea.baseline - 3);
            }
        }
        drawLinks(g, width, height);
        layoutValid = true;
        drawnOffset = dataView.getOffset();
        drawnCount = dataView.getVisibleCount();
        Scrollbar scrollbar = controller.frame == null ? null : controller.frame.chartScrollbar;
        if (scrollbar != null)
            scrollbar.setValues(dataView.getOffset(), Math.max(1, dataView.getVisibleCount()), 0, Math.max(1, dataView.size()));
    }

    private final void drawFrame(Graphics g, ChartAxis pane) {
        g.setColor(Colors.border);
        g.drawRect(plotArea.left, pane.topOffset, plotArea.width, pane.pixelLength);
    }

    /**
     * Grid lines and labels at round values, written right of the plot: percent in the percent
     * style, volume (scaled from millions on) on the volume pane, the axis' own format elsewhere.
     */
    private final void drawValueAxis(Graphics g, ChartAxis pane) {
        boolean percent = pane.percentScale;
        double low = percent ? pane.percentOffset : pane.minValue;
        double high = percent ? pane.percentOffset + pane.valueSpan : pane.maxValue;
        int count = Math.max(2, pane.pixelLength / 40);
        double step = niceStep((high - low) / count);
        if (step <= 0 || Double.isNaN(step)) return;
        int ascent = labelMetrics.getAscent();
        // volumes in millions and more are written scaled, as "2.5M"
        int volumeScale = DateUtil.findScaleIndex(high);
        for (double v = Math.ceil(low / step) * step; v <= high; v += step) {
            int y = percent ? pane.percentToPixel(v) : pane.valueToPixel(v);
            if (y <= pane.topOffset + 2 || y >= pane.bottomOffset - 2) continue;
            String text;
            if (percent)
                text = DateUtil.formatDouble(v) + "%";
            else if (pane == volumePane)
                text = volumeScale > 3 ? DateUtil.formatDouble(v / DateUtil.scales[volumeScale]) + DateUtil.suffixes[volumeScale]
                                       : DateUtil.formatVolume((long) v);
            else
                text = pane.formatValue(v);
            g.setColor(Colors.BACKGROUND);
            for (int x = plotArea.left + 1; x < plotArea.right; x += 3)
                g.drawLine(x, y, x, y);
            g.setColor(Colors.text);
            g.drawLine(plotArea.right, y, plotArea.right + 3, y);
            if (text != null) g.drawString(text, plotArea.right + 5, y + ascent / 2);
        }
    }

    // a step of 1, 2 or 5 times a power of ten, not below the given one
    private static final double niceStep(double raw) {
        if (raw <= 0) return 0;
        double power = Math.pow(10, Math.floor(Math.log(raw) / Math.log(10)));
        double f = raw / power;
        return (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * power;
    }

    /**
     * Date labels under the panes, about one per 80 pixels, with a dotted line up through the
     * panes. Intraday labels give the time, and the date on a new day.
     */
    private final void drawDates(Graphics g) {
        SimpleDateFormat format = new SimpleDateFormat(intraday ? "HH:mm" : frequency >= 4 ? "yyyy" : frequency >= 2 ? "MMM yy" : "M/d/yy");
        SimpleDateFormat dayFormat = new SimpleDateFormat("M/d");
        int first = dataView.getOffset();
        int last = dataView.getRight();
        int step = Math.max(1, (int) Math.ceil(80.0 / Math.max(1, dataView.getPlotWidth()) * dataView.getVisibleCount()));
        int y = plotArea.bottom + labelMetrics.getAscent() + 2;
        Date previous = null;
        for (int i = first; i <= last; i += step) {
            Date date = dataView.getDate(i);
            boolean newDay = intraday && (previous == null || date.getDate() != previous.getDate());
            String text = newDay ? dayFormat.format(date) : format.format(date);
            previous = date;
            int x = dataView.xOfIndex(i) + pixelOffset;
            g.setColor(Colors.BACKGROUND);
            for (int py = plotArea.top + 1; py < plotArea.bottom; py += 3)
                g.drawLine(x, py, x, py);
            g.setColor(Colors.text);
            g.drawLine(x, plotArea.bottom, x, plotArea.bottom + 2);
            if (x + labelMetrics.stringWidth(text) / 2 < plotArea.right)
                g.drawString(text, Math.max(plotArea.left, x - labelMetrics.stringWidth(text) / 2), y);
        }
    }

    /**
     * The bars on show in the price style: 1 bar, 2 line, 3 area, 4 candle, 5 percent (a line on
     * the percent scale), 6 OTACATS (candles coloured by the change from the previous close), 7
     * Heikin-Ashi. Colour bars colour bars and candles by that change too.
     */
    private final void drawPrices(Graphics g) {
        int first = dataView.getOffset();
        int last = dataView.getRight();
        int base = priceData.getFirstIndex();
        int slot = dataView.getWidth();
        int half = slot / 2;
        double[][] ha = chartStyle == 7 ? heikinAshi() : null;
        if (chartStyle == 2 || chartStyle == 3 || chartStyle == 5) {
            int n = last - first + 1;
            int[] xs = new int[n + 2], ys = new int[n + 2];
            for (int i = first; i <= last; i++) {
                xs[i - first] = dataView.xOfIndex(i) + half;
                ys[i - first] = mainPane.valueToPixel(priceData.closes[base + i]);
            }
            if (chartStyle == 3) {
                xs[n] = xs[n - 1];
                ys[n] = mainPane.bottomOffset;
                xs[n + 1] = xs[0];
                ys[n + 1] = mainPane.bottomOffset;
                g.setColor(new Color(176, 196, 222));
                g.fillPolygon(xs, ys, n + 2);
            }
            g.setColor(Color.black);
            g.drawPolyline(xs, ys, n);
            return;
        }
        for (int i = first; i <= last; i++) {
            int j = base + i;
            double open = ha != null ? ha[0][i] : priceData.opens[j];
            double high = ha != null ? ha[1][i] : priceData.highs[j];
            double low = ha != null ? ha[2][i] : priceData.lows[j];
            double close = ha != null ? ha[3][i] : priceData.closes[j];
            double previous = j > base ? priceData.closes[j - 1] : priceData.opens[j];
            Color color = Color.black;
            if (chartStyle == 6 || (colorBars && ha == null))
                color = priceData.closes[j] >= previous ? Colors.UP : Colors.DOWN;
            else if (ha != null)
                color = close >= open ? Colors.UP : Colors.DOWN;
            int x = dataView.xOfIndex(i);
            int yHigh = mainPane.valueToPixel(high), yLow = mainPane.valueToPixel(low);
            int yOpen = mainPane.valueToPixel(open), yClose = mainPane.valueToPixel(close);
            g.setColor(color);
            if (chartStyle == 1) {
                g.drawLine(x + half, yHigh, x + half, yLow);
                g.drawLine(x, yOpen, x + half, yOpen);
                g.drawLine(x + half, yClose, x + slot - 1, yClose);
            } else {
                g.drawLine(x + half, yHigh, x + half, yLow);
                int body = Math.max(1, slot - 2);
                int left = x + half - body / 2;
                int top = Math.min(yOpen, yClose), h = Math.max(1, Math.abs(yOpen - yClose));
                if (close >= open) {
                    g.setColor(Colors.background);
                    g.fillRect(left, top, body, h);
                    g.setColor(color);
                    g.drawRect(left, top, body, h);
                } else {
                    g.fillRect(left, top, body + 1, h + 1);
                }
            }
        }
    }

    private final void drawVolume(Graphics g) {
        int first = dataView.getOffset();
        int last = dataView.getRight();
        int base = priceData.getFirstIndex();
        int body = Math.max(1, dataView.getWidth() - 1);
        int zero = volumePane.valueToPixel(0);
        for (int i = first; i <= last; i++) {
            int j = base + i;
            Color color = Color.gray;
            if (colorBars)
                color = j > base && priceData.closes[j] < priceData.closes[j - 1] ? Colors.DOWN : Colors.UP;
            g.setColor(color);
            int y = volumePane.valueToPixel(priceData.volumes[j]);
            g.fillRect(dataView.xOfIndex(i), y, body, Math.max(1, zero - y));
        }
    }

    /**
     * The symbol and description in the price pane's first row, followed while streaming by the
     * last price, change and percent change.
     */
    private final void drawTitle(Graphics g) {
        StringBuffer title = new StringBuffer(priceData.getSymbol());
        if (!DateUtil.isBlank(priceData.label) && !priceData.label.equals(priceData.getSymbol()))
            title.append("  ").append(priceData.label);
        if (streamingMode && priceData.lastPriceText != null) {
            title.append("  ").append(priceData.lastPriceText);
            if (priceData.changeText != null) title.append(' ').append(priceData.changeText);
            if (priceData.percentChangeText != null) title.append(' ').append(priceData.percentChangeText);
        }
        g.setFont(boldFont);
        g.setColor(Colors.text);
        g.drawString(title.toString(), plotArea.left + 4, mainPane.topOffset + labelMetrics.getHeight());
        g.setFont(normalFont);
    }

    /**
     * The footer links, right-aligned: the help page, the terms of use when the site names them,
     * and News & Research for a plain stock symbol while the "tdc" option is on.
     */
    private final void drawLinks(Graphics g, int width, int height) {
        linkBounds.removeAllElements();
        linkUrls.removeAllElements();
        String symbol = getSymbol();
        if (controller.hasOption("tdc") && symbol.length() > 0 && symbol.indexOf(':') < 0 && !Flags.isIndexSymbol(symbol)
                && !Flags.isFuturesSymbol(symbol) && !Flags.isOptionSymbol(symbol) && !Flags.isSpotSymbol(symbol)) {
            linkUrls.addElement("http://www.charts.example/explore/research.jsp?symbol=" + symbol);
        }
        g.setFont(smallFont);
        FontMetrics fm = g.getFontMetrics();
        int y = height - 3;
        int x = width - 4;
        helpLinkBounds = drawLink(g, fm, "Help", x, y);
        x = helpLinkBounds.x - 12;
        agreementBounds = null;
        if (controller.getSetting("agreement.script") != null) {
            agreementBounds = drawLink(g, fm, "Terms of Use", x, y);
            x = agreementBounds.x - 12;
        }
        for (int i = 0; i < linkUrls.size(); i++) {
            Rectangle bounds = drawLink(g, fm, "News & Research", x, y);
            linkBounds.addElement(bounds);
            x = bounds.x - 12;
        }
        g.setFont(normalFont);
    }

    // an underlined link ending at x on baseline y; its bounds
    private static final Rectangle drawLink(Graphics g, FontMetrics fm, String text, int right, int y) {
        int width = fm.stringWidth(text);
        g.setColor(Color.blue);
        g.drawString(text, right - width, y);
        g.drawLine(right - width, y + 1, right, y + 1);
        return new Rectangle(right - width, y - fm.getAscent(), width, fm.getAscent() + 2);
    }

    // Data

    /**
     * Takes a finished request of the quote cache: "quotedata" is a new series for the chart,
     * "streamdata" carries stream lines, and anything else is the series of another symbol, a
     * study's or a comparison's. The studies are computed again with it.
     */
    public final void submit(LoaderParams request) {
        synchronized (syncLock) {
            if (request.type.equals("streamdata")) {
                applyLines((Vector) request.data);
            } else if (request.type.equals("quotedata")) {
                setSeries((HistoricalSeries) request.series);
            } else {
                InfoCanvas.setMessage(infoCanvas, null);
                progress = -1;
                computeIndicators();
                layoutValid = false;
            }
        }
        repaint();
    }

    /**
     * Shows a new series. For another symbol the overlay takes that symbol's drawings; unless it
     * is a reload of the same symbol, duration and frequency, which keeps the view, every bar is
     * shown. The symbol field then shows the symbol.
     */
    private final void setSeries(HistoricalSeries series) {
        boolean same = priceData != null && priceData.getSymbol().equals(series.getSymbol());
        boolean reload = same && series.getAttribute("duration").equals(priceData.getAttribute("duration"));
        priceData = series;
        if (!same) overlay.loadRecords(series.getSymbol());
        InfoCanvas.setMessage(infoCanvas, null);
        progress = -1;
        interactive = series.getCount() > 0;
        dataView.setDates(dates(series), reload, live);
        applyLayout();
        if (controller.frame != null) controller.frame.requestInputSync();
    }

    private static final Date[] dates(HistoricalSeries series) {
        Date[] dates = new Date[series.getCount()];
        for (int i = 0; i < dates.length; i++)
            dates[i] = new Date(series.times[series.getFirstIndex() + i]);
        return dates;
    }

    /**
     * Stream lines: "bar|symbol|time|open|high|low|close|volume" sets a bar; "quote|symbol|time|
     * open|high|low|last|volume|change|..." brings the day's bar, or an intraday chart's last bar,
     * up to date and sets the last price and change; "info|symbol|description|..." names it.
     */
    private final void applyLines(Vector lines) {
        if (lines == null) return;
        for (int n = 0; n < lines.size(); n++) {
            String[] f = DateUtil.split((String) lines.elementAt(n), '|');
            if (f.length < 3) continue;
            HistoricalSeries series = seriesFor(f[1]);
            if (series == null) continue;
            try {
                if (f[0].equals("info")) {
                    series.label = f[2];
                    continue;
                }
                if (f.length < 8) continue;
                long time = dateFormat.parse(f[2]).getTime();
                double open = Double.valueOf(f[3]).doubleValue(), high = Double.valueOf(f[4]).doubleValue();
                double low = Double.valueOf(f[5]).doubleValue(), close = Double.valueOf(f[6]).doubleValue();
                long volume = (long) Double.valueOf(f[7]).doubleValue();
                if (f[0].equals("bar")) {
                    setBar(series, time, open, high, low, close, volume, false);
                } else if (f[0].equals("quote")) {
                    applyQuote(series, time, open, high, low, close, volume);
                    if (f.length > 8) {
                        double change = DateUtil.parseDouble(f[8], 0.0);
                        series.lastPriceText = priceFormat.format(close);
                        series.changeText = currencyFormat.format(change);
                        series.percentChangeText = close != change ? percentFormat.format(change / (close - change) * 100.0) + "%" : null;
                    }
                } else {
                    continue;
                }
                dataChanged(series);
            } catch (Exception e) {
                Log.warn("CH.01: " + lines.elementAt(n) + " " + e);
            }
        }
    }

    // the chart's series or a comparison's, by symbol
    private final HistoricalSeries seriesFor(String symbol) {
        if (priceData != null && priceData.getSymbol().equals(symbol)) return priceData;
        for (int i = 0; i < compareItems.size(); i++) {
            Indicator item = (Indicator) compareItems.elementAt(i);
            if (item.symbols[0].equals(symbol)) return item.source;
        }
        return null;
    }

    /**
     * A quote updates the day's bar on a daily chart (adding it on a new day) and the last bar on
     * an intraday chart, whose bars come in bar lines.
     */
    private final void applyQuote(HistoricalSeries series, long time, double open, double high, double low, double last, long volume) {
        int i = series.getLastIndex();
        if (intraday) {
            if (i < series.getFirstIndex()) return;
            series.closes[i] = last;
            series.highs[i] = Math.max(series.highs[i], last);
            series.lows[i] = Math.min(series.lows[i], last);
            return;
        }
        long day = DateUtil.startOfDay(new Date(time)).getTime();
        if (i >= series.getFirstIndex() && DateUtil.startOfDay(new Date(series.times[i])).getTime() == day)
            setBar(series, series.times[i], open, high, low, last, volume, false);
        else
            setBar(series, day, open, high, low, last, volume, false);
    }

    /**
     * Sets the bar at the time, adding it when it is later than the last bar. With merge the bar
     * takes in the new prices (high and low widen, close and volume are replaced). A time between
     * two bars is ignored.
     */
    private static final boolean setBar(HistoricalSeries series, long time, double open, double high, double low, double close, long volume, boolean merge) {
        int last = series.getLastIndex();
        if (last < series.getFirstIndex() || time > series.times[last]) {
            series.append(new PriceBar2(new Date(time), open, high, low, close, volume, 0));
            return true;
        }
        int i = series.indexOfTime(time);
        if (i == -1) return false;
        if (merge) {
            series.highs[i] = Math.max(series.highs[i], high);
            series.lows[i] = Math.min(series.lows[i], low);
        } else {
            series.opens[i] = open;
            series.highs[i] = high;
            series.lows[i] = low;
        }
        series.closes[i] = close;
        series.volumes[i] = volume;
        return true;
    }

    /**
     * A streamed bar or tick of the series at the index among the stream's symbols: 0 is the
     * chart's own, 1 and on its comparisons. It is merged into the bar of its time, or added
     * after the last bar. The count and the five message-specific fields are not shown.
     */
    public final void appendBar(int seriesIndex, long time, double open, double high, double low, double close, long volume, double turnover,
                                int count, double a, double b, double c, double d, double e) {
        synchronized (syncLock) {
            HistoricalSeries series = seriesIndex == 0 ? priceData
                    : seriesIndex <= compareItems.size() ? ((Indicator) compareItems.elementAt(seriesIndex - 1)).source : null;
            if (series == null || !setBar(series, time, open, high, low, close, volume, true)) return;
            int i = series.indexOfTime(time);
            if (i != -1) series.turnovers[i] = (long) turnover;
            dataChanged(series);
        }
        repaint();
    }

    // after bars changed: the date axis and the side panel's quote follow the chart's series, the
    // studies are computed again
    private final void dataChanged(HistoricalSeries series) {
        if (series == priceData) {
            interactive = priceData.getCount() > 0;
            dataView.setDates(dates(priceData), true, live);
            controller.frame.sidePanel.update();
        }
        computeIndicators();
        layoutValid = false;
    }

    /**
     * The series the quote cache holds under the key, or null.
     */
    public final HistoricalSeries findSeries(String key) {
        return (HistoricalSeries) controller.quoteCache.quoteMap.get(key);
    }

    // Studies

    /**
     * Builds the studies of the controller's study set (hidden with hideStudies) and the
     * comparisons again, gives the studies with a pane of their own their panes, the volume pane
     * while the "volume.yes" option is on, and computes them.
     */
    public final void applyLayout() {
        synchronized (syncLock) {
            indicators.removeAllElements();
            PaneEntry set = controller.currentStudySet;
            if (set != null) {
                for (int i = 0; i < set.entries.size(); i++) {
                    Indicator indicator = new Indicator(this, (StudyEntry) set.entries.elementAt(i));
                    indicator.visible = !hideStudies;
                    IndicatorParams params = (IndicatorParams) indicatorParams.get(indicator.getName().toUpperCase());
                    if (params != null) {
                        if (!Double.isNaN(params.getScaleMin()) && !Double.isNaN(params.getScaleMax())) {
                            indicator.scaleMin = params.getScaleMin();
                            indicator.scaleMax = params.getScaleMax();
                        }
                        if (!Double.isNaN(params.getThreshold())) indicator.levels = new double[] { params.getThreshold() };
                    }
                    indicators.addElement(indicator);
                }
            }
            for (int i = 0; i < compareItems.size(); i++)
                indicators.addElement(compareItems.elementAt(i));
            panes.removeAllElements();
            paneTable.clear();
            overlay.items.removeAllElements();
            mainPane.colorIndex = 0;
            secondaryAxis.colorIndex = 0;
            showVolume = controller.hasOption("volume.yes");
            if (showVolume) {
                panes.addElement(volumePane);
                paneTable.put("Volume", volumePane);
            }
            showIndicators = false;
            for (int i = 0; i < indicators.size(); i++) {
                Indicator indicator = (Indicator) indicators.elementAt(i);
                if (!indicator.visible) continue;
                showIndicators = true;
                if (indicator.overlay) {
                    indicator.place(indicator.kind == null && chartStyle != 5 ? secondaryAxis : mainPane, null);
                    indicator.takeColors(secondaryAxis);
                } else {
                    ChartAxis pane = newAxis();
                    pane.series = indicator;
                    String name = indicator.getName();
                    for (int n = 2; paneTable.get(name) != null; n++)
                        name = indicator.getName() + n;
                    indicator.place(pane, name);
                    indicator.takeColors(pane);
                    panes.addElement(pane);
                    paneTable.put(name, pane);
                }
                overlay.items.addElement(indicator);
            }
            computeIndicators();
            layoutValid = false;
        }
        repaint();
    }

    // the other symbols' series come from the controller, which has the quote cache load them
    private final void computeIndicators() {
        if (priceData == null) return;
        String params = controller.frame == null ? null : controller.frame.buildDurationParams();
        for (int i = 0; i < indicators.size(); i++) {
            Indicator indicator = (Indicator) indicators.elementAt(i);
            if (indicator.symbols != null && params != null)
                indicator.source = (HistoricalSeries) controller.resolve(indicator.symbols[0], params);
            indicator.compute(priceData);
        }
    }

    /**
     * Stream parameters for the study with the key: its fixed range and its threshold level.
     */
    public final void setIndicatorParams(String key, IndicatorParams params) {
        indicatorParams.put(key.toUpperCase(), params);
        applyLayout();
    }

    /**
     * The comparisons' symbols joined with commas, for the stream; null when there are none.
     */
    public final String getExtraSymbols() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < compareItems.size(); i++)
            sb.append(i > 0 ? "," : "").append(((Indicator) compareItems.elementAt(i)).symbols[0]);
        return sb.length() == 0 ? null : sb.toString();
    }

    // Commands

    /**
     * A command typed as "##..." in the symbol box or given as the initial symbol:
     * "replay [MM/dd/yyyy]" replays the chart's bars from the date (by default the last 20 bars)
     * as a stream, "stop" ends the replay, "values" and "patterns" switch the study values and
     * the candle pattern names, and anything else is a layout "SYMBOL[,COMPARED,...]": the chart
     * loads the first symbol and compares it with the others.
     */
    public final void executeCommand(String command) {
        command = command.trim();
        if (command.startsWith("replay")) {
            String date = command.substring(6).trim();
            synchronized (syncLock) {
                if (priceData == null || priceData.getCount() == 0) return;
                Date from;
                try {
                    from = date.length() > 0 ? ChartController.dateFormat.parse(date)
                            : new Date(priceData.times[Math.max(priceData.getFirstIndex(), priceData.getLastIndex() - 19)]);
                } catch (Exception e) {
                    Log.warn("CH.02: " + command);
                    return;
                }
                replay(from);
            }
        } else if (command.equals("stop")) {
            if (activeStream != null) activeStream.cancelled = true;
            activeStream = null;
        } else if (command.equals("values")) {
            synchronized (syncLock) {
                hideValues = !hideValues;
                infoCanvas.drawInfo();
            }
            repaint();
        } else if (command.equals("patterns")) {
            showCandlePatterns = !showCandlePatterns;
            repaint();
        } else if (command.length() > 0 && controller.frame != null) {
            String[] symbols = DateUtil.split(command, ',');
            compareItems.removeAllElements();
            for (int i = 1; i < symbols.length; i++)
                if (symbols[i].trim().length() > 0) compareItems.addElement(new Indicator(this, controller.frame.resolveSymbol(symbols[i].trim())));
            controller.quoteCache.loadChart(controller.frame.resolveSymbol(symbols[0].trim()), controller.frame.buildDurationParams());
        }
    }

    // shows the bars before the date and streams the rest in again, following the last bar
    private final void replay(Date from) {
        if (activeStream != null) activeStream.cancelled = true;
        HistoricalSeries all = priceData;
        HistoricalSeries shown = new HistoricalSeries(all.getSymbol(), all.label);
        shown.precision = all.precision;
        shown.market = all.market;
        for (int i = all.getFirstIndex(); i <= all.getLastIndex() && all.times[i] < from.getTime(); i++)
            shown.append(all.getBar(i));
        priceData = shown;
        live = true;
        dataView.setDates(dates(shown), false, false);
        applyLayout();
        activeStream = new StreamThread(this, all, from);
        activeStream.start();
    }

    // Settings

    public final String getSymbol() {
        return priceData == null ? "" : priceData.getSymbol();
    }

    public final String getSymbolDescription() {
        return priceData == null ? null : priceData.label;
    }

    public final Date getLastDate() {
        return dataView.getLastDate();
    }

    /**
     * Pixels wide the bars on show take up, right of the date axis' left edge.
     */
    public final int getVisibleWidth() {
        return dataView.getPlotWidth();
    }

    public final boolean isIntraday() {
        return intraday;
    }

    /**
     * The bar frequency (0..4, daily to yearly) or, intraday, the minutes per bar; it sets how the
     * dates are written.
     */
    public final void setFrequency(int frequency, boolean intraday) {
        this.frequency = frequency;
        this.intraday = intraday;
        refresh();
    }

    public final int getPriceStyle() {
        return chartStyle;
    }

    /**
     * 1 bar, 2 line, 3 area, 4 candle, 5 percent, 6 OTACATS, 7 Heikin-Ashi.
     */
    public final void setPriceStyle(int style) {
        chartStyle = style;
        applyLayout();
    }

    public final int getCursorMode() {
        return crosshairMode;
    }

    /**
     * 0 no crosshair, 1 vertical line, 2 horizontal line, 3 both.
     */
    public final void setCursorMode(int mode) {
        crosshairMode = mode;
        repaint();
    }

    public final boolean isLogScale() {
        return logScale;
    }

    public final void setLogScale(boolean on) {
        logScale = on;
        refresh();
    }

    public final void setColorBars(boolean on) {
        colorBars = on;
        refresh();
    }

    public final boolean isExpanded() {
        return expanded;
    }

    /**
     * Keeps an empty area right of the last bar, for drawing ahead.
     */
    public final void setExpanded(boolean on) {
        expanded = on;
        refresh();
    }

    public final int getExpandedAreaSize() {
        return expandedAreaSize;
    }

    /**
     * 0 Small, 1 Medium, 2 Large, 3 Super.
     */
    public final void setExpandedAreaSize(int size) {
        expandedAreaSize = Math.max(0, Math.min(EXPANDED_PERCENT.length - 1, size));
        refresh();
    }

    public final void setWatermark(Image image) {
        watermark = image;
        refresh();
    }

    /**
     * Shows a note, the description of the drawing under the pointer, in the info strip.
     */
    public final void setNote(String note) {
        synchronized (syncLock) {
            infoCanvas.query = note;
            infoCanvas.drawInfo();
        }
        repaint();
    }

    // View

    public final void zoomIn() {
        synchronized (syncLock) {
            int count = Math.max(MIN_BARS, dataView.getVisibleCount() / 2);
            int right = dataView.getRight();
            dataView.setRange(right - count + 1, right);
        }
        repaint();
    }

    public final void zoomOut() {
        synchronized (syncLock) {
            int count = dataView.getVisibleCount() * 2;
            int first = Math.max(0, dataView.getRight() - count + 1);
            dataView.setRange(first, first + count - 1);
        }
        repaint();
    }

    public final void unzoom() {
        synchronized (syncLock) {
            dataView.showAll();
        }
        repaint();
    }

    /**
     * Shows the bars from the first date to the second.
     */
    public final void setDateRange(Date from, Date to) {
        synchronized (syncLock) {
            dataView.setRange(dataView.indexOf(from), dataView.indexOf(to));
        }
        repaint();
    }

    /**
     * Shows the bars from the scroll bar's value on.
     */
    public final void scrollTo(int first) {
        synchronized (syncLock) {
            dataView.scroll(first - dataView.getOffset());
        }
        repaint();
    }

    /**
     * Draws the chart again from its data and settings.
     */
    public final void refresh() {
        layoutValid = false;
        repaint();
    }

    /**
     * Forgets the series, as when no data may be loaded.
     */
    public final void resetDisplay() {
        synchronized (syncLock) {
            priceData = null;
            interactive = false;
            dataView.setDates(new Date[0], false, false);
            InfoCanvas.setMessage(infoCanvas, null);
            progress = -1;
            layoutValid = false;
        }
        repaint();
    }

    /**
     * Called when the site turns the research links off: the footer is drawn again without them.
     */
    public final void disableTdc() {
        refresh();
    }

    public final void destroy() {
        synchronized (syncLock) {
            if (activeStream != null) activeStream.cancelled = true;
            activeStream = null;
            overlay.cancel();
            overlay.pendingTimer = null;
            if (offscreenGraphics != null) offscreenGraphics.dispose();
            offscreenGraphics = null;
            if (offscreen != null) offscreen.flush();
            offscreen = null;
        }
    }
}
