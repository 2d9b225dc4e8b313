package unnamed;

import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The futures wizard: a list of markets, a market of that list, a contract month and a year.
 * Applying it charts the contract: '/' (futures start with it, see Flags.isFuturesSymbol), the
 * market's root symbol, the month code and the two-digit year, e.g. "/CLZ25". The lists come from
 * the profile ("futureList.<title>", given as symbol|description pairs) and are kept for all
 * charts of the applet until clearCache.
 */
public class ContractChooser extends ViewHolder implements ItemListener {
    /** Contract month codes, January first. */
    private static final String monthCodes = "FGHJKMNQUVXZ";
    private static final String[] monthNames = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    /** How many years, from the current one, the year choice offers. */
    private static final int yearCount = 5;

    /** List titles in arrival order. */
    private static Vector listTitles = new Vector();
    /** Title to Vector of NameValuePair(root symbol, description). */
    private static Hashtable lists = new Hashtable();

    private Choice listChoice;
    private Choice marketChoice;
    private Choice monthChoice;
    private Choice yearChoice;
    private int firstYear;

    public ContractChooser(ChartController controller) {
        super(controller);
        Panel rows = new Panel();
        rows.setLayout(new GridLayout(0, 2, 4, 4));
        this.listChoice = new WatchListChoice();
        this.listChoice.addItemListener(this);
        rows.add(new Label("Markets:"));
        rows.add(this.listChoice);
        this.marketChoice = new WatchListChoice();
        rows.add(new Label("Contract:"));
        rows.add(this.marketChoice);
        this.monthChoice = new WatchListChoice();
        for (int i = 0; i < monthNames.length; i++) {
            this.monthChoice.addItem(monthNames[i]);
        }
        rows.add(new Label("Month:"));
        rows.add(this.monthChoice);
        this.yearChoice = new WatchListChoice();
        Calendar now = Calendar.getInstance();
        this.firstYear = now.get(Calendar.YEAR);
        for (int i = 0; i < yearCount; i++) {
            this.yearChoice.addItem(String.valueOf(this.firstYear + i));
        }
        this.monthChoice.select(now.get(Calendar.MONTH));
        rows.add(new Label("Year:"));
        rows.add(this.yearChoice);
        add("Center", rows);
        refreshLists();
    }

    /**
     * Forgets the lists of an earlier applet instance.
     */
    public static final synchronized void clearCache() {
        listTitles.removeAllElements();
        lists.clear();
    }

    /**
     * Adds or replaces a list. list holds symbol|description pairs; a description of "-" is the
     * symbol itself.
     */
    public final void addFutureList(String title, String list) {
        Vector markets = new Vector();
        TokenReader tr = new TokenReader(list, '|');
        while (tr.hasMoreTokens()) {
            String symbol = tr.nextToken();
            String desc = tr.hasMoreTokens() ? tr.nextToken() : "-";
            markets.addElement(new NameValuePair(symbol, desc.equals("-") ? symbol : desc));
        }
        synchronized (ContractChooser.class) {
            if (!lists.containsKey(title)) {
                listTitles.addElement(title);
            }
            lists.put(title, markets);
        }
        refreshLists();
    }

    private final void refreshLists() {
        String selected = this.listChoice.getItemCount() > 0 ? this.listChoice.getSelectedItem() : null;
        this.listChoice.removeAll();
        for (int i = 0; i < listTitles.size(); i++) {
            this.listChoice.addItem((String) listTitles.elementAt(i));
        }
        if (selected != null && lists.containsKey(selected)) {
            this.listChoice.select(selected);
        }
        refreshMarkets();
    }

    private final void refreshMarkets() {
        this.marketChoice.removeAll();
        Vector markets = selectedList();
        if (markets != null) {
            for (int i = 0; i < markets.size(); i++) {
                NameValuePair market = (NameValuePair) markets.elementAt(i);
                this.marketChoice.addItem(market.value + " (" + market.name + ")");
            }
        }
    }

    private final Vector selectedList() {
        if (this.listChoice.getItemCount() == 0) {
            return null;
        }
        return (Vector) lists.get(this.listChoice.getSelectedItem());
    }

    public final void itemStateChanged(ItemEvent e) {
        if (e.getSource() == this.listChoice) {
            refreshMarkets();
        }
    }

    /**
     * The contract symbol of the current choices, or null when no market is listed.
     */
    private final String getContract() {
        Vector markets = selectedList();
        if (markets == null || this.marketChoice.getSelectedIndex() < 0) {
            return null;
        }
        NameValuePair market = (NameValuePair) markets.elementAt(this.marketChoice.getSelectedIndex());
        int year = (this.firstYear + this.yearChoice.getSelectedIndex()) % 100;
        return "/" + market.name + monthCodes.charAt(this.monthChoice.getSelectedIndex()) + (year < 10 ? "0" : "") + year;
    }

    /**
     * Charts the chosen contract, with the page's symbol prefix.
     */
    public final void apply() {
        String contract = getContract();
        if (contract != null) {
            this.controller.quoteCache.loadChart(this.controller.frame.resolveSymbol(contract), this.controller.frame.buildDurationParams());
        }
    }

    /**
     * Sets the choices to the chart's symbol when it is a contract of a listed market: '/', the
     * root, a month code and a two-digit year. A page prefix such as "FU:" is skipped.
     */
    public final void syncSelection() {
        String symbol = this.controller.getSymbol();
        if (symbol == null) {
            return;
        }
        if (symbol.indexOf(':') >= 0) {
            symbol = symbol.substring(symbol.indexOf(':') + 1);
        }
        if (!symbol.startsWith("/")) {
            return;
        }
        symbol = symbol.substring(1);
        for (int l = 0; l < listTitles.size(); l++) {
            Vector markets = (Vector) lists.get(listTitles.elementAt(l));
            for (int m = 0; m < markets.size(); m++) {
                String root = ((NameValuePair) markets.elementAt(m)).name;
                if (symbol.length() != root.length() + 3 || !symbol.startsWith(root)) {
                    continue;
                }
                int month = monthCodes.indexOf(symbol.charAt(root.length()));
                int year = DateUtil.parseInt(symbol.substring(root.length() + 1), -1);
                int yearIndex = year - this.firstYear % 100;
                if (month < 0 || yearIndex < 0 || yearIndex >= yearCount) {
                    continue;
                }
                this.listChoice.select(l);
                refreshMarkets();
                this.marketChoice.select(m);
                this.monthChoice.select(month);
                this.yearChoice.select(yearIndex);
                return;
            }
        }
    }
}
