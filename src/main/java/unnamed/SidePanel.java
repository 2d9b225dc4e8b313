package unnamed;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.Vector;

import prophet.chart.JavaChart;

/**
 * The left panel of a chart. At the top are the options: the button of the current page's wizard
 * (symbol lookup, futures or options wizard), the streaming switch and the detach button. Below
 * them is the navigation tree, and while the chart streams, the quote details. It also opens and
 * closes clone charts, each in a window of its own.
 */
public class SidePanel extends Panel implements ActionListener, ItemListener {
    /** Preferred width: 140 is Standard and 200 Wide in the Chart Window menu. */
    public int panelWidth = 140;
    /** The streaming switch. */
    public Checkbox streamingSwitch;
    /** Detaches or re-attaches the chart; null when detaching is not offered. */
    public ChartButton detachButton;

    private ChartController controller;
    private boolean hasWizard;
    private Panel options;
    private Button wizardButton;
    private int wizardType = 0;
    private Panel details;
    private QuotePanel quotePanel;
    /** Windows of the clones opened from this panel. */
    private Vector clones = new Vector();

    /**
     * footer, when not null, is shown at the bottom, below the quote details.
     */
    public SidePanel(ChartController controller, boolean hasWizard, Component footer) {
        this.controller = controller;
        this.hasWizard = hasWizard;
        GlobalContext config = controller.app;
        setLayout(new BorderLayout());
        setBackground(Colors.panelBackground);

        this.options = new Panel();
        this.options.setLayout(new GridLayout(0, 1, 0, 2));
        this.wizardButton = new Button("");
        Utils.applyTheme(this.wizardButton);
        this.wizardButton.addActionListener(this);
        this.options.add(this.wizardButton);
        this.streamingSwitch = new Checkbox("Streaming", controller.isStreaming());
        Utils.applyTheme(this.streamingSwitch);
        this.streamingSwitch.addItemListener(this);
        // The switch is offered only with the streaming privilege.
        if (config.streamingEnabled) {
            this.options.add(this.streamingSwitch);
        }
        if (hasWizard && config.detachletMode == 0) {
            this.detachButton = new ChartButton(ChartPanel3.detachIcon);
            this.detachButton.addActionListener(this);
            Panel row = new Panel();
            row.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            row.add(this.detachButton);
            this.options.add(row);
        }
        add("North", this.options);

        Panel south = new Panel();
        south.setLayout(new BorderLayout());
        this.details = new TitledPanel("Quote", 10);
        this.details.setLayout(new BorderLayout());
        this.quotePanel = new QuotePanel(controller);
        this.details.add("Center", this.quotePanel);
        this.details.setVisible(controller.isStreaming());
        south.add("Center", this.details);
        if (footer != null) {
            south.add("South", footer);
        }
        add("South", south);
    }

    public final Dimension getPreferredSize() {
        return new Dimension(this.panelWidth, super.getPreferredSize().height);
    }

    public final Dimension getMinimumSize() {
        return new Dimension(this.panelWidth, super.getMinimumSize().height);
    }

    /**
     * Shows the wizard of a page: 0 equities (symbol lookup), 1 futures, 2 options. The navigation
     * tree, built after this panel, is put in place on the first call.
     */
    public final void setWizardType(int type) {
        this.wizardType = type;
        GlobalContext config = this.controller.app;
        if (type == 1) {
            this.wizardButton.setLabel("Futures Wizard...");
            this.wizardButton.setVisible(config.showTdc);
        } else if (type == 2) {
            this.wizardButton.setLabel("Options Wizard...");
            this.wizardButton.setVisible(config.showWizard);
        } else {
            this.wizardButton.setLabel("Look Up Symbol...");
            this.wizardButton.setVisible(config.hasOption("search.yes") && config.dataReady);
        }
        ChartView tree = this.controller.frame.chartExtras;
        if (tree != null && tree.getParent() != this) {
            add("Center", tree);
        }
        validate();
    }

    /**
     * Shows or hides the options at the top: the wizard button, streaming switch and detach
     * button.
     */
    public final void setPanelVisible(boolean visible) {
        this.options.setVisible(visible);
        this.controller.frame.revalidateAll();
    }

    public final boolean isPanelVisible() {
        return this.options.isVisible();
    }

    /**
     * The quote details are shown while the chart streams.
     */
    public final void setExpanded(boolean expanded) {
        this.details.setVisible(expanded);
        update();
        this.controller.frame.revalidateAll();
    }

    /**
     * Brings the streaming switch and the quote details up to date with the chart.
     */
    public final void update() {
        this.streamingSwitch.setState(this.controller.isStreaming());
        if (this.details.isVisible()) {
            showQuote();
        }
    }

    /**
     * Updates the controls and lays the panel out again, e.g. when the chart stays detached after
     * its page is left.
     */
    public final void refresh() {
        update();
        invalidate();
        validate();
        repaint();
    }

    /**
     * Shows the last bar of the chart's series: its close as the last price, the change from the
     * bar before, and the time of the bar as the last trade. The series carries no bid or ask.
     */
    private final void showQuote() {
        HistoricalSeries series = this.controller.getCurrentQuote();
        if (series == null || series.getCount() == 0) {
            return;
        }
        int i = series.getLastIndex();
        double last = series.closes[i];
        double change = i > series.getFirstIndex() ? last - series.closes[i - 1] : 0.0;
        this.quotePanel.update(series.getSymbol(), last, change, series.opens[i], series.highs[i], series.lows[i], series.volumes[i], 0.0, Integer.MIN_VALUE, 0.0, Integer.MIN_VALUE, DateUtil.formatTimeOfDay(new Date(series.times[i])));
    }

    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.wizardButton) {
            if (this.wizardType == 1) {
                this.controller.getFuturesWizard().show();
            } else if (this.wizardType == 2) {
                this.controller.getOptionsWizard().show();
            } else {
                this.controller.frame.showLookup();
            }
        } else if (e.getSource() == this.detachButton) {
            if (this.controller.frame.isDetached()) {
                this.controller.frame.attachWindow();
            } else {
                this.controller.frame.detachWindow();
            }
        }
    }

    public final void itemStateChanged(ItemEvent e) {
        if (e.getSource() == this.streamingSwitch) {
            if (this.streamingSwitch.getState()) {
                this.controller.enableStreaming();
            } else {
                this.controller.disableStreaming();
            }
        }
    }

    /**
     * Event 9101 comes from the close box of the chart's window (with detachlet.mode close the
     * window ends the chart itself). In a page the chart goes back into the page, as with the
     * attach button; standalone there is no page, so the chart ends as with detachlet.mode close,
     * and the last chart ends the program.
     */
    public final boolean handleEvent(Event e) {
        if (e.id == 9101 && this.controller.app.detachletMode == 0) {
            if (JavaChart.isApplication()) {
                this.controller.stopStreamers();
                this.controller.frame.pause();
                this.controller.frame.destroy();
            } else {
                this.controller.frame.attachWindow();
            }
            return true;
        }
        return super.handleEvent(e);
    }

    /**
     * Opens another chart in a window of its own. A clone copies this chart's style and symbol;
     * otherwise the chart gets the given style, which may carry "symbol=" and "windowBounds=".
     * name becomes the new chart's clone id; null lets it make one.
     */
    public final void openChart(String name, String style, boolean clone) {
        GlobalContext config = this.controller.app;
        String symbol = null;
        if (clone) {
            style = this.controller.buildStyleString(true, false);
            symbol = this.controller.getSymbol();
        } else if (style != null && style.indexOf("symbol=") >= 0) {
            int b = style.indexOf("symbol=") + 7;
            int e = style.indexOf('|', b);
            symbol = e >= 0 ? style.substring(b, e) : style.substring(b);
        }
        ChartController chart = new ChartController(config);
        chart.cloneId = name;
        ChartPanel3 panel = new ChartPanel3(chart, this.hasWizard);
        panel.copySettingsFrom(this.controller.frame);
        // The style is applied first, so that its window bounds place the new window.
        chart.applyStyle(style, false);
        panel.detachWindow();
        // Shown even where the first window starts hidden.
        panel.setDetachedVisible(true);
        // The window destroys its chart when it is closed.
        panel.detachedFrame.chartPanel = panel;
        config.cloneWindows.addElement(panel.detachedFrame);
        this.clones.addElement(panel.detachedFrame);
        if (!DateUtil.isBlank(symbol)) {
            // A clone's symbol already carries its page prefix; one from a style gets it here.
            if (clone) {
                chart.quoteCache.loadChart(symbol, panel.buildDurationParams());
            } else {
                chart.quoteCache.loadSymbol(symbol, panel.buildDurationParams());
            }
        }
        panel.ready = true;
    }

    /**
     * Closes the clone windows opened from this panel that are still open.
     */
    public final void reset() {
        GlobalContext config = this.controller.app;
        for (int i = 0; i < this.clones.size(); i++) {
            ChartWindow window = (ChartWindow) this.clones.elementAt(i);
            // A window closed by the user has already destroyed its chart.
            if (window.chartPanel.chart != null) {
                window.hide();
                window.chartPanel.pause();
                window.chartPanel.destroy();
            }
            window.dispose();
            config.cloneWindows.removeElement(window);
        }
        this.clones.removeAllElements();
    }
}
