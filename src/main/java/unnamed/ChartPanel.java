package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Vector;

/**
 * The drawing layer of a chart: the drawings the user makes on its panes (records, saved with the
 * symbol), the study labels laid on them (items), the drawing tool, the pattern and trade
 * settings, and the mouse gestures that draw, select, move and pan.
 * <p>
 * A shift-drag, or shift-click then click, with the drawing tool draws a new item; items that
 * need a further point (a channel's height) keep the layer busy until it is clicked. A shift-drag
 * from the selected item moves its anchor, a right-button drag pans the chart, a click selects the
 * item under the pointer and a right-button press opens its menu. The pointer's item is described
 * after a second's rest.
 */
public abstract class ChartPanel implements ActionListener {
    /** The chart component drawn on. */
    public final Component panel;
    /** Makes the tools and reads saved drawings; its owner is the renderer they draw through. */
    public final ToolFactory factory;
    /** Items shown on the panes but not saved, such as study labels. */
    public Vector items = new Vector();
    /** The drawings of the chart's symbol. */
    public Vector records = new Vector();
    /** The menu of the selected item, made by createMenu when first needed. */
    public ActionPanel menu = null;
    public DrawingObject selectedItem = null;
    /** The pointer's item description, and the one on show once RepaintTimer has waited. */
    public String pendingText = null;
    public String displayText = null;
    public Thread pendingTimer = null;

    /** The chart's colours: drawings use the second, and the selected or new item the third. */
    protected final Color[] colors;

    // deleted drawings, a Vector per delete command, for undo
    private Vector deleted = new Vector();
    private int drawingTool = 0;
    // the item being drawn, the view it is drawn on, and whether its current point is placed yet
    private AnchoredShape newItem = null;
    private ChartScale newView = null;
    private boolean placing = false;
    private boolean busy = false;
    // a drag that moves the selected item's anchor, or pans
    private boolean dragging = false;
    private ChartPoint selection = null;
    private int pressX;
    private ChartScale pressView = null;
    private DrawingObject hoverItem = null;
    private int lastX, lastY;
    private boolean trendlinesShown = true;
    private boolean showTrades = false;
    private int patternFlags = 0;
    private String featurePattern = null;

    public ChartPanel(Component component, Color[] colors, ToolFactory factory) {
        this.panel = component;
        this.colors = colors;
        this.factory = factory;
    }

    // Hooks of the concrete panel

    public abstract ActionPanel createMenu();

    /**
     * Paints every view's items; interactive paints collect hit regions and show the selection.
     */
    public abstract void paintStudies(Graphics g, boolean interactive);

    public abstract boolean isCommandEnabled(int tool, ChartScale view);

    public abstract void refresh();

    /** Saves the drawings. */
    public abstract void saveDrawings();

    public abstract void onDrawingToolChanged(int tool);

    public abstract void onFeaturePatternChanged(String id);

    public abstract void onLayoutChanged();

    /** Asks for the text of a note; null when cancelled. */
    public abstract String promptNote(String text);

    public abstract void showNote(String text);

    public abstract void invalidateViews();

    /** The name of a view, given to the items drawn on it; null for the price view. */
    public abstract String getViewName(ChartScale view);

    public final Component getPanel() {
        return panel;
    }

    // Painting

    /**
     * Draws the items and, when drawings are shown, the drawings that belong to the view, clipped
     * to it. Patterns not selected in the pattern flags are hidden, unless the server was asked
     * for a feature pattern only, and trade markers show only with trades. Interactive paints
     * empty hits and fill it again.
     */
    public final void paintView(StudyDataView view, Graphics g, boolean interactive, Vector hits) {
        String name = getViewName(view);
        if (interactive) hits.removeAllElements();
        Vector collect = interactive ? hits : null;
        Shape clip = g.getClip();
        g.clipRect(view.axis.axis, view.getTop(), view.axis.right - view.axis.axis + 1, view.getBottom() - view.getTop() + 1);
        for (int i = 0; i < items.size(); i++) {
            DrawingObject item = (DrawingObject) items.elementAt(i);
            if (sameView(item, name)) {
                item.setScale(view);
                item.draw(g, 0, collect);
            }
        }
        if (trendlinesShown) {
            for (int i = 0; i < records.size(); i++) {
                DrawingObject item = (DrawingObject) records.elementAt(i);
                if (!sameView(item, name) || (item.getId() == 13 && !showTrades)) continue;
                if (item instanceof ChartPattern)
                    ((ChartPattern) item).setHidden(featurePattern == null && (patternFlags & ((ChartPattern) item).getFlag()) == 0);
                boolean selected = interactive && item == selectedItem;
                item.setScale(view);
                g.setColor(selected ? colors[2] : colors[1]);
                item.draw(g, selected ? 1 : 0, collect);
            }
        }
        g.setClip(clip);
    }

    /**
     * Forgets a view's hit regions, which no longer match its items.
     */
    public final void invalidateView(StudyDataView view) {
        view.study.points.removeAllElements();
    }

    /**
     * Draws the item being drawn and, once the pointer has rested, the description of its item;
     * the places of the texts drawn are kept in annotations.
     */
    public final void drawItems(Graphics g, Vector annotations) {
        annotations.removeAllElements();
        if (getPendingItem() != null) drawNewItem(g);
        if (displayText != null && hoverItem != null) drawText(g, displayText, annotations);
    }

    /**
     * Draws the item waiting for its further points, with its description.
     */
    public final void drawAll(Graphics g) {
        if (getPendingItem() == null) return;
        drawNewItem(g);
        String text = newItem.getDescription();
        if (text != null) drawText(g, text, new Vector());
    }

    /**
     * A boxed text of one or more lines beside the pointer, kept inside the panel and moved below
     * the texts already placed in annotations.
     */
    public final void drawText(Graphics g, String text, Vector annotations) {
        String[] lines = DateUtil.split(text, '\n');
        FontMetrics fm = g.getFontMetrics();
        int width = 0;
        for (int i = 0; i < lines.length; i++)
            width = Math.max(width, fm.stringWidth(lines[i]));
        width += 6;
        int height = lines.length * fm.getHeight() + 4;
        Dimension size = panel.getSize();
        int x = Math.max(0, Math.min(lastX + 12, size.width - width - 1));
        int y = Math.max(0, Math.min(lastY + 12, size.height - height - 1));
        for (int i = 0; i < annotations.size(); i++) {
            HitRegion r = (HitRegion) annotations.elementAt(i);
            if (r.overlapsRect(x, y, x + width, y + height)) {
                y = r.minY + r.maxY + 2;
                i = -1;
            }
        }
        g.setColor(new Color(255, 255, 225));
        g.fillRect(x, y, width, height);
        g.setColor(Color.black);
        g.drawRect(x, y, width, height);
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], x + 3, y + 2 + fm.getAscent() + i * fm.getHeight());
        annotations.addElement(new HitRegion(4, x, y, width, height, text, null));
    }

    /**
     * A boxed label above and right of (x, y); its box goes into hits when they are given.
     */
    public final void drawLabel(Graphics g, String text, int x, int y, Vector hits) {
        FontMetrics fm = g.getFontMetrics();
        int width = fm.stringWidth(text) + 6;
        int height = fm.getHeight() + 2;
        int top = y - height - 4;
        if (top < 0) top = y + 4;
        g.setColor(Color.white);
        g.fillRect(x + 4, top, width, height);
        g.setColor(Color.black);
        g.drawRect(x + 4, top, width, height);
        g.drawString(text, x + 7, top + 1 + fm.getAscent());
        if (hits != null) hits.addElement(new HitRegion(4, x + 4, top, width, height, text, null));
    }

    private final void drawNewItem(Graphics g) {
        Shape clip = g.getClip();
        if (newView instanceof StudyDataView) {
            StudyDataView view = (StudyDataView) newView;
            g.clipRect(view.axis.axis, view.getTop(), view.axis.right - view.axis.axis + 1, view.getBottom() - view.getTop() + 1);
        }
        g.setColor(colors[2]);
        newItem.draw(g, 1, null);
        g.setClip(clip);
    }

    // Mouse gestures

    /**
     * With the right button a press opens the menu of the item under the pointer, or starts a pan
     * off any item. With shift it starts a move of the selected item's anchor (on that item) or a
     * new item (elsewhere, when the drawing tool is allowed on the view).
     */
    public final void press(int modifiers, StudyDataView view, int x, int y) {
        pressX = x;
        pressView = view;
        if ((modifiers & Event.META_MASK) != 0) {
            if (hoverItem != null) {
                selectedItem = hoverItem;
                showMenu(hoverItem, x, y);
            } else {
                dragging = true;
            }
            return;
        }
        if ((modifiers & Event.SHIFT_MASK) == 0 || !isDrawingEnabled()) return;
        if (hoverItem != null && hoverItem == selectedItem && selectedItem instanceof AnchoredShape && ((AnchoredShape) selectedItem).isInteractive()) {
            selection = ((AnchoredShape) selectedItem).getAnchor();
            dragging = selection != null;
            return;
        }
        if (!isCommandEnabled(drawingTool, view)) return;
        ChartPoint point = pointAt(view, x, y);
        if (point == null) return;
        AnchoredShape item = factory.createToolOfType(drawingTool, getViewName(view), 0, point);
        if (item == null) return;
        if (item instanceof TextNote) ((TextNote) item).setText("");
        item.setScale(view);
        newItem = item;
        newView = view;
        placing = false;
        selectedItem = null;
    }

    /**
     * While drawing, moves the point being placed; while moving, moves the selected anchor.
     * Otherwise a left click selects the item under the pointer, or clears the selection off any
     * item; a right click has had its menu at the press.
     */
    public final void click(int modifiers, StudyDataView view, int x, int y) {
        if (newItem != null) {
            movePoint(view != null ? (ChartScale) view : newView, x, y);
            panel.repaint();
            return;
        }
        if (dragging && selection != null) {
            ChartPoint point = pointAt(pressView, x, y);
            if (point != null) ((AnchoredShape) selectedItem).updateAnchor(point);
            panel.repaint();
            return;
        }
        if ((modifiers & Event.META_MASK) == 0)
            selectedItem = hoverItem != null && hoverItem.isSelected() ? hoverItem : null;
        panel.repaint();
    }

    /**
     * Ends a click that placed a point of the item being drawn: the item is added once it has all
     * its points.
     */
    public final void drag(int modifiers, StudyDataView view, int x, int y) {
        if (newItem == null) return;
        if (placing) movePoint(view != null ? (ChartScale) view : newView, x, y);
        finishItem();
        panel.repaint();
    }

    /**
     * Ends the move of the selected item's anchor at (x, y) and saves it.
     */
    public final void extendSelection(int x, int y) {
        dragging = false;
        ChartPoint point = pointAt(pressView, x, y);
        if (point != null && selectedItem instanceof AnchoredShape) {
            ((AnchoredShape) selectedItem).updateAnchor(point);
            ((AnchoredShape) selectedItem).onUpdate();
            saveDrawings();
        }
        selection = null;
        invalidateViews();
        panel.repaint();
    }

    /**
     * Ends a right-button drag by moving the chart the bars between the press and x.
     */
    public final void pan(int x, int y) {
        dragging = false;
        if (pressView instanceof StudyDataView)
            ((StudyDataView) pressView).axis.pan(pressX, x);
        panel.repaint();
    }

    /**
     * Finds the item under the pointer among the view's hit regions. A new item is described in
     * the note at once and, after RepaintTimer's second, beside the pointer.
     */
    public final void hover(int modifiers, StudyDataView view, int x, int y, Vector hits) {
        lastX = x;
        lastY = y;
        HitRegion region = hits == null ? null : HitRegion.findClosest(x, y, 25, hits);
        DrawingObject item = region == null ? null : region.getOwner();
        if (item == hoverItem) return;
        hoverItem = item;
        displayText = null;
        pendingText = item == null ? null : item.getDescription();
        showNote(pendingText == null ? null : DateUtil.split(pendingText, '\n')[0]);
        if (pendingText != null) {
            pendingTimer = new RepaintTimer(this);
            pendingTimer.start();
        } else {
            pendingTimer = null;
        }
        panel.repaint();
    }

    /**
     * Drops the item being drawn and any move.
     */
    public final void cancel() {
        newItem = null;
        newView = null;
        busy = false;
        placing = false;
        dragging = false;
        selection = null;
        panel.repaint();
    }

    /**
     * Ends any edit before a command: a drawn item that is complete is kept, anything else is
     * dropped.
     */
    public final void endEdit() {
        if (newItem != null && newItem.isComplete())
            finishItem();
        else
            cancel();
        dragging = false;
        selection = null;
    }

    private final void movePoint(ChartScale view, int x, int y) {
        ChartPoint point = pointAt(view, x, y);
        if (point == null) return;
        if (!placing) {
            newItem.updatePoint(point);
            placing = true;
        } else {
            newItem.updateAnchor(point);
        }
    }

    // a note gets its text first; an item short of points keeps the layer busy
    private final void finishItem() {
        AnchoredShape item = newItem;
        if (item instanceof TextNote) {
            String text = promptNote("");
            if (DateUtil.isBlank(text)) {
                cancel();
                return;
            }
            ((TextNote) item).setText(text);
        }
        placing = false;
        if (!item.isComplete()) {
            busy = true;
            return;
        }
        newItem = null;
        newView = null;
        busy = false;
        item.onUpdate();
        addShape(item);
        selectedItem = item;
    }

    private static final ChartPoint pointAt(ChartScale view, int x, int y) {
        if (view == null) return null;
        Date date = view.dateAt(x);
        return date == null ? null : new ChartPoint(date, view.priceAt(y));
    }

    private static final boolean sameView(DrawingObject item, String name) {
        return name == null ? item.getLabel() == null : name.equals(item.getLabel());
    }

    private final void showMenu(DrawingObject item, int x, int y) {
        if (menu == null) menu = createMenu();
        menu.clear();
        addMenuItems(item);
        if (menu.getCount() > 0) {
            menu.setLocation(x, y);
            menu.show();
        }
    }

    // State

    public final boolean isBusy() {
        return busy;
    }

    public final boolean isDragging() {
        return dragging;
    }

    /**
     * True unless a right-button drag is panning the chart. Whether drawings are shown does not
     * count here: isDrawingEnabled refuses new drawings while they are hidden.
     */
    public final boolean isSelecting() {
        return !dragging || selection != null;
    }

    /**
     * The anchor being moved, or null.
     */
    public final ChartPoint getSelection() {
        return selection;
    }

    /**
     * The item being drawn once it has the point being placed, or null: before that it has only
     * its start and cannot be drawn or described.
     */
    public final AnchoredShape getPendingItem() {
        return newItem != null && newItem.getAnchor() != null ? newItem : null;
    }

    /**
     * The item whose description is on show beside the pointer, or null.
     */
    public final DrawingObject getOverlay() {
        return displayText != null ? hoverItem : null;
    }

    public final boolean isEditing() {
        return newItem != null || dragging;
    }

    public final int getDrawingTool() {
        return drawingTool;
    }

    /**
     * Chooses the tool for new items. An item drawn by a drag is finished first, so setting the
     * same tool again ends the gesture.
     */
    public final void setDrawingTool(int tool) {
        if (newItem != null && !busy) finishItem();
        dragging = false;
        selection = null;
        if (tool != drawingTool) {
            drawingTool = tool;
            onDrawingToolChanged(tool);
        }
    }

    // Drawings

    public final void addShape(ChartShape shape) {
        records.addElement(shape);
        saveDrawings();
        invalidateViews();
        panel.repaint();
    }

    /**
     * True when there is a drawing of the user's, the kind that is saved.
     */
    public final boolean hasItems() {
        for (int i = 0; i < records.size(); i++)
            if (((ChartShape) records.elementAt(i)).isRanged()) return true;
        return false;
    }

    public final boolean canUndoDelete() {
        return !deleted.isEmpty();
    }

    public final void deleteLastItem() {
        for (int i = records.size() - 1; i >= 0; i--) {
            ChartShape shape = (ChartShape) records.elementAt(i);
            if (shape.isRanged()) {
                Vector group = new Vector();
                group.addElement(shape);
                delete(group);
                return;
            }
        }
    }

    public final void deleteAllItems() {
        Vector group = new Vector();
        for (int i = 0; i < records.size(); i++)
            if (((ChartShape) records.elementAt(i)).isRanged()) group.addElement(records.elementAt(i));
        if (!group.isEmpty()) delete(group);
    }

    /**
     * Brings back the drawings of the last delete command.
     */
    public final void undoDelete() {
        if (deleted.isEmpty()) return;
        Vector group = (Vector) deleted.lastElement();
        deleted.removeElementAt(deleted.size() - 1);
        for (int i = 0; i < group.size(); i++)
            records.addElement(group.elementAt(i));
        saveDrawings();
        invalidateViews();
        panel.repaint();
    }

    private final void delete(Vector group) {
        for (int i = 0; i < group.size(); i++) {
            records.removeElement(group.elementAt(i));
            if (group.elementAt(i) == selectedItem) selectedItem = null;
        }
        deleted.addElement(group);
        saveDrawings();
        invalidateViews();
        panel.repaint();
    }

    /**
     * The entries of the selected item's menu: Delete for a saved drawing, and Extend Line for a
     * trendline.
     */
    public void addMenuItems(DrawingObject item) {
        if (item instanceof ChartShape && ((ChartShape) item).isRanged())
            menu.addButton("Delete", "DELETE", this);
        if (item instanceof TrendlineTool)
            menu.addToggle("Extend Line", "EXTEND", ((ChartShape) item).isFilled(), this);
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command.equals("DELETE") && selectedItem != null) {
            Vector group = new Vector();
            group.addElement(selectedItem);
            delete(group);
        } else if (command.equals("EXTEND") && selectedItem instanceof ChartShape) {
            ChartShape shape = (ChartShape) selectedItem;
            shape.setFilled(!shape.isFilled());
            saveDrawings();
        }
        invalidateViews();
        panel.repaint();
    }

    // Display settings

    /**
     * Drawing is allowed while drawings are shown.
     */
    public final boolean isDrawingEnabled() {
        return trendlinesShown;
    }

    public final boolean isTrendlinesShown() {
        return trendlinesShown;
    }

    public final void setTrendlinesShown(boolean shown) {
        trendlinesShown = shown;
        onLayoutChanged();
        refresh();
    }

    public final boolean isShowTrades() {
        return showTrades;
    }

    public final void setShowTrades(boolean show) {
        showTrades = show;
        onLayoutChanged();
        refresh();
    }

    // Patterns

    /**
     * One bit per pattern name (ChartPattern.getPatternFlag), with ChartPattern.shortTermFlag for
     * short term and ChartPattern.longTermFlag for long term patterns; the server is asked for these.
     */
    public final int getPatternFlags() {
        return patternFlags;
    }

    public final void setPatternFlags(int flags) {
        patternFlags = flags;
        onLayoutChanged();
        refresh();
    }

    public final void togglePattern(String patternName) {
        setPatternFlags(patternFlags ^ ChartPattern.getPatternFlag(patternName));
    }

    public final boolean isShortTermPatterns() {
        return (patternFlags & ChartPattern.shortTermFlag) != 0;
    }

    public final void setShortTermPatterns(boolean on) {
        setPatternFlags(on ? patternFlags | ChartPattern.shortTermFlag : patternFlags & ~ChartPattern.shortTermFlag);
    }

    public final boolean isLongTermPatterns() {
        return (patternFlags & ChartPattern.longTermFlag) != 0;
    }

    public final void setLongTermPatterns(boolean on) {
        setPatternFlags(on ? patternFlags | ChartPattern.longTermFlag : patternFlags & ~ChartPattern.longTermFlag);
    }

    /**
     * The AutoChartist id of the only pattern to show, or null for all.
     */
    public final String getFeaturePattern() {
        return featurePattern;
    }

    public final void setFeaturePattern(String id) {
        featurePattern = id;
        onFeaturePatternChanged(id);
    }
}
