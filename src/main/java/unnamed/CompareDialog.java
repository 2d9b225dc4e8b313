package unnamed;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The "Comparison Chart" dialog: the symbols drawn against the chart's own symbol. A symbol is
 * added to the chart's compared indicators, compareItems (the symbol is symbols[0]), and its data
 * loaded as an indicator's; removing one takes it out of that list and lays the chart out again.
 */
public class CompareDialog extends Dialog implements ActionListener {
    private ChartController controller;
    private TextField symbolField;
    private List symbolList;
    private Button addButton;
    private Button removeButton;
    private Button clearButton;
    private Button closeButton;

    public CompareDialog(Frame owner, ChartController controller) {
        super(owner, "Comparison Chart", false);
        this.controller = controller;
        setLayout(new BorderLayout());

        Panel entry = new Panel();
        entry.setLayout(new BorderLayout());
        entry.add("West", new Label("Symbol:"));
        this.symbolField = new TextField("", 10);
        Utils.applyTheme(this.symbolField);
        this.symbolField.addActionListener(this);
        entry.add("Center", this.symbolField);
        this.addButton = addButton(entry, "Add", "East");
        add("North", entry);

        this.symbolList = new List(6, false);
        add("Center", this.symbolList);

        Panel buttons = new Panel();
        this.removeButton = addButton(buttons, "Remove", null);
        this.clearButton = addButton(buttons, "Clear All", null);
        this.closeButton = addButton(buttons, "Close", null);
        add("South", buttons);
        pack();
    }

    private final Button addButton(Panel p, String label, String place) {
        Button b = new Button(label);
        b.addActionListener(this);
        if (place != null) {
            p.add(place, b);
        } else {
            p.add(b);
        }
        return b;
    }

    /**
     * Compares the chart with each symbol of a comma-separated list, whatever study uses it too,
     * loading the symbols, with the page's prefix, for the chart's period and frequency. A symbol
     * compared already is loaded again.
     */
    public final void addSymbols(String symbols) {
        String[] list = DateUtil.split(symbols, ',');
        for (int i = 0; i < list.length; i++) {
            String symbol = list[i].trim();
            if (symbol.length() > 0) {
                symbol = this.controller.frame.resolveSymbol(symbol);
                if (indexOf(symbol) < 0) {
                    this.controller.chart.compareItems.addElement(new Indicator(this.controller.chart, symbol));
                    this.symbolList.addItem(symbol);
                }
                this.controller.quoteCache.loadIndicator(symbol, this.controller.frame.buildDurationParams());
            }
        }
        this.controller.chart.applyLayout();
    }

    // the comparison of the symbol in compareItems, or -1
    private final int indexOf(String symbol) {
        for (int i = 0; i < this.controller.chart.compareItems.size(); i++) {
            if (((Indicator) this.controller.chart.compareItems.elementAt(i)).symbols[0].equals(symbol)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Takes the symbol off the chart's comparisons and the list, and lays the chart out again; the
     * quote cache does so with a symbol whose data did not load.
     */
    public final void removeComparison(String symbol) {
        for (int i = this.controller.chart.compareItems.size() - 1; i >= 0; i--) {
            Indicator item = (Indicator) this.controller.chart.compareItems.elementAt(i);
            if (item.symbols[0].equals(symbol)) {
                this.controller.chart.compareItems.removeElementAt(i);
            }
        }
        for (int i = this.symbolList.getItemCount() - 1; i >= 0; i--) {
            if (this.symbolList.getItem(i).equals(symbol)) {
                this.symbolList.remove(i);
            }
        }
        this.controller.chart.applyLayout();
    }

    /**
     * Removes every comparison from the chart.
     */
    public final void clearComparisons() {
        this.controller.chart.compareItems.removeAllElements();
        this.symbolList.removeAll();
        this.controller.chart.applyLayout();
    }

    /**
     * Lists the symbols the chart compares with now.
     */
    private final void refreshList() {
        this.symbolList.removeAll();
        for (int i = 0; i < this.controller.chart.compareItems.size(); i++) {
            this.symbolList.addItem(((Indicator) this.controller.chart.compareItems.elementAt(i)).symbols[0]);
        }
    }

    public final synchronized void show() {
        if (isVisible()) {
            return;
        }
        refreshList();
        super.show();
        this.symbolField.requestFocus();
    }

    public final void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == this.addButton || source == this.symbolField) {
            addSymbols(this.symbolField.getText());
            this.symbolField.setText("");
        } else if (source == this.removeButton) {
            String symbol = this.symbolList.getSelectedItem();
            if (symbol != null) {
                removeComparison(symbol);
            }
        } else if (source == this.clearButton) {
            clearComparisons();
        } else if (source == this.closeButton) {
            hide();
        }
    }

    /**
     * The close box hides the dialog; the comparisons stay.
     */
    public final boolean handleEvent(Event e) {
        if (e.id == Event.WINDOW_DESTROY) {
            hide();
            return true;
        }
        return super.handleEvent(e);
    }
}
