/*
 * Shows the application's watch-list tree in a WatchlistPanel and, when flip charts are enabled, a
 * row of four stepping buttons beneath it. The constructor registers the panel's list as an
 * observer of the shared tree model and fills it once, so later model changes reach the list
 * through that observer. A button click reaches actionPerformed, which turns the pressed button
 * into the fast and forward flags for move. move shifts the list's selection and fires the list's
 * action event only when a step succeeds.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ChartView extends ViewHolder implements ActionListener
{
  private WatchlistPanel  view;
  private Panel           buttonBar;
  private Button          fastBackButton;
  private Button          backButton;
  private Button          forwardButton;
  private Button          fastForwardButton;
  private WatchList       model;

  /**
   * Static accessor for the tree model this view observes, taken from the controller's application
   * at construction.
   */
  public static final WatchList getModel(ChartView chartView)
  {
    return chartView.model;
  }

    public final void refresh()
  {
    this.view.refresh();
  }

  public ChartView(ChartController chartController)
  {
    super(chartController);

    this.model = chartController.app.treeModel;
    try
    {
      this.view = new WatchlistPanel(this);
      this.model.addObserver(WatchlistPanel.getList(this.view));

      WatchlistPanel.getList(this.view).setBackground(Colors.background);
      WatchlistPanel.getList(this.view).setForeground(Colors.foreground);
    }
    finally
    {
      // Runs even if setup above throws. It marks the tree as initialized and gives the list its
      // first update(model, null), so the list shows the model's current contents before any
      // change notification arrives.
      chartController.app.treeInitialized = true;
      WatchlistPanel.getList(this.view).update(this.model, null);
    }
    setLayout(new BorderLayout());

    add("Center", this.view);
    // The navigation buttons exist only when flipChartsEnabled is set; otherwise only the list is shown.
    if (this.context.flipChartsEnabled)
    {
      this.buttonBar = new Panel();

      // Zero rows with four columns lets the grid add rows as needed, so the four buttons sit side
      // by side in one row.
      this.buttonBar.setLayout(new GridLayout(0, 4, 0, 0));
      this.buttonBar.setBackground(Colors.buttonBackground);

      this.fastBackButton = new Button("<<");
      Utils.applyTheme(this.fastBackButton);
      this.fastBackButton.addActionListener(this);
      this.buttonBar.add(this.fastBackButton);

      this.backButton = new Button("<");
      Utils.applyTheme(this.backButton);
      this.backButton.addActionListener(this);
      this.buttonBar.add(this.backButton);

      this.forwardButton = new Button(">");
      Utils.applyTheme(this.forwardButton);
      this.forwardButton.addActionListener(this);
      this.buttonBar.add(this.forwardButton);

      this.fastForwardButton = new Button(">>");
      Utils.applyTheme(this.fastForwardButton);
      this.fastForwardButton.addActionListener(this);
      this.buttonBar.add(this.fastForwardButton);

      add("South", this.buttonBar);
    }
  }

  /**
   * Moves the selection only when the top-level node above it is steppable. A node must be selected.
   */
  public final void move(boolean fast, boolean forward)
  {
    WatchListPanel list = WatchlistPanel.getList(this.view);
    ChartNode selected = list.getSelectedNode();
    ChartNode root;
    // climb from the selected node up to its top-level node
    for (root = selected; 
      root.parent != null; 
      root = root.parent);
    ChartNode node;
    if (root.steppable)
    {
      boolean moved;
      // The in-group step is skipped only when moving backward while the top-level node itself is
      // selected; otherwise it starts from the current selection.
      if ((forward) || (root != list.getSelectedNode()))
      {
        moved = list.navigateFrom(root, list.getSelectedNode(), forward, fast);
        if (moved)
        {
          list.fireActionEvent();
          return;
        }
      }
      // Nothing moved inside the current group, so the walk continues through neighbouring
      // top-level nodes in the same direction. It stops at the first success, so the action event
      // fires at most once per call.
      node = list.getAdjacentNode(root, forward);
      while (node != null)
      {
        // Only steppable groups that have children are candidates for the move.
        if ((node.steppable) && 
          (node.firstChild != null))
        {
          moved = list.navigateFrom(node, node, forward, fast);
          if (moved)
          {
            list.fireActionEvent();
            return;
          }
        }
        node = list.getAdjacentNode(node, forward);
      }
      // A fast move that found no further group falls back to one ordinary step in the opposite
      // direction, starting from the current top-level node.
      if (fast)
      {
        moved = list.navigateFrom(root, root, !forward, false);
        if (moved)
          list.fireActionEvent();
      }
    }
  }

  public final void actionPerformed(ActionEvent event)
  {
    Object source = event.getSource();
    // Buttons map as: << is fast backward, < slow backward, > slow forward, >> fast forward.
    // Events from any other source are ignored.
    if ((source == this.fastBackButton) || (source == this.backButton) || (source == this.forwardButton) || (source == this.fastForwardButton))
      move((source == this.fastBackButton) || (source == this.fastForwardButton), (source == this.forwardButton) || (source == this.fastForwardButton));
  }

  public final void showMessage(String message)
  {
    this.view.reload(message);
  }
}
