/*
 * Turns AWT mouse and key events on a chart panel into crosshair movement, bar details in the info
 * canvas, drag-to-zoom date ranges, link clicks and calls into the chart's overlay interaction.
 * handlePress records the press point and the pane under it. handleDrag sets the anchor edge of a
 * range selection. handleRelease then opens a link, resets the zoom on a double click, hands the
 * event to the overlay or applies the dragged range through setDateRange. moveTo and selectIndex
 * keep currentX and currentIndex on a bar and push that bar's details to the info canvas through
 * showInfo. paint draws either the XOR selection band or the crosshair and labels, and the press,
 * drag, move, key and paint paths all take the chart's sync lock around this shared pointer state.
 */
package unnamed;

import java.awt.Color;
import java.awt.Event;
import java.awt.Rectangle;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class ChartMouseHandler {
    /**
     * Time in milliseconds of the last release that was not a double click; it is reset to 0 after
     * a double click.
     */
    private long lastClickTime;
    /**
     * Largest gap in milliseconds between two releases that handleRelease treats as a double
     * click, which unzooms the chart.
     */
    private int doubleClickMillis;
    /**
     * When true, handleRelease consumes the next release and clears the flag; handlePress resets
     * it to false.
     */
    private boolean skipNextRelease;
    /**
     * Set by handleDrag. While it is false, handleRelease treats the release as a click, testing
     * links and calling the overlay's click. A selecting press without meta or an Escape that
     * cancels a busy overlay clears it.
     */
    private boolean dragging;
    /**
     * Pane found under the press point by handlePress, or null when the press hit no pane; with
     * null, the overlay gets no press and no click.
     */
    private ChartAxis hoveredPane;
    /**
     * True once the pointer has moved since the last release, which blocks the double-click reset.
     */
    private boolean moved;
    private boolean mousePressed;
    private boolean mouseInside;
    /**
     * Besides marking the press, pressY is overwritten by each mouse move while the overlay is not
     * busy, and it gives the y of the horizontal crosshair line and of the labels.
     */
    private int pressX;
    private int pressY;
    /**
     * Position that Escape replays through handleMouseMove after cancelling an overlay action.
     */
    private int lastX;
    private int lastY;
    /**
     * X of the crosshair, snapped to a bar by moveTo and selectIndex, and one edge of the
     * selection band.
     */
    private int currentX;
    private int hoverX;
    /**
     * Other edge of a drag selection, set by handleDrag and reset to -1 at the end of each handled
     * release.
     */
    private int anchorX;
    /**
     * Index in dataView of the bar at currentX; moveTo snaps and repaints only when it changes,
     * and the arrow keys step it by one.
     */
    private int currentIndex;
    /**
     * Bar last passed to showInfo. While it is null, drags are ignored and a non-drag release
     * stops after the link checks.
     */
    private PriceBar2 selectedCandle;
    private double selectedPrice;
    protected Vector annotations;
    private final ChartPanel2 chart;

    public ChartMouseHandler(final ChartPanel2 chart) {
        doubleClickMillis = 900;
        skipNextRelease = false;
        dragging = false;
        hoveredPane = null;
        moved = false;
        mousePressed = false;
        mouseInside = false;
        // -1 marks each coordinate and index as unset; handleRelease and handleDrag return false
        // while pressX or pressY is still -1.
        pressX = pressY = lastX = lastY = currentX = hoverX = anchorX = currentIndex = -1;
        selectedCandle = null; selectedPrice = 0.0;
        annotations = new Vector();
        this.chart = chart;
        lastClickTime = 0L;
    }
    
    /**
     * Shows the bar under the pointer in the info canvas. y is a pixel y, converted to a value of
     * the active pane, or of the main pane when no pane is active. bar and date may be null, which
     * clears the bar details.
     */
    public final void showInfo(final PriceBar2 bar, final Date date, final int index, final int y) {
        selectedCandle = bar;
        selectedPrice = ( chart.activePane != null ) ? chart.activePane.pixelToValue(y) : chart.mainPane.pixelToValue(y);
        String s = null;
        // Value text is filled only when a pane is active, so a pointer outside all panes shows
        // the date without a value.
        if (chart.activePane != null){
            s = chart.activePane.formatValue(chart.activePane.pixelToValue(y));
        }
        ChartPanel2.infoCanvas(chart).setSelection(date, index, s);
        ChartPanel2.infoCanvas(chart).drawInfo();
    }

    public final boolean handlePress(final Event event, final int n, final int n2) {
        synchronized (ChartPanel2.syncLock(chart)) {
            // Both flags are reset before the busy check, so even a press during a busy overlay
            // action clears a pending skip and marks the button as down.
            skipNextRelease = false;
            mousePressed = true;
            // While busy, the earlier press point and pane are kept for the running interaction.
            if (chart.overlay.isBusy()) {
                return true;
            }
            chart.requestFocus();
            // A selecting press without Event.META_MASK clears the drag flag,
            // so the coming release is handled as a click.
            if ((event.modifiers & Event.META_MASK) == 0 && chart.overlay.isSelecting()) {
                dragging = false;
            }
            pressX = n;
            pressY = n2;
            hoveredPane = null;
            // topOffset and bottomOffset bound a pane vertically, and both ends are exclusive here,
            // unlike in handleMouseMove. The loop keeps the last pane that matches.
            if (pressY > chart.mainPane.topOffset && pressY < chart.mainPane.bottomOffset) {
                hoveredPane = chart.mainPane;
            } else {
                for (int i = 0; i < chart.panes.size(); ++i) {
                    final ChartAxis ai = (ChartAxis)chart.panes.elementAt(i);
                    if (pressY > ai.topOffset && pressY < ai.bottomOffset) {
                        hoveredPane = ai;
                    }
                }
            }
            if (hoveredPane != null) {
                // The overlay receives the chart's dataView paired with the pressed pane.
                chart.overlay.press(event.modifiers, new StudyDataView( chart.dataView, hoveredPane), n, n2);
            }
            return true;
        }
    }

    public final boolean handleRelease(final Event event, final int n, final int n2) {
        // An overlay drag ends here, before the press check and outside the lock: a release with a
        // selection in progress extends it, and any other release pans.
        if (chart.overlay.isDragging()) {
            if (chart.overlay.isSelecting() && chart.overlay.getSelection() != null) {
                chart.overlay.extendSelection(n, n2);
            } else {
                chart.overlay.pan(n, n2);
            }
            return true;
        }
        if (pressX == -1 || pressY == -1) {
            return false;
        }
        synchronized (ChartPanel2.syncLock(chart)) {
            mousePressed = false;
            if (skipNextRelease) {
                skipNextRelease = false;
                return true;
            }
            // Link areas are tested in order: the help link, the agreement link, then each
            // linkBounds entry with its URL at the same index in linkUrls. The first hit opens its
            // URL and ends the release.
            if (!dragging) {
                try {
                    if (ChartPanel2.helpLinkBounds(chart) != null && ChartPanel2.helpLinkBounds(chart).inside(n, n2)) {
                        Utils.showUrl(ChartPanel2.host(chart), "http://www.charts.example/");
                        return true;
                    }
                    if (ChartPanel2.agreementBounds(chart) != null && ChartPanel2.agreementBounds(chart).inside(n, n2)) {
                        Utils.showUrl(ChartPanel2.host(chart), ChartPanel2.host(chart).getSetting("agreement.script"));
                        return true;
                    }
                    for (int i = 0; i < ChartPanel2.linkBounds(chart).size(); ++i) {
                        final Rectangle rectangle = (Rectangle)ChartPanel2.linkBounds(chart).elementAt(i);
                        final String s = (String)ChartPanel2.linkUrls(chart).elementAt(i);
                        if (rectangle != null && rectangle.inside(n, n2)) {
                            Utils.showUrl(ChartPanel2.host(chart), s);
                            return true;
                        }
                    }
                    // With no bar under the pointer the release ends here, so the double-click
                    // check below is also skipped.
                    if (selectedCandle == null) {
                        return true;
                    }
                    if (pressX >= 0 && hoveredPane != null) {
                        chart.overlay.drag(event.modifiers, new StudyDataView(chart.dataView, hoveredPane), n, n2);
                    }
                }
                catch (Exception e) {}
            }
            // a second click within the double-click interval without movement resets the view
            if (System.currentTimeMillis() - lastClickTime < doubleClickMillis && !moved) {
                // Clearing lastClickTime keeps a third quick click from counting as another double
                // click.
                lastClickTime = 0L;
                InfoCanvas.setMessage(ChartPanel2.infoCanvas(chart), (String)null);
                ChartPanel2.infoCanvas(chart).drawInfo();
                chart.unzoom();
                return true;
            }
            // This release becomes the first click of a possible double click, and movement
            // tracking starts over.
            lastClickTime = System.currentTimeMillis();
            moved = false;
            if (!dragging && !chart.overlay.isBusy() && hoveredPane != null) {
                chart.overlay.click(event.modifiers, new StudyDataView(chart.dataView, hoveredPane), n, n2);
                return true;
            }
            // While busy the release continues the overlay drag. Otherwise the dragged band
            // between currentX and anchorX becomes the new date range.
            if (chart.overlay.isBusy()) {
                chart.overlay.drag(event.modifiers, new StudyDataView(chart.dataView, hoveredPane), n, n2);
            } else {
                chart.overlay.setDrawingTool(chart.overlay.getDrawingTool());
                int first = chart.dataView.indexAtX(currentX);
                int last = chart.dataView.indexAtX(anchorX);
                if (first > last) {
                    final int swap = first;
                    first = last;
                    last = swap;
                }
                // Edges off the bars (index -1) or ranges of 4 bars or fewer are ignored. Example:
                // edges at indexes 12 and 30 differ by 18, so the dates at 12 and 30 become the
                // range, while 12 and 15 differ by 3 and leave the view unchanged.
                if (first >= 0 && last >= 0 && Math.abs(first - last) > 4) {
                    Date date = chart.dataView.xValues[first];
                    Date date2 = chart.dataView.xValues[last];
                    if (date.after(date2)) {
                        chart.setDateRange(date2, date);
                    } else {
                        chart.setDateRange(date, date2);
                    }
                }
                // Clearing the anchor and the info record removes the band; moveTo then re-selects
                // the bar under the release point.
                anchorX = -1;
                InfoCanvas.setRecord(ChartPanel2.infoCanvas(chart), (PriceBar2)null);
                ChartPanel2.infoCanvas(chart).drawInfo();
                moveTo( n, n2 );
                
            }
            anchorX = -1;
            return true;
        }
    }
    
    public final boolean handleDrag(final Event event, final int n, final int n2) {
        if (pressX == -1 || pressY == -1) {
            return false;
        }
        synchronized (ChartPanel2.syncLock(chart)) {
            dragging = true;
            // Only x is compared with the press, so a purely vertical drag leaves moved false and
            // a quick following click still counts as a double click.
            moved = (n != pressX);
            // A non-interactive chart records that a drag happened but does nothing else.
            if (!chart.interactive) {
                return true;
            }
            // A shift-drag while selecting, or any drag while
            // busy, goes to the interaction as a click.
            if ((chart.overlay.isSelecting() && (event.modifiers & Event.SHIFT_MASK) != 0 && pressX >= 0 && hoveredPane != null) || chart.overlay.isBusy()) {
                final StudyDataView studyDataView = hoveredPane != null ? new StudyDataView(chart.dataView, hoveredPane) : null;
                chart.overlay.click( event.modifiers, studyDataView, n, n2);
            } else if (mousePressed && (event.modifiers & Event.META_MASK) == 0) {
                if (selectedCandle == null) {
                    return true;
                }
                anchorX = n;
                int index = 0;
                // The anchor is clamped to one pixel right of the data axis.
                if (anchorX < chart.dataView.axis) {
                    anchorX = chart.dataView.axis + 1;
                }
                if ( anchorX >= chart.dataView.axis + chart.getVisibleWidth()) {
                    // past the visible area: snap the anchor to the last visible bar
                    index = chart.dataView.getRight();
                    final Date time = chart.dataView.xValues[index];
                    // The anchor becomes the x of the last visible bar's date plus the chart
                    // padding.
                    anchorX = chart.dataView.dateIndex(time) + chart.padding;
                } else {
                    index = chart.dataView.indexAtX(anchorX);
                }
                if (index >= 0) {
                    final Date time = chart.dataView.xValues[index];
                    PriceBar2 c;
                    // When priceData has no bar at that time, the info canvas gets an all-zero bar
                    // that carries only the date.
                    if ((c = chart.priceData.barAt(time)) == null) {
                        c = new PriceBar2( time, 0.0, 0.0, 0.0, 0.0, 0L, 0L);
                    }
                    InfoCanvas.setRecord(ChartPanel2.infoCanvas(chart), c);
                    ChartPanel2.infoCanvas(chart).drawInfo();
                }
                ChartPanel2.invalidateLayout(chart);
                chart.repaint();
            }
            return true;
        }
    }

    public final boolean handleMouseMove(final Event event, final int n, final int n2) {
        synchronized (ChartPanel2.syncLock(chart)) {
            int overLink = 0;
            if (ChartPanel2.host(chart).applet.getAppletContext() != null) {
                if ((ChartPanel2.helpLinkBounds(chart) != null && ChartPanel2.helpLinkBounds(chart).inside(n, n2)) || (ChartPanel2.agreementBounds(chart) != null && ChartPanel2.agreementBounds(chart).inside(n, n2))) {
                    overLink = 1;
                }
                for (int i = 0; i < ChartPanel2.linkBounds(chart).size(); ++i) {
                    if (((Rectangle)ChartPanel2.linkBounds(chart).elementAt(i)).inside(n, n2)) {
                        overLink = 1;
                    }
                }
            }
            // A pane is chosen only when x lies between the data axis and the right edge. The main
            // pane is tested first, then the first extra pane whose bounds, inclusive at both
            // ends, contain y.
            ChartAxis ai = null;
            if (n < chart.dataView.axis || n > chart.dataView.right) {
                ai = null;
            } else if (n2 >= chart.mainPane.topOffset && n2 <= chart.mainPane.bottomOffset) {
                ai = chart.mainPane;
            } else {
                for (int j = 0; j < chart.panes.size(); ++j) {
                    ai = (ChartAxis)chart.panes.elementAt(j);
                    if (n2 >= ai.topOffset && n2 <= ai.bottomOffset) {
                        break;
                    }
                    // Clearing ai after each miss leaves it null when no pane matches.
                    ai = null;
                }
            }
            // activePane decides the value text in showInfo and whether the horizontal crosshair
            // line is drawn.
            chart.activePane = ai;
            if (ai != null) {
                chart.overlay.hover(event.modifiers, new StudyDataView(chart.dataView, ai), n, n2, ai.points);
            }
            // Any move blocks the double-click reset on the next release.
            moved = true;
            moveTo( n, n2);
            // While the overlay is busy a move is forwarded as a drag. Otherwise pressY follows
            // the pointer for the horizontal crosshair line and the labels.
            if (chart.overlay.isBusy()) {
                handleDrag( event, n, n2);
            } else {
                pressY = n2;
            }
        }
        return true;
    }
    
    public final boolean handleMouseEnter(final Event event, final int n, final int n2) {
        synchronized (ChartPanel2.syncLock(chart)) {
            mouseInside = true;
            // currentX takes the raw x first because moveTo leaves it unchanged when the bar index
            // equals currentIndex.
            currentX = n;
            moveTo( n, n2);
        }
        return true;
    }
    
    public final boolean handleMouseExit(final Event event, final int n, final int n2) {
        return true;
    }
    
    /**
     * XOR-fills the band between currentX and anchorX, whichever is further left, over the main
     * pane and every extra pane. Each fill starts one pixel below topOffset and is pixelLength - 1
     * high, and drawing the same band twice restores the pixels.
     */
    public final void drawSelection() {
        try {
            ChartPanel2.graphics(chart).setColor(Color.blue);
            ChartPanel2.graphics(chart).setXORMode(Color.green);
            if (currentX < anchorX) {
                ChartPanel2.graphics(chart).fillRect(currentX, chart.mainPane.topOffset + 1, anchorX - currentX, chart.mainPane.pixelLength - 1);
            } else {
                ChartPanel2.graphics(chart).fillRect(anchorX, chart.mainPane.topOffset + 1, currentX - anchorX, chart.mainPane.pixelLength - 1);
            }
            for (int i = 0; i < chart.panes.size(); ++i) {
                final ChartAxis ai = (ChartAxis)chart.panes.elementAt(i);
                if (currentX < anchorX) {
                    ChartPanel2.graphics(chart).fillRect(currentX, ai.topOffset + 1, anchorX - currentX, ai.pixelLength - 1);
                } else {
                    ChartPanel2.graphics(chart).fillRect(anchorX, ai.topOffset + 1, currentX - anchorX, ai.pixelLength - 1);
                }
            }
            ChartPanel2.graphics(chart).setPaintMode();
        }
        catch (Exception ex) {
            Log.logError("CC.DOM.26: ", ex);
        }
    }
    
    /**
     * Draws only when ChartPanel2.focusOwner returns null, crosshairMode is above 0 and currentX
     * lies inside the data area. Mode 1 draws the vertical line through every pane and mode 2 the
     * horizontal line at pressY, which needs an active pane; mode 3 draws both.
     */
    public final void drawCrosshair() {
        try {
            if ( ChartPanel2.focusOwner(chart) == null && ChartPanel2.crosshairMode(chart) > 0  && currentX >= chart.dataView.axis && currentX <= chart.dataView.right) {
                ChartPanel2.graphics(chart).setColor(Color.blue);
                ChartPanel2.graphics(chart).setXORMode( Color.green);
                if ( ChartPanel2.crosshairMode(chart) == 1 ||  ChartPanel2.crosshairMode(chart) == 3 ) {
                    ChartPanel2.graphics(chart).drawLine(currentX, chart.mainPane.topOffset, currentX, chart.mainPane.bottomOffset);
                    for (int i = 0; i < chart.panes.size(); ++i) {
                        final ChartAxis ai = (ChartAxis)chart.panes.elementAt(i);
                        ChartPanel2.graphics(chart).drawLine(currentX, ai.topOffset, currentX, ai.bottomOffset);
                    }
                }
                if (( ChartPanel2.crosshairMode(chart) == 2 || ChartPanel2.crosshairMode(chart) == 3 ) && chart.activePane != null ) {
                    ChartPanel2.graphics(chart).drawLine(chart.dataView.axis, pressY, chart.dataView.right, pressY);
                }
                ChartPanel2.graphics(chart).setPaintMode();
            }
        }
        catch (Exception ex) {
            Log.logError("CC.DOM.27: ");
        }
    }

    /**
     * Draws one label at most, in priority order: a split label for a corporate action at currentX
     * (skipped on a percent scale), then a candle pattern label, then the description of the
     * overlay's pending item.
     */
    public final void drawAnnotations() {
        try {
            boolean b = false;
            if (chart.priceData != null) {
                if (!chart.mainPane.percentScale) {
                    for (Enumeration e = chart.priceData.getActions(); e.hasMoreElements();) {
                        final CorporateAction corporateAction;
                        if ((corporateAction = (CorporateAction)e.nextElement()) != null) {
                            // An action matches only when its computed x equals currentX exactly.
                            final int n = chart.dataView.dateIndex(new Date(corporateAction.time)) + chart.pixelOffset;
                            if (n == currentX) {
                                ChartPanel2.graphics(chart).setFont(Fonts.smallFont);
                                chart.overlay.drawLabel(ChartPanel2.graphics(chart), "Split: " + formatSplit(corporateAction.split), n, pressY, null);
                                b = true;
                            }
                        }
                    }
                }
                if (!b) {
                    b = drawCandlePattern();
                }
            }
            if (!b && chart.overlay.getPendingItem() != null) {
                final String description = chart.overlay.getPendingItem().getDescription();
                if (description != null) {
                    ChartPanel2.graphics(chart).setFont(Fonts.smallFont);
                    chart.overlay.drawText(ChartPanel2.graphics(chart), description, annotations);
                }
            }
        }
        catch (Exception ex) {
            Log.logError("CC.DOM.28: ", ex);
        }
    }

    /**
     * While the overlay is busy it draws everything itself, and the band, crosshair and labels are
     * skipped.
     */
    public final void paint() {
        synchronized (ChartPanel2.syncLock(chart)) {
            if (chart.overlay.isBusy()) {
                chart.overlay.drawAll(ChartPanel2.graphics(chart));
            } else {
                if (chart.overlay.getPendingItem() != null || chart.overlay.getOverlay() != null) {
                    chart.overlay.drawItems(ChartPanel2.graphics(chart), annotations);
                }
                try {
                    // The band is drawn only when both of its edges lie inside the data area;
                    // otherwise the crosshair and labels are drawn.
                    if (anchorX >= chart.dataView.axis && anchorX <= chart.dataView.right && currentX >= chart.dataView.axis && currentX <= chart.dataView.right) {
                        drawSelection();
                    } else {
                        drawCrosshair();
                        drawAnnotations();
                    }
                }
                catch (Exception ex) {
                    Log.logError("CC.DOM.29: ", ex);
                }
            }
        }
    }

    /**
     * Works only for chart style 4 with candle patterns enabled. It finds the bar whose x equals
     * currentX and returns true once a label is drawn.
     */
    public final boolean drawCandlePattern() {
        if (chart.showCandlePatterns && ChartPanel2.chartStyle(chart) == 4) {
            for (int i = chart.priceData.getFirstIndex(); i <= chart.priceData.getLastIndex(); ++i) {
                final PriceBar2 priceBar = chart.priceData.getBar(i);
                final int x;
                if (priceBar != null && (x = chart.dataView.dateIndex(priceBar.time) + chart.pixelOffset) == currentX) {
                    PriceBar2 priceBar2 = null;
                    PriceBar2 priceBar3 = null;
                    // Walks back from i - 1 and skips null bars, taking the first bar found as the
                    // previous bar and the second as the one before it.
                    for (int j = i - 1; j >= 0; --j) {
                        final PriceBar2 candleAt = chart.priceData.getBar(j);
                        if (candleAt == null) {
                            continue;
                        }
                        if (priceBar2 == null) {
                            priceBar2 = candleAt;
                        } else if (priceBar3 == null) {
                            priceBar3 = candleAt;
                            break;
                        }
                    }
                    if (priceBar != null && priceBar2 != null && priceBar3 != null) {
                        String s = null;
                        // Each flag is true for a falling bar, whose close is below its open.
                        final boolean b = priceBar.close < priceBar.open;
                        final boolean b2 = priceBar2.close < priceBar2.open;
                        final boolean b3 = priceBar3.close < priceBar3.open;
                        final double max = Math.max(priceBar2.open, priceBar2.close);
                        final double min = Math.min(priceBar2.open, priceBar2.close);
                        final double max2 = Math.max(priceBar.open, priceBar.close);
                        final double min2 = Math.min(priceBar.open, priceBar.close);
                        // Later tests overwrite earlier ones. Example: three rising bars where the
                        // previous one runs from open 10 to close 12 and the current one from 11
                        // to 11.5 first match Three White Soldiers. They end as Bearish Harami,
                        // because the previous body (10 to 12) contains the current one.
                        if (priceBar.open == priceBar.low && priceBar.close == priceBar.high) {
                            s = "White Marubozu";
                        }
                        if (priceBar.open == priceBar.high && priceBar.close == priceBar.low) {
                            s = "Black Marubozu";
                        }
                        if (b2 && !b && priceBar.open < priceBar2.close && priceBar.close > priceBar2.open) {
                            s = "Bullish Engulfing";
                        }
                        if (!b2 && b && priceBar.open > priceBar2.close && priceBar.close < priceBar2.open) {
                            s = "Bearish  Engulfing";
                        }
                        if (!b2 && !b && !b3) {
                            s = "Three White Soldiers";
                        }
                        if (b2 && b && b3) {
                            s = "Three Black Crows";
                        }
                        if (max > max2 && min < min2) {
                            s = "Bearish Harami";
                        }
                        if (s != null) {
                            ChartPanel2.graphics(chart).setFont(Fonts.smallFont);
                            chart.overlay.drawLabel(ChartPanel2.graphics(chart), s, x, pressY, null);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Snaps the crosshair to the bar under x and shows its details. Off the bars (index -1),
     * currentX follows x, capped at dataView.right, and the bar details are cleared.
     */
    public final void moveTo( final int n, final int n2) {
        if (!chart.interactive) {
            return;
        }
        try {
            hoverX = -1;
            int index = chart.dataView.indexAtX(n);
            if (index == -1) {
                int x = n;
                if (x >= chart.dataView.right) {
                    x = chart.dataView.right;
                }
                currentX = x;
                showInfo(null, null, -1, n2);
                chart.repaint();
                return;
            }
            if (index != currentIndex) {
                currentX = chart.dataView.xOfIndex(index) + chart.pixelOffset;
                currentIndex = index;
                chart.repaint();
            }
            if (index < 0) {
                return;
            }
            if (index >= chart.dataView.size()) {
                return;
            }
            final Date date = chart.dataView.xValues[index];
            if (date != null) {
                PriceBar2 c;
                // A date without price data gets an all-zero bar that carries only the date.
                if ((c = chart.priceData.barAt(date)) == null) {
                    c = new PriceBar2(date, 0.0, 0.0, 0.0, 0.0, 0L, 0L);
                }
                showInfo(c, date, chart.priceData.indexOfDate(date), n2);
                chart.repaint();
            }
        }
        catch (Exception ex) {
            Log.logException("CC.DOM.31: " + chart.dataView.size(), ex);
        }
    }

    public final boolean handleKey(final Event event, final int n) {
        synchronized (ChartPanel2.syncLock(chart)) {
            if ( Log.debugEnabled ) Log.logDebug( "currentIndex=" + currentIndex );
            switch (n) {
                case Event.LEFT: {
                    // When the selection is within one bar of the left edge, the view scrolls back
                    // half a visible width, stopping at offset 0. Example: offset 40 with 30
                    // visible gives newOffset 25 and a scroll of -15; offset 10 gives -5, clamped
                    // to 0, and a scroll of -10.
                    if (currentIndex <= chart.dataView.getOffset() + 1) {
                        int newOffset = chart.dataView.getOffset() - chart.dataView.getVisibleCount() / 2;
                        if (newOffset < 0) {
                            newOffset = 0;
                        }
                        int bars;
                        if ((bars = chart.dataView.getOffset() - newOffset) > 0) {
                            chart.dataView.scroll(-bars);
                            ChartPanel2.invalidateLayout(chart);
                            chart.repaint();
                        }
                    }
                    if (currentIndex > 0) {
                        selectIndex(currentIndex - 1);
                    }
                    return true;
                }
                case Event.RIGHT: {
                    // This mirrors LEFT, capped at the last bar. Example: right 80, 30 visible and
                    // size 90 give rightidx 95, capped to 89, and a scroll of 9.
                    if (currentIndex >= chart.dataView.getRight() - 1) {
                        int rightidx = chart.dataView.getRight() + chart.dataView.getVisibleCount() / 2;
                        if (rightidx > chart.dataView.size() - 1) {
                            rightidx = chart.dataView.size() - 1;
                        }
                        int bars = rightidx - chart.dataView.getRight();
                        if (bars > 0) {
                            chart.dataView.scroll(bars);
                            ChartPanel2.invalidateLayout(chart);
                            chart.repaint();
                        }
                    }
                    if (currentIndex < chart.dataView.size() - 1) {
                        selectIndex(currentIndex + 1);
                    }
                    return true;
                }
                case Event.ESCAPE: {
                    if (chart.overlay.isBusy()) {
                        chart.overlay.cancel();
                        dragging = false;
                        InfoCanvas.setMessage(ChartPanel2.infoCanvas(chart), (String)null);
                        ChartPanel2.infoCanvas(chart).drawInfo();
                        // A mouse move at lastX, lastY is replayed to refresh the active pane and
                        // the crosshair.
                        handleMouseMove( null, lastX, lastY);
                        ChartPanel2.invalidateLayout(chart);
                        chart.repaint();
                        return true;
                    }
                    break;
                }
            }
            // Other keys, and Escape while nothing is busy, are reported as unhandled.
            return false;
        }
    }

	/**
	 * Moves the crosshair to bar n as moveTo does, but from an index, and also invalidates the
	 * layout when the index changes. Integer.MIN_VALUE is passed as y because a key press has no
	 * pointer position.
	 */
	private final void selectIndex( final int n ) {
	    if ( n != currentIndex ) {
	        currentX = chart.dataView.xOfIndex( n ) + chart.pixelOffset;
            currentIndex = n;
            ChartPanel2.invalidateLayout( chart );
            chart.repaint();
        }
        if ( n >= 0 ) {
    		final Date date = chart.dataView.xValues[n];
    		PriceBar2 c = chart.priceData.barAt( date );
    		if ( c == null )
    		    c = new PriceBar2( date, 0, 0, 0, 0, 0, 0 );
    		showInfo( c, date, chart.priceData.indexOfDate( date ), Integer.MIN_VALUE );
    	}
	}
	
    /**
     * Turns a split value in hundredths into a ratio label, where integer division rounds each 100
     * * x / y down. Examples: 200 gives "1 for 2", 50 matches x=1, y=2 for "2 for 1", 150 matches
     * x=3, y=2 for "2 for 3", 33 matches x=1, y=3 for "3 for 1", and 7 matches nothing and stays
     * "100 for 7".
     */
    private final String formatSplit( final int n ) {
        if ( n == 1 )
            return "100 for 1";
        if ( n / 100 * 100 == n )
            return "1 for " + ( n / 100 );
        String s = "100 for " + n;
        // look for a small x-for-y ratio matching the split value
        for ( int x = 1; x <= 10; x++ )
            for ( int y = 1; y <= 10; y++ )
                if ( 100 * x / y == n )
                    return y + " for " + x;
        return s;
    }
}
