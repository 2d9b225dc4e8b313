/*
 * Dialog that looks up symbols by company name and opens a chart for the chosen one. search sends
 * the typed text to a lookup page and lists each returned line. chartSelectedSymbol takes the text
 * inside the last parentheses of the selected line as the symbol, loads its chart and hides the
 * dialog. handleEvent routes the buttons, list actions and Enter in the field to these two
 * methods.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class SymbolLookupDialog extends BaseDialog implements Fonts {
  public TextField searchField;
  public Button searchButton;
  public List resultList;
  public Button chartButton;

  private ChartController app;

  public SymbolLookupDialog(final ChartController app, final Frame owner) {
    super(owner, "Look Up Symbol", true);
    this.app = app;
    buildLayout();
  }

  private final void buildLayout() {
    panel.setLayout(new BorderLayout());

    Container top = new Panel();
    panel.add("North", top);
    top.setLayout(new BorderLayout());

    top.add("North", new Label("Type in the name of the company"));
    searchField = new TextField();
    top.add("Center", searchField);
    searchButton = new Button("Search");
    top.add("East", searchButton);

    Container center = new Panel();
    panel.add("Center", center);
    center.setLayout(new BorderLayout());
    center.add("North", new Label("Search Results:"));
    resultList = new List();
    center.add("Center", resultList);

    okButton.setLabel("Show Chart");
    cancelButton.setLabel("Close");
    setResizable(false);
    setSize(300, 400);
  }

  /** Sets the cursor on the enclosing frame. */
  public final void setWaitCursor(final int cursor) {
    // Walks up the parent chain to the first Frame and sets the cursor there.
    Container parent;
    for (parent = getParent(); !(parent instanceof Frame); parent = parent.getParent()) {
    }
    if (parent != null) {
      ((Frame) parent).setCursor(cursor);
    }
  }

  public final void focusSearchField() {
    searchField.selectAll();
    searchField.requestFocus();
  }

  public final void showChart() {
    chartSelectedSymbol();
  }

  private final void search() {
    // Blank search text is ignored, and the list is left as it is.
    if (DateUtil.isBlank(searchField.getText())) {
      return;
    }

    setWaitCursor(Frame.WAIT_CURSOR);
    resultList.clear();
    resultList.addItem("Searching...");
    // clear stays true until a line other than * arrives; while it is true, each line first
    // empties the list, so the placeholder and any leading * lines are dropped. For example, with
    // lines * and then Acme Corp (ACM), the * replaces Searching..., then Acme Corp (ACM) replaces
    // the * and is selected.
    boolean clear = true;
    try {
      String search = URLEncoder.encode(searchField.getText().trim());
      String url = GlobalContext.getHostUrl() + "applets/JavaChart/lookupSymbols.jsp?search=" + search;
      String country = app.app.getParameter("search.country");
      String prefix = app.app.getParameter("search.prefix");
      // Country and prefix are added only when both applet parameters are set.
      if ((country != null) && (prefix != null)) {
        url += "&country="+country+"&prefix="+URLEncoder.encode(prefix);
      }
      URL u = new URL(app.app.codeBase, url);
      URLConnection con = u.openConnection();
      DataInputStream in = new DataInputStream(new BufferedInputStream(con.getInputStream()));
      String line = "";
      while ((line = in.readLine()) != null) {
        if (clear) {
          /* clear the warning message */
          resultList.clear();
        }
        resultList.addItem(line);
        if (clear && !line.equals("*")) {
          resultList.select(0);
          clear = false;
        }
      }
      in.close();
    } catch (Exception ex) {
      Log.error("dlgL "+ex.toString());
    }
    // No lines, only * lines, or an exception before the first real line all leave clear true and
    // show No matches found.
    if (clear) {
      resultList.clear();
      resultList.addItem("No matches found");
    }
    // The cursor is restored and the text selected even after a failed search, so new typing
    // replaces the old query.
    setWaitCursor(Frame.DEFAULT_CURSOR);
    searchField.selectAll();
  }

  public final boolean handleEvent(Event ev) {
    if (ev.id == Event.ACTION_EVENT) {
      if (ev.target == okButton) {
        chartSelectedSymbol();
        return true;
      }
      // An AWT List fires ACTION_EVENT on a double-click or Enter on an item, which charts that
      // item straight away.
      if (ev.target == resultList) {
        chartSelectedSymbol();
        return true;
      }
      if (ev.target == searchButton) {
        search();
        return true;
      }
    } else if ((ev.id == Event.KEY_RELEASE) && (ev.target == searchField) && (ev.key == Event.ENTER)) {
      search();
      return true;
    }
  
    return super.handleEvent(ev);
  }

  private final void chartSelectedSymbol() {
    String line = resultList.getSelectedItem();
    if (line == null) {
      return;
    }

    try {
      String symbol;
      // The symbol is the text between the last ( and the last ); for example, Acme Corp (ACM)
      // gives ACM. A line with no closing ), such as *, throws here; the exception is swallowed
      // and the dialog stays open.
      int end = line.lastIndexOf("(");
      symbol = line.substring(end + 1);
      String title = symbol.substring(0, symbol.lastIndexOf(")"));
      if (app.app.scope.equals("cityindex") && app.app.hasOption("liveonly") &&
      title.startsWith("GB:")) {
        title = "CI:" + title.substring(3);
      }

      // hide runs only if loadChart returns normally; a failing load keeps the dialog open.
      app.quoteCache.loadChart(title, app.frame.buildDurationParams());
      hide();
    } catch (Exception ex) {
    }
  }
}
