package unnamed;

import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

/**
 * The options wizard: an underlying symbol, an expiry month, call or put, and a strike. Applying
 * it charts the option ".<symbol><month code><strike code>" (options start with '.', see
 * Flags.isOptionSymbol): month codes A to L are the calls of January to December and M to X the
 * puts, as PriceOptionTool reads them, and strike codes A to T stand for 5 to 100 in steps of 5
 * (so A is also 105, 205 and so on).
 */
public class OptionsPanel extends ViewHolder {
    private static final String[] monthNames = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

    private TextField symbolField;
    private Choice monthChoice;
    private Choice typeChoice;
    private Choice strikeChoice;

    public OptionsPanel(ChartController controller) {
        super(controller);
        Panel rows = new Panel();
        rows.setLayout(new GridLayout(0, 2, 4, 4));
        this.symbolField = new TextField("", 8);
        Utils.applyTheme(this.symbolField);
        rows.add(new Label("Underlying:"));
        rows.add(this.symbolField);
        this.monthChoice = new WatchListChoice();
        for (int i = 0; i < monthNames.length; i++) {
            this.monthChoice.addItem(monthNames[i]);
        }
        rows.add(new Label("Expiry Month:"));
        rows.add(this.monthChoice);
        this.typeChoice = new WatchListChoice();
        this.typeChoice.addItem("Call");
        this.typeChoice.addItem("Put");
        rows.add(new Label("Type:"));
        rows.add(this.typeChoice);
        this.strikeChoice = new WatchListChoice();
        for (int strike = 5; strike <= 500; strike += 5) {
            this.strikeChoice.addItem(String.valueOf(strike));
        }
        rows.add(new Label("Strike:"));
        rows.add(this.strikeChoice);
        add("Center", rows);
    }

    /**
     * Charts the chosen option, with the page's symbol prefix. Without an underlying nothing is
     * charted.
     */
    public final void apply() {
        String symbol = this.symbolField.getText().trim().toUpperCase();
        if (symbol.length() == 0) {
            return;
        }
        char month = (char) ((this.typeChoice.getSelectedIndex() == 0 ? 'A' : 'M') + this.monthChoice.getSelectedIndex());
        int steps = Integer.parseInt(this.strikeChoice.getSelectedItem()) / 5;
        char strike = (char) ('A' + (steps - 1) % 20);
        this.controller.quoteCache.loadChart(this.controller.frame.resolveSymbol("." + symbol + month + strike), this.controller.frame.buildDurationParams());
    }
}
