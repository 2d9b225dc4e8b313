package unnamed;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * WatchListPanel - Display hierarchical watch lists.
 * 
 */

public final class WatchListPanel extends java.awt.Panel
		implements Observer, MouseListener, MouseMotionListener, KeyListener,
		AdjustmentListener, ActionListener {

	/**
	 * Each command string is shared by every popup menu that offers the action, so actionPerformed
	 * handles all three menus with one set of checks.
	 */
	private final String addTagCommand = "AddTag";

	private final String deleteTagCommand = "DelTag";

	private final String addSymbolCommand = "AddSym";

	private final String copySymbolCommand = "CopySym";

	private final String moveSymbolCommand = "MoveSym";

	private final String deleteSymbolCommand = "DelSym";

	private final String quoteCommand = "Quote";

	private final String newsCommand = "News";

	private final String notesCommand = "Notes";

	private WatchList model;

	private GlobalContext workspace; // needed to add favorites

	private ChartNode selectedNode; // the currently selected tree node

	/**
	 * Created lazily by refreshRows; holds one cursor per tree node, visible or not, and its order
	 * means nothing.
	 */
	private Vector rows; // all row cursors

	/**
	 * Maps each ChartNode to its cursor, so a node keeps its expand state across refreshes.
	 */
	private Hashtable rowByNode = new Hashtable(); // lookup table for rows

	/**
	 * Rows under expanded parents in display order; index 0 is the tree top, and every pixel row
	 * maps into it at 16 pixels per row.
	 */
	private Vector visibleRows = new Vector(); // collapsed list of cursors

	private int visibleCount = 0; // count of visible rows

	private PopupMenu symbolMenu; // right-mouse menu for symbols

	private PopupMenu tagMenu; // right-mouse menu for tagged symbols

	private PopupMenu addMenu; // right-mouse menu for favorite folder children

	private ActionListener actionListener = null;

	/**
	 * Set only while refresh runs, so paint skips drawing a half-built buffer.
	 */
	private boolean updating = false;

	private Scrollbar scrollBar;

	/**
	 * Guards the image buffer and its graphics; refresh takes the model's monitor before this one,
	 * so never take them the other way round.
	 */
	private Object lock;

	private Image buffer;

	private Graphics bufferGraphics;

	private FontMetrics bufferMetrics;

	private Font rowFont;

	private int viewHeight = 300;

	private int viewWidth = 300;

	/**
	 * Index into visibleRows of the row drawn at the top of the view; it tracks the scroll bar
	 * value.
	 */
	private int topRow = 0;

	private int scrollBarWidth = 0;

	private long lastClickTime = 0L;

	/**
	 * A dragX or dragY of -1 means no drag box is on screen; drawDragOutline draws only positive
	 * positions.
	 */
	private int dragX = (-1);

	private int dragY = (-1);

	private Color selectedBackground = Colors.highlight;

	private Color selectedForeground = Colors.highlightText;

	public WatchListPanel(WatchList model, GlobalContext workspace) {
		super();

		this.model = model;
		this.workspace = workspace;

		setLayout(new java.awt.BorderLayout());

		// Configure a scroll bar to handle scrolling through items

		scrollBar = new Scrollbar(java.awt.Scrollbar.VERTICAL);
		scrollBar.addAdjustmentListener(this);
		add("East", scrollBar);

		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);

		// Create a right-mouse menu for symbols

		symbolMenu = new PopupMenu();
		addMenuItem(symbolMenu, "Copy to Watch List...", copySymbolCommand);
		addMenuItem(symbolMenu, "Move to Watch List...", moveSymbolCommand);

		symbolMenu.addSeparator();

		addMenuItem(symbolMenu, "Delete", deleteSymbolCommand);
		addMenuItem(symbolMenu, "Tag", addTagCommand);

		// The notes, quote and news items open web pages, so they are offered only when
		// watchListLinksEnabled is on.
		if (workspace.watchListLinksEnabled) {
			addMenuItem(symbolMenu, "View Notes", notesCommand);
			symbolMenu.addSeparator();
			addMenuItem(symbolMenu, "Detailed Quote", quoteCommand);
			addMenuItem(symbolMenu, "Stock News", newsCommand);
		}

		// Each popup must be added to this panel before show(this, ...) can open it here.
		add(symbolMenu);

		// Create a right-mouse menu for tagged symbols

		tagMenu = new PopupMenu();
		addMenuItem(tagMenu, "Copy to Watch List...", copySymbolCommand);
		addMenuItem(tagMenu, "Move to Watch List...", moveSymbolCommand);

		tagMenu.addSeparator();

		addMenuItem(tagMenu, "Delete", deleteSymbolCommand);
		addMenuItem(tagMenu, "Remove Tag", deleteTagCommand);

		if (workspace.watchListLinksEnabled) {
			addMenuItem(tagMenu, "View Notes", notesCommand);
			tagMenu.addSeparator();
			addMenuItem(tagMenu, "Detailed Quote", quoteCommand);
			addMenuItem(tagMenu, "Stock News", newsCommand);
		}

		add(tagMenu);

		// Create a right-mouse menu for adding symbols

		addMenu = new PopupMenu();

		addMenuItem(addMenu, "Copy to Watch List...", addSymbolCommand);

		if (workspace.watchListLinksEnabled) {
			addMenuItem(addMenu, "View Notes", notesCommand);
			addMenu.addSeparator();
			addMenuItem(addMenu, "Detailed Quote", quoteCommand);
			addMenuItem(addMenu, "Stock News", newsCommand);
		}

		add(addMenu);

		lock = new Object();

		// Initialize default colors

		this.setBackground(java.awt.Color.white);
		this.setForeground(java.awt.Color.black);

	} // end constructor

	// Utility routine that initializes a menu item

	private final void addMenuItem(PopupMenu menu, String sItem, String sCommand) {
		MenuItem item = new MenuItem(sItem);
		item.setActionCommand(sCommand);
		item.addActionListener(this);
		menu.add(item);
	}

	// Utility routine to enable or disable a specific menu item

	private final void setItemEnabled(PopupMenu menu, String sCommand,
			boolean bEnabled) {
		// Only the first item with the command changes; each menu holds a command at most once.
		for (int i = 0; i < menu.getItemCount(); i++) {
			MenuItem m = menu.getItem(i);
			if (m.getActionCommand().equals(sCommand)) {
				m.setEnabled(bEnabled);
				break;
			}
		} // end for-loop
	} // end setItemEnabled()

	public final void releaseResources() {
		synchronized (lock) {
			clearBuffer();
		}
	}

	public final void clearBuffer() {
		synchronized (lock) {
			if (bufferGraphics != null) {
				bufferGraphics.dispose();
				bufferGraphics = null;
			}
			if (buffer != null) {
				buffer.flush();
				buffer = null;
			}
			// Zero sizes make the next renderToBuffer see a size change and build a new buffer.
			viewWidth = 0;
			viewHeight = 0;
		} // end synch
	}

	protected final void finalize() throws Throwable {
		releaseResources();
	}

	public final void setRowFont(Font rowFont) {
		this.rowFont = rowFont;
	}

	public final ChartNode getSelectedNode() {
		return selectedNode;
	}

	public final void update(Observable obs, Object flag) {
		synchronized (model) {
			refreshRows(); // refresh the row cursors
			// if selected node disappeared then clear it
			if (getRow(selectedNode) == null)
				selectedNode = null;
			// if we don't have a selected node, then select first one
			if (selectedNode == null)
				selectedNode = model.getFirst();
		} // end synch
		refresh();
	} // end update()

	// Create a list of all rows, while preserving existing rows when possible.
	// Rows are cursors used to navigate and maintain display information.
	// If a series is no longer referenced then it will be deleted.

	private final void refreshRows() {
		synchronized (model) {
			if (rows == null)
				rows = new Vector(model.size());
			// clear list of rows
			if (model.size() <= 0) {
				rows.removeAllElements();
				rowByNode.clear();
				return;
			}
			// set everyone into an initial deleted state
			for (int i = 0; i < rows.size(); i++)
				SeriesCursor.setDeleted((SeriesCursor) rows.elementAt(i), true);
			// start recursion at the top of the list
			addNodeRows(model.getFirst());
			// delete any rows that are still flagged after refresh
			for (int i = 0; i < rows.size(); i++) {
				SeriesCursor row = (SeriesCursor) rows.elementAt(i);
				if (SeriesCursor.isDeleted(row)) {
					rows.removeElementAt(i);
					// Step back so the element shifted into slot i is not skipped.
					i--;
					rowByNode.remove(SeriesCursor.getNode(row));
				}
			}
		} // end synch
	} // end refreshRows()

	// Recursively create a SeriesCursor for all ChartNodes in the tree.
	// Preserve existing rows when appropriate and create new rows when necessary.

	private final void addNodeRows(ChartNode node) {
		if (node == null)
			return;
		// get existing row or create a new one
		SeriesCursor cur = getRow(node);
		if (cur == null) {
			// New cursors start at depth 0; collectVisibleRows sets the real depth.
			SeriesCursor row = new SeriesCursor(node, 0);
			rows.addElement(row);
			rowByNode.put(node, row);
		} else {
			// if not deleted then turn off deleted flag
			SeriesCursor.setDeleted(cur, false);
		}
		// search through all descendants
		if (node.firstChild != null)
			addNodeRows(node.firstChild);
		// search through all siblings
		if (node.nextSibling != null)
			addNodeRows(node.nextSibling);
	} // end addNodeRows()

	// Create a list of all visible rows (rows with parents that are open).
	// Visible rows can be easily scrolled and displayed.
	// All visible rows are indexed from 0 to N.

	private final void rebuildVisibleRows() {
		synchronized (model) {
			// reset list of rows
			visibleRows = new Vector();
			visibleCount = 0;
			// nothing to show for an empty model
			if (model.size() < 1)
				return;
			// initialize the recursion from the tree-top
			collectVisibleRows(model.getFirst(), 0, true);
			visibleCount = visibleRows.size(); // number of visible rows
		} // end synch
	} // end rebuildVisibleRows()

	// Recursively create a list of all visible rows.
	// Visible rows are children of active parents.
	// Rows must be unique (never allow duplicates).

	private final void collectVisibleRows(ChartNode node, int level,
			boolean filterOnly) {
		if (node == null)
			return;
		// get existing row associated with node
		SeriesCursor row = getRow(node);
		if (row == null)
			return;
		// The depth is stored on the cursor and used later as indentation; the tree top is depth
		// 0.
		SeriesCursor.setDepth(row, level);
		// add row if unique
		if (visibleRows.indexOf(row) == (-1)) {
			visibleRows.addElement(row);
		}
		// go down this branch of the tree when the node is expanded
		// (or, when not filtering, whenever it has children)
		if ((!filterOnly && (node.firstChild != null))
				|| (SeriesCursor.isExpanded(row))) {
			collectVisibleRows(node.firstChild, level + 1, filterOnly);
		}
		// search through all siblings
		if (node.nextSibling != null)
			collectVisibleRows(node.nextSibling, level, filterOnly);
		return;
	} // end collectVisibleRows()

	// Select the node "start" when both given nodes are present.

	public final void selectIfGiven(ChartNode start, ChartNode wanted) {
		if ((start == null) || (wanted == null))
			return;
		selectNode(start);
	} // end selectIfGiven()

	// Get the next or previous adjacent node (sibling)

	public final ChartNode getAdjacentNode(ChartNode node, boolean fDown) {
		// A null node is not allowed. Going down is the next sibling, or null at the end.
		if (fDown)
			return node.nextSibling;
		// moving up - must search for adjacent node
		ChartNode nextNode = (node.parent != null) ? node.parent.firstChild
				: model.getFirst();
		while ((nextNode != null) && (nextNode.nextSibling != node)) {
			nextNode = nextNode.nextSibling;
		}
		// Null when node is the first sibling or is not in the chain.
		return nextNode;
	} // end getAdjacentNode()

	// Recursively search tree for the visible node that is an adjacent
	// sibling of "startNode". Search will be restricted to those under
	// the given "topNode".

	public final boolean navigateFrom(ChartNode topNode, ChartNode startNode,
			boolean fDown, boolean fFilterNodes) {

		ChartNode parentNode = null;
		// if search is restricted to a sub-branch
		if (topNode != startNode) {
			// find the parent of the startNode
			parentNode = startNode;
			// search until sub-branch of topNode is reached
			while ((parentNode != null) && (parentNode.parent != topNode))
				parentNode = parentNode.parent;
			// if the given start node is not in this tree
			if (parentNode == null)
				return false;
		}

		// if the parent of the startNode has children
		if ((parentNode != null) && (parentNode.firstChild != null)) {

			// search children of parent for adjacent sibling
			if (navigateFrom(parentNode, startNode, fDown, fFilterNodes))
				return true;

			// get the first node in the sub-branch of root
			ChartNode nextNode = getAdjacentNode(parentNode, fDown);
			// search through each next node in branch to find adjacent sibling
			while (nextNode != null) {
				if (navigateFrom(nextNode, nextNode, fDown, fFilterNodes))
					return true;
				nextNode = getAdjacentNode(nextNode, fDown);
			} // end adjacent nodes
			// adjacent tree node could not be found
			return false;

		} // end if parent node

		// startNode is in a leaf -or- a parent has no children

		// move up or down the tree (filtering any collapsed tree-nodes)
		ChartNode nextNode = null;
		// move to the sibling adjacent to the start node
		if (startNode != topNode) {
			nextNode = getAdjacentNode(startNode, fDown);
		}
		// at the top of the branch: take its first or last child
		else {
			if (fDown) {
				nextNode = topNode.firstChild;
			} else {
				nextNode = topNode.firstChild;
				while ((nextNode != null) && (nextNode.nextSibling != null))
					nextNode = nextNode.nextSibling;
			}
		}

		// filter any tree nodes when applicable
		while ((nextNode != null)
				&& ((nextNode.firstChild != null) || ((fFilterNodes) && (!nextNode.tagged)))) {
			// if this tree node has children then search for adjacent sibling
			if (nextNode.firstChild != null) {
				// if there is an adjacent sibling a valid branch node
				if (navigateFrom(nextNode, nextNode, fDown, fFilterNodes))
					return true;
			}
			// move up or down the tree
			nextNode = getAdjacentNode(nextNode, fDown);
		} // end filtering

		// if we found a node add it to the selection
		if (nextNode != null) {
			// if the old node is within a tree, then expand tree
			if (topNode.parent != null) {
				expandIfInside(topNode.parent, topNode.parent);
			}
			// expand the branch that holds the new node
			expandIfInside(topNode, topNode);
			selectNode(nextNode);
			requestFocus();
			return true;
		}
		return false;
	} // end navigateFrom()

	/**
	 * Add an event listener to this class. When an action occurs, the listener
	 * will be fired.
	 * 
	 * @param listener
	 *            The action listener to add.
	 */

	public final synchronized void addActionListener(ActionListener listener) {
		actionListener = AWTEventMulticaster.add(actionListener, listener);
	}

	public final void fireActionEvent()
	{
		// AWTEventMulticaster chains all added listeners, so this one call reaches every one of
		// them.
		actionListener.actionPerformed( new ActionEvent(this, ActionEvent.ACTION_FIRST, null ) );
	} // end fireActionEvent()

	public final void adjustmentValueChanged(AdjustmentEvent e) {
		if (e.getSource() == scrollBar) {
			// refresh calls setValues on the scroll bar, so it re-renders only when the value
			// really changed.
			if (topRow != scrollBar.getValue()) {
				topRow = scrollBar.getValue();
				refresh();
			}
		}
	} // end adjustmentValueChanged()

	// Convert a mouse location into an index into the
	// visible rows.

	private final int rowIndexAt(int pX, int pY) {
		// initialize
		int index = 0;
		try { 
			// Rows are 16 pixels tall. Example: pY = 40 and topRow = 3 give 40 / 16 + 3 = 5.
			index = (pY / 16) + topRow;
			synchronized (model) {
				// A row past the last visible one returns -1, and the view is redrawn.
				if ((index >= 0) && (index <= visibleCount - 1))
					return index;
				// user must have clicked on blank-space past bottom of list
				refresh();
				return -1;
			} // end synch
		} // end try-block
		catch( Exception e ){
			Log.error("TV.01 index=" + index + "/" + visibleRows.size() + " " + visibleCount, e ) ;
		} catch (Throwable err) {
			Log.print("TV.02 index=" + index + "/" + visibleRows.size() + " " + visibleCount);
			err.printStackTrace();
		}
		return -1;
	} // end rowIndexAt()

	public final void mousePressed(MouseEvent e) {

		// the tree's keys work only while it has the focus
		requestFocus();
		int pX = e.getX();
		int pY = e.getY();

		// convert location of mouse into a row index
		int index = rowIndexAt(pX, pY);
		// if the user did not click on a valid row
		if (index == -1) {
			return;
		}

		// get the row that corresponds to the mouse location
		SeriesCursor cursor = (SeriesCursor) visibleRows.elementAt(index);
		// should never happen
		if (cursor == null)
			return;

		// get the currently selected node
		ChartNode oldNode = selectedNode;
		// get the node under the mouse
		ChartNode newNode = SeriesCursor.getNode(cursor);
		// select the node and redraw row (if it wasn't already)
		try {
			selectNode(newNode);
		} catch (Exception err) {
			Log.error("TV.03", err);
		}
		// create a selector rectangle (under lower-right box)
		Rectangle rect = null;
		try {
			int tabIndex = SeriesCursor.getDepth(cursor);
			// The 8x8 expand box at 16 * depth + 4. Example: depth 2 on screen row 2 gives x 36 to
			// 44 and y 36 to 44.
			rect = new Rectangle((16 * tabIndex) + 4, ((index - topRow) * 16)
					+ 4, 8, 8);
		} catch (Exception err) {
			Log.error("TV.04", err);
		}

		try {
			// right clicks only select and redraw
			if (e.getModifiers() != MouseEvent.BUTTON3_MASK) {
				// if the user hit the step-node
				if (rect.inside(pX, pY)) {
					cursor.toggle();
					refresh();
					return;
				}
				// if this mouse-click is pretty close to last one
				long newClickTime = e.getWhen();
				// Two presses on the same node within 333 ms count as a double click: toggle, then
				// notify listeners if the node has a label.
				if ((newNode == oldNode) && (newClickTime - lastClickTime < 333)) {
					cursor.toggle();
					refresh();
					if (newNode.label != null)
						fireActionEvent();
					return;
				}
				// remember click-time so we can time the next click
				lastClickTime = newClickTime;
			}
		} catch (Exception err) {
			Log.error("TV.05 " + SeriesCursor.describe(cursor) + " "
					+ ChartNode.describe(newNode), err);
		}
		// redraw the view
		try {
			refresh();
		} catch (Exception err) {
			Log.error("TV.06", err);
		}
	} // end mousePressed()

	public final void mouseReleased(MouseEvent e) {
		int pX = e.getX();
		int pY = e.getY();
		// erase the drag-box
		drawDragOutline(-1, -1);
		repaint();
		// if mouse was dropped outside the panel
		if ((pX > size().width) || (pX < 0))
			fireActionEvent();
	}

	public final void mouseEntered(MouseEvent e) {
	}

	public final void mouseExited(MouseEvent e) {
	}

	public final void mouseClicked(MouseEvent e) {

		// determine if this is a right-mouse click
		if (e.getModifiers() != MouseEvent.BUTTON3_MASK)
			return;
		// get location of right-mouse click
		int pX = e.getX();
		int pY = e.getY();

		// convert location of mouse into a row index
		int index = rowIndexAt(pX, pY);
		// if the user did not click on a valid row
		if (index == -1) {
			return;
		}

		// get the list item that was selected
		ChartNode node = ((SeriesCursor) visibleRows.elementAt(index))
				.getNode();
		// if we hit on the favorite folder, show menu
		if (node.taggable) {
			if (node.tagged) {
				setItemEnabled(tagMenu, copySymbolCommand,
						workspace.favorites.size() > 1);
				setItemEnabled(tagMenu, moveSymbolCommand,
						workspace.favorites.size() > 1);
				tagMenu.show(this, pX, pY);
			} else {
				setItemEnabled(symbolMenu, copySymbolCommand,
						workspace.favorites.size() > 1);
				setItemEnabled(symbolMenu, moveSymbolCommand,
						workspace.favorites.size() > 1);
				symbolMenu.show(this, pX, pY);
			}
			return;
		}
		// if the user hit on a favorite symbol
		if (node.symbolItem) {
			// we must have at least one or two favorite folders
			// to perform an add otherwise only one choice
			if (node.parent.watchListFolder) {
				setItemEnabled(addMenu, addSymbolCommand,
						workspace.favorites.size() > 1);
			} else {
				setItemEnabled(addMenu, addSymbolCommand,
						workspace.favorites.size() > 0);
			}
			addMenu.show(this, pX, pY);
			return;
		}
	} // end mouseClicked()

	private final void deleteSelectedSymbol() {
		// The list index comes from the parent's numeric label; -1 means the node is not inside a
		// numbered list.
		int iFavorite = getSelectedListIndex();
		if (iFavorite != (-1)) {
			String sLabel = selectedNode.label;
			// find the sibling of the node before deleting
			ChartNode sibling = getAdjacentNode(selectedNode, false);
			if (sibling == null)
				sibling = selectedNode.nextSibling;
			if (sibling != null)
				selectIfGiven(sibling, selectedNode.parent);
			// remove deleted symbol from the tree
			model.removeByLabel(selectedNode.parent, sLabel);
			// now delete symbol from the user config file
			UserConfigService.updateWatchlistItem(workspace, iFavorite, sLabel,
					false);
		} // end if valid list item
	} // end deleteSelectedSymbol()

	public final void actionPerformed(ActionEvent ev) {
		String command = ev.getActionCommand();
		// The branches are not chained with else, but the command strings differ, so at most one
		// runs.
		if (command.equals(addTagCommand))
			setSelectedTag(true);
		if (command.equals(deleteTagCommand))
			setSelectedTag(false);
		if (command.equals(deleteSymbolCommand))
			deleteSelectedSymbol();
		if (command.equals(copySymbolCommand))
			if (getSelectedListIndex() != (-1)) {
				workspace.addFavorite(Utils.getParentFrame(this),
						selectedNode.label, selectedNode.name);
			}
		if (command.equals(moveSymbolCommand))
			if (getSelectedListIndex() != (-1)) {
				// The symbol is removed from its old list only if the add reported success.
				if (workspace.addFavorite(Utils.getParentFrame(this),
						selectedNode.label, selectedNode.name))
					deleteSelectedSymbol();
			}
		if (command.equals(addSymbolCommand))
			workspace.addFavorite(Utils.getParentFrame(this),
					selectedNode.label, selectedNode.name);
		if (command.equals(newsCommand)) {
			String s = selectedNode.label;
			Log.print("News " + s);
			Utils.showUrl(workspace,
					"http://www.quotes.example/quotes/stocknews.jsp?&symbol=" + s);
		}
		if (command.equals(quoteCommand)) {
			String s = selectedNode.label;
			Log.print("Quote " + s);
			Utils.showUrl(workspace, "http://www.quotes.example/quotes/detailed_quotes.jsp?&symbol="
					+ s);
		}
		if (command.equals(notesCommand)) {
			String s = selectedNode.label;
			Log.print("Notes " + s);
			Utils.showUrl(workspace, "http://www.quotes.example/manage/tradingjournal.jsp?&symbol="
					+ s);
		}
	} // end actionPerformed()

	/**
	 * -1 when nothing is selected, the node is top-level, or the parent label is not a number.
	 */
	public final int getSelectedListIndex() {
		if (selectedNode != null) {
			ChartNode parentNode = selectedNode.parent;
			if (parentNode != null)
				return DateUtil.parseInt(parentNode.label, -1);
		}
		return -1;
	} // end getSelectedListIndex()

	public final void setSelectedTag(boolean bActive) {
		int iFavorite = getSelectedListIndex();
		if (iFavorite != (-1)) {
			// The stored tag is written first; tagged is set before notifyChanged so observers
			// redraw with the new state.
			UserConfigService.updateWatchlistTag(workspace, iFavorite,
					selectedNode.label, bActive);
			// adjust tagged image for node before notify
			selectedNode.tagged = bActive;
			model.notifyChanged(false);
			refresh();
		}
	} // end setSelectedTag()

	public final void mouseDragged(MouseEvent e) {
		int pX = e.getX();
		int pY = e.getY();
		// if we don't have a node, get out
		if (selectedNode == null)
			return;
		// if the node has no symbol, then just advance
		if (selectedNode.label == null) {
			// Dragging a node without a label advances its cursor instead of showing a drag box.
			SeriesCursor cur = getRow(selectedNode);
			cur.expand();
			refresh();
			return;
		}
		drawDragOutline(pX, pY);
	} // end mouseDragged()

	public final void mouseMoved(MouseEvent e) {
	} // end mouseMoved()

	private final void drawDragOutline(int pX, int pY) {
		// create a re-usable graphics view of the display
		Graphics g = null;
		try {
			g = getGraphics();
			// set this mode so we can cancel out our box
			g.setXORMode(getBackground());
			// recalculate box size to match drawNode()
			int pWidth = g.getFontMetrics().stringWidth(selectedNode.name) + 4;
			int pHeight = g.getFontMetrics().getHeight() + 4;
			// cancel out the old box
			if (dragX > 0)
				g.drawRect(dragX, dragY, pWidth, pHeight);
			// update the new box/cursor location
			dragX = pX;
			dragY = pY;
			// draw the new box
			if (pX > 0)
				g.drawRect(pX, pY, pWidth, pHeight);
		} finally {
			// release the graphics view
			if (g != null)
				g.dispose();
		}
	} // end drawDragOutline()

	public final void keyPressed(KeyEvent e) {
		int iNode = indexOfNode(selectedNode);
		SeriesCursor cur = getRow(selectedNode);
		switch (e.getKeyCode()) {
		case KeyEvent.VK_ENTER:
			fireActionEvent();
			requestFocus();
			break;
		case KeyEvent.VK_LEFT:
			// An expanded row collapses on LEFT.
			if ((SeriesCursor.isExpanded(cur))) {
				cur.toggle();
				refresh();
			}
			break;
		case KeyEvent.VK_RIGHT:
			if ((selectedNode.hasChildren()) && (!SeriesCursor.isExpanded(cur))) {
				cur.toggle();
				refresh();
			}
			break;
		}
	} // end keyPressed()

	public final void keyReleased(KeyEvent e) {
	} // end keyReleased()

	public final void keyTyped(KeyEvent e) {
	} // end keyTyped()

	// Select the given node and scroll it into view

	public final void selectNode(ChartNode node) {
		// don't bother erasing and redrawing nodes that are unchanged
		if (node == selectedNode)
			return;
		// save reference to previously selected node
		ChartNode oldNode = selectedNode;
		// update selected node to this node
		selectedNode = node;
		// erase old selected node by simply drawing the non-selected version
		drawNode(oldNode, (indexOfNode(oldNode) - topRow) * 16, true);
		// draw new selected node with the selection background
		drawNode(node, (indexOfNode(node) - topRow) * 16, true);
		// remember this index for scrolling
		int iSel = indexOfNode(selectedNode);
		// if selected node was above topRow
		if (iSel < topRow) {
			topRow = iSel;
			scrollBar.setValue(topRow);
			refresh();
			return;
		}
		// if selected row is past bottom of display
		else if (iSel >= topRow + (viewHeight - 8) / 16) {
			topRow = iSel;
			scrollBar.setValue(topRow);
			refresh();
			return;
		}
		// repaint in case row is within view
		repaint();
	} // end selectNode()

	// Does node "childNode" belong to node "parentNode"

	private final boolean isSelfOrChildOf(ChartNode parentNode,
			ChartNode childNode) {
		// the node itself or a direct child
		if ((childNode == parentNode) || (childNode.parent == parentNode))
			return true;
		// a grandchild of the parent
		if ((childNode.parent != null)
				&& (childNode.parent.parent == parentNode))
			return true;
		return false;
	} // end isSelfOrChildOf()

	// Determine if node "childNode" should be expanded (uncollapsed)

	private final boolean expandIfInside(ChartNode parentNode,
			ChartNode childNode) {
		if (parentNode == null)
			return false;
		// is the selected node within the given tree
		boolean fInside = isSelfOrChildOf(parentNode, childNode);
		// expand the node if it is collapsed
		if ((fInside) && (!SeriesCursor.isExpanded(getRow(childNode)))) {
			// expand the node and its first child
			getRow(childNode)
					.expand();
			if ((childNode.firstChild != null)
					&& (!SeriesCursor.isExpanded(getRow(childNode.firstChild))))
				getRow(childNode.firstChild)
						.expand();
			refresh();
		}
		return fInside;
	} // end expandIfInside()

	// Get the cursor that is associated with a given chart node

	private final SeriesCursor getRow(ChartNode node) {
		return (node != null) ? (SeriesCursor) rowByNode.get(node) : null;
	} // end getRow()

	// Find the index of the given node out of the visible nodes

	private final int indexOfNode(ChartNode node) {
		for (int i = 0; i < visibleRows.size(); i++)
			if (SeriesCursor.getNode((SeriesCursor) visibleRows.elementAt(i)) == node)
				return i;
		return (-1);
	} // end indexOfNode()

	public final void update(Graphics g) {
		// paint is called directly without clearing first; the buffer covers the whole view, so
		// this avoids flicker.
		paint(g);
	} // end update()

	public final void paint(Graphics g) {
		if (updating)
			return;
		// determine if the view has changed sizes
		Dimension size = size();
		// A size change forces refresh, which builds a new buffer of the new size.
		boolean changed = ((size.width != viewWidth) || (size.height != viewHeight));
		// if the size has changed then re-configure display
		if (changed)
			refresh();
		// draw the image buffer to the screen
		synchronized (lock) {
			// if we have created an image buffer already
			if (buffer != null)
				g.drawImage(buffer, 0, 0, this);
		} // end synch
	} // end paint()

	public final void refresh() {
		// The model is taken before lock, in the order update() already holds them when the model
		// notifies with its monitor held, so painting and a notification cannot deadlock.
		synchronized (model) {
		synchronized (lock) {
			try {
				updating = true;
				rebuildVisibleRows(); // dynamic rows may have come or gone
				// scroll appropriately through collapsed tree-nodes
				if (visibleCount > (viewHeight / 16)) {
					scrollBar.setValues(topRow, (viewHeight / 16), 0,
							visibleCount);
					// setValues keeps the value within the last page of rows; topRow follows it, so
					// the view never starts past the rows left after a branch closes.
					topRow = scrollBar.getValue();
					scrollBar.setPageIncrement(1);
					scrollBarWidth = scrollBar.preferredSize().width;
					scrollBar.show();

				} else {
					scrollBar.hide();
					// Width 1 keeps the focus rectangle inside the view when the scroll bar is
					// hidden.
					scrollBarWidth = 1;
					// With every row fitting, the view must start at row 0.
					topRow = 0;
				}
				layout(); // force a refresh of all components
				renderToBuffer(); // force a re-draw to image-buffer
				repaint(); // schedule paint() to be called asap
			} catch (Exception err) {
			} finally {
				updating = false;
			}
		} // end synch
		}
	} // end refresh()

	// Build an image that is exactly the size of this class's
	// view that contains a visual representation of each visible
	// row, the expand-collapse nodes, and the branch tree
	// between all selected rows.

	public final void renderToBuffer() {
		Dimension size = size();
		try {
			// if the buffer doesn't exist -or- if the dimension of a component changed
			if ((size.width != viewWidth) || (size.height != viewHeight)
					|| (bufferGraphics == null)) {
				// release all previous image resources
				clearBuffer();
				// cannot create buffer on a component with no size
				if ((size.width <= 0) || (size.height <= 0))
					return;
				synchronized (lock) {
					// create a destination the exact size of this component
					buffer = createImage(size.width, size.height);
					if (buffer == null)
						return; 
					// get the graphics object for this image
					bufferGraphics = buffer.getGraphics();
					if (bufferGraphics == null)
						return;
					if (rowFont != null) {
						// This is overwritten below, so the default font is always used for the
						// metrics.
						bufferGraphics.setFont(getFont());
						bufferMetrics = bufferGraphics.getFontMetrics();
					}
					// use the application default font and cache metric
					bufferGraphics.setFont(getFont());
					bufferMetrics = bufferGraphics.getFontMetrics();
					// remember size of this component
					viewWidth = size.width;
					viewHeight = size.height;
				} // end synch
			}
			// set to background color and erase the entire view
			bufferGraphics.setColor(getBackground());
			bufferGraphics.fillRect(0, 0, viewWidth, viewHeight);
			// calculate the first row to display
			int firstRow = topRow;
			// row-count should match the height of a row
			int rowCount = viewHeight / 16;
			// calculate last row to display
			int lastRow = Math.min(firstRow + rowCount + 1, visibleCount);
			// shallowest visible row, used to draw the ancestor lines
			SeriesCursor selectedRow = null;
			// scan through all rows from top of view to bottom of view
			if ((visibleRows != null) && (visibleRows.size() > 0)) {
				// Starts at the top row and is replaced by any shallower row, giving the
				// shallowest depth on screen.
				selectedRow = (SeriesCursor) visibleRows
						.elementAt(firstRow);
				for (int i = firstRow; i < lastRow; i++) {
					// get the current row and the corresponding node
					SeriesCursor rowCur = (SeriesCursor) visibleRows
							.elementAt(i);
					ChartNode node = SeriesCursor.getNode(rowCur);
					// calculate the display metrics
					int tabIndex = SeriesCursor.getDepth(getRow(node)) + 1;
					// Each level indents 16 pixels less 5 per depth. Example: depth 2 gives 16 * 3
					// - 2 * 5 = 38.
					int tabOffset = 16 * tabIndex - SeriesCursor.getDepth(rowCur) * 5;
					int rowY = (i - firstRow) * 16;
					// draw a vertical line to next sibling
					bufferGraphics.setColor(this.getForeground());
					if (node.nextSibling != null) {
						// the next sibling could be at some earlier row
						drawVerticalLine(tabOffset - 8, rowY + 8, rowY + 8
								+ (Math.min(indexOfNode(node.nextSibling) - i, lastRow) * 16));
					}
					// if a previous sibling scrolled above the view, draw a vertical line from the top down to this node
					for (int j = 0; j < i; j++)
						if (SeriesCursor.getNode((SeriesCursor) visibleRows
								.elementAt(j)).nextSibling == node)
							if (j < firstRow) {
								drawVerticalLine(tabOffset - 8, 0, rowY + 8);
							}
					// if the current row is active then draw a vertical line down to the first child
					if (SeriesCursor.isExpanded(rowCur)) {
						drawVerticalLine(tabOffset + 8 - 5, rowY + 16 - 2,
								rowY + 16 + 8);
					}
					// draw horizontal line to item
					bufferGraphics.setColor(this.getForeground());
					drawHorizontalLine(rowY + 8, tabOffset - 8, tabOffset + 8
							- 12);
					// if the node has children, draw a box with a (+) or (-) sign
					if (node.hasChildren()) {
						// draw box-border for the +/- nodes with a
						// bright color fill to clean up edges
						bufferGraphics.setColor(this.getBackground());
						bufferGraphics.fillRect((16 * SeriesCursor
								.getDepth(rowCur)) + 4, rowY + 4, 8, 8);
						// draw the border itself
						bufferGraphics.setColor(this.getForeground());
						bufferGraphics.drawRect((16 * SeriesCursor
								.getDepth(rowCur)) + 4, rowY + 4, 8, 8);
						// horizontal center line is (rowY+8). vertical center
						// line is (16*index + 8).
						// draw subtraction sign to collapse the node
						bufferGraphics.drawLine(
								(16 * SeriesCursor.getDepth(rowCur)) + 4 + 2,
								rowY + 8,
								(16 * SeriesCursor.getDepth(rowCur)) + 4 + 8 - 2,
								rowY + 8);
						// draw the addition sign if the node is collapsed
						if (!SeriesCursor.isExpanded(getRow(node))) {
							bufferGraphics.drawLine(
									(16 * SeriesCursor.getDepth(rowCur)) + 8,
									rowY + 4 + 2,
									(16 * SeriesCursor.getDepth(rowCur)) + 8,
									rowY + 4 + 8 - 2);
						}
					}

					// get proper folder image for this node
					Image pImage = SeriesCursor.getNode(rowCur).getIcon(
							SeriesCursor.isExpanded(rowCur));
					// if we successfully received an image
					if (pImage != null) {
						bufferGraphics.drawImage(pImage, tabOffset + 3, rowY,
								this);
					}
					// draw node text with a background if selected
					if (node.name != null)
						drawNode(node, rowY, (node == selectedNode));
					// remember the shallowest row so ancestor lines can be drawn
					if (SeriesCursor.getDepth(rowCur) < SeriesCursor
							.getDepth(selectedRow)) {
						selectedRow = rowCur;
					}
				} // end for-each-visible-node
				// draw a vertical line from each ancestor to first sibling
				while (selectedRow != null) {
					selectedRow = getRow(SeriesCursor
							.getNode(selectedRow).parent);
					// if the ancestor had one or more siblings then draw vertical
					if ((selectedRow != null)
							&& (SeriesCursor.getNode(selectedRow).nextSibling != null)) {
						drawVerticalLine(16
								* (SeriesCursor.getDepth(selectedRow) + 1) - 8, 0,
								viewHeight);
					}
				} // end ancestor line
			} // end if rows exist
			// draw a focus rectangle around the image
			bufferGraphics.setColor(this.getForeground());
			// The right edge stops at the scroll bar.
			bufferGraphics.drawRect(0, 0, viewWidth - scrollBarWidth, viewHeight
					- 1);
		} catch (Exception e) {
			return;
		}
	} // end renderToBuffer

	// Draw a node's text at row position pY.
	// A background will be filled behind the text if (fSelected == true).

	private final void drawNode(ChartNode node, int pY, boolean fSelected) {
		if (bufferGraphics == null)
			return;
		SeriesCursor cur = getRow(node);
		int tabIndex = SeriesCursor.getDepth(cur);
		// determine left-edge from shared variables
		int left = 16 * (tabIndex + 1) + 16 - 4;
		// get image associated with node
		Image pImage = node.getIcon(SeriesCursor.isExpanded(cur));
		// leave room for more compact symbol folder
		if (pImage == null)
			left -= 12;
		// adjust left edge for more compact-view
		if (node.label != null)
			left -= (tabIndex * 5);
		// if we should be drawing in bold
		boolean bBold = (node.tagged || (node.heading)) && (rowFont != null);
		Font oldFont = (bBold) ? bufferGraphics.getFont() : null;
		// The metrics are saved so the bold font does not change the widths of later rows.
		FontMetrics oldMetric = bufferMetrics;
		// if bold then setup new font metric
		if (bBold) {
			bufferGraphics.setFont(rowFont);
			bufferMetrics = bufferGraphics.getFontMetrics();
		}
		// fill the text background
		if (fSelected) {
			Color pColor = ((node == selectedNode) ? selectedBackground
					: getBackground());
			bufferGraphics.setColor(pColor);
			// The fill is 15 tall, starting 1 below the row top, so the 16-pixel rows do not
			// overlap.
			bufferGraphics.fillRect(left - 1, pY + 1,
					(bufferMetrics.stringWidth(node.name) + 4), 15);
		}
		Color pColor = ((node == selectedNode) ? selectedForeground
				: getForeground());
		bufferGraphics.setColor(pColor);
		// Rows in watch lists show their label instead of the name when the stored
		// watchListsBySymbol option is on.
		if ((node.parent != null) && (node.parent.watchListFolder) 
				&& workspace.getStorageBoolean("watchListsBySymbol", false))
			// draw the ticker
			bufferGraphics.drawString(node.label, left, pY + 16 - 4);
		else bufferGraphics.drawString(node.name, left, pY + 16 - 4);
		
		// restore original font if we had changed it
		if (bBold) {
			// Both font and metrics are restored, because drawDragOutline and later rows depend on
			// the default.
			bufferGraphics.setFont(oldFont);
			bufferMetrics = oldMetric;
		}
	} // end drawNode()

	private final void drawVerticalLine(int pX, int startY, int stopY) {
		// Dotted line: one pixel every second row; stopY itself is not drawn.
		for (int pY = startY; pY < stopY; pY += 2)
			bufferGraphics.drawLine(pX, pY, pX, pY);
	} // end drawVerticalLine()

	private final void drawHorizontalLine(int pY, int startX, int stopX) {
		// Dotted line: one pixel every second column; stopX itself is not drawn.
		for (int pX = startX; pX < stopX; pX += 2)
			bufferGraphics.drawLine(pX, pY, pX, pY);
	} // end drawHorizontalLine()

} // end class WatchListPanel
