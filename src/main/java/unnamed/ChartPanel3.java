/*
 * Builds the AWT controls around one ChartPanel2 chart and turns user input into chart settings
 * and quote requests. The layout has a toolbar with symbol entry, price-style, period and
 * frequency choices and a Tools popup, a bottom bar with cursor-mode and zoom buttons and a
 * scrollbar, and an optional left side panel. Menu commands are routed by label through
 * handleMenuCommand. Choice changes go through applyIntervalChange, which rebuilds the frequency
 * list, sets the chart frequency and reloads data through the controller's quote cache, using
 * query strings from the build*Params methods. detachWindow and attachWindow move contentPanel
 * between this panel and a ChartWindow, and the window listener moves with it.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import prophet.chart.JavaChart;

public class ChartPanel3 extends Panel implements Fonts, ActionListener, ItemListener, AdjustmentListener, WindowListener, FocusListener {
    /**
     * The icons are static, so they are shared by every instance, and each constructor call loads
     * them again; watermarkImage is only replaced when a "watermark" parameter is present.
     */
    public static Image goIcon = null;
    public static Image attachIcon = null;
    public static Image detachIcon = null;
    public static Image closeIcon = null;
    public static Image cloneIcon = null;
    public static Image newsIcon = null;
    public static Image zoomInIcon = null;
    public static Image zoomOutIcon = null;
    public static Image watermarkImage = null;
    public static Image logoImage = null;
    public static Image toolsIcon = null;
    public static Image cloneIcon2 = null;
    public static Image dropdownIcon = null;
    /**
     * Per-page symbol prefix, indexed by pageIndex and filled by loadWizards from the first '|'
     * field of each wizard's code; resolveSymbol and requestSymbol put it in front of symbols that
     * have no ':'.
     */
    public String[] symbolPrefixes = {"", "", "", "", "", "", "", "", "", ""};
    /**
     * Per-page wizard type, indexed by pageIndex; loadWizards writes 0, 1 or 2 for the Equities,
     * Futures and Options pages, and refreshWizard reads a slot still at -1 as 0.
     */
    public int[] wizardTypes = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Page labels in the order loadWizards adds them; the constructor only uses the count, to keep
     * initialPage in range.
     */
    private Vector pageNames = new Vector();
    private Panel contentPanel;
    public Panel detachedTopPanel;
    private Panel toolbarPanel;
    private ChartButton symbolButton;
    private TextField symbolInput;
    private ChartButton lookupButton;
    private ChartButton toolsButton;
    private WatchListChoice priceStyleChoice;
    private WatchListChoice periodChoice;
    private WatchListChoice frequencyChoice;
    /**
     * Starts true so the first period or frequency change always rebuilds the frequency list;
     * applyIntervalChange clears it on that rebuild.
     */
    private boolean frequencyDirty = true;
    /**
     * Maps a chart price-style code (1 to 7, slot 0 unused) to that style's position in
     * priceStyleChoice; getPriceStyleIndex does the reverse lookup. Slots 6 and 7 stay 0 when
     * their optional styles are not added. With neither added, codes 1 to 5 sit at positions 0 to
     * 4; with only the seventh added, code 7 sits at position 5.
     */
    public int[] priceStyleIndexes = new int[8];
    /**
     * Positions restored when a custom period has no dates or a custom interval dialog is
     * cancelled or rejected.
     */
    private int lastPeriodIndex;
    private int lastFrequencyIndex;
    public PopupMenu toolsMenu;
    public PopupMenu symbolMenu;
    public Menu chartStylesMenu;
    public Menu chartWindowMenu;
    public Panel leftPanel;
    public ChartPanel2 chart;
    public ChartButton zoomInButton;
    public ChartButton zoomOutButton;
    public CursorModeBar cursorModeBar;
    public Scrollbar chartScrollbar;
    public Component frameHolder;
    public SidePanel sidePanel;
    public ChartView chartExtras;
    public ContractChooser featurePanel;
    public OptionsPanel optionsPanel;
    /**
     * Maps each menu label to its item. The label is also the action command, so
     * handleMenuCommand, setMenuChecked and setMenuEnabled all find items by label, and a later
     * item with the same label replaces the earlier entry.
     */
    public Hashtable menuItems = new Hashtable();
    public int pendingCounter = 0;
    public int pageIndex;
    public AdPanel adPanel;
    public ChartWindow detachedFrame;
    public SymbolLookupDialog lookupDialog;
    public boolean controlFocused;
    /**
     * Set by requestInputSync and cleared by syncSymbolInput once it has copied the chart symbol
     * and handled focus; it stays set while the window is inactive, so a later call can finish the
     * sync.
     */
    public boolean inputSyncPending = true;
    public boolean selectAllPending = false;
    /**
     * Read once by dropCustomFrequency, which clears it at the first paint or at detaching,
     * whichever comes first.
     */
    public boolean firstPaint = true;
    public boolean windowActive = true;
    public boolean ready = false;
    public Date lastActivated = null;
    /**
     * Thread that built the panel and, after that, the one that last painted it; requestInputSync
     * only syncs at once when called on this thread.
     */
    public Thread uiThread = null;
    public int frameX = 100;
    public int frameY = 100;
    public int frameWidth = 640;
    public int frameHeight = 640;
    private GlobalContext config;
    private ChartController app;
    /**
     * getInsets hands out this one object, which gives a 2-pixel margin on every side.
     */
    private Insets insets = new Insets(2, 2, 2, 2);
    /**
     * Static bevelled button face drawn by createBlankIcon and copied into each cursor-mode icon
     * by createButtonIcon.
     */
    private static Image blankIcon;
    /**
     * Intraday periods come first. For non-custom periods, applyIntervalChange reads
     * defaultFrequency and minFrequency as positions in the frequency list. The constructor
     * filters intraday periods by level against maxIntradayDuration.
     */
    private PeriodOption[] periodOptions = {new PeriodOption("1 day", "1d", 1, 0, 0, true), new PeriodOption("2 day", "2d", 2, 1, 0, true), new PeriodOption("3 day", "3d", 3, 2, 0, true), new PeriodOption("4 day", "4d", 4, 3, 0, true), new PeriodOption("5 day", "5d", 5, 4, 0, true), new PeriodOption("10 day", "10d", 10, 5, 0, true), new PeriodOption("15 day", "15d", 15, 7, 0, true), new PeriodOption("20 day", "20d", 20, 8, 0, true), new PeriodOption("30 day", "30d", 30, 8, 0, true), new PeriodOption("40 day", "40d", 40, 8, 0, true), new PeriodOption("50 day", "50d", 50, 9, 0, true), new PeriodOption("60 day", "60d", 60, 9, 0, true), new PeriodOption("75 day", "75d", 75, 9, 8, true), new PeriodOption("90 day", "90d", 90, 10, 8, true), new PeriodOption("120 day", "120d", 120, 11, 8, true), new PeriodOption("YTD", "ytd", 0, false), new PeriodOption("1 Mo", "1m", 0, false), new PeriodOption("3 Mo", "3m", 0, false), new PeriodOption("6 Mo", "6m", 0, false), new PeriodOption("9 Mo", "9m", 0, false), new PeriodOption("1 Yr", "1y", 0, false), new PeriodOption("2 Yr", "2y", 0, false), new PeriodOption("3 Yr", "3y", 1, false), new PeriodOption("4 Yr", "4y", 1, false), new PeriodOption("5 Yr", "5y", 1, false), new PeriodOption("10 Yr", "10y", 2, false), new PeriodOption("12 Yr", "12y", 2, false), new PeriodOption("15 Yr", "15y", 2, false), new PeriodOption("20 Yr", "20y", 2, false), new PeriodOption("All", "all", 2, false), new PeriodOption("Custom...", "custom", 0, false)};
    /**
     * Each entry holds a label, the chart frequency code (0 to 4) and the code used in
     * getFrequencyCode. The last entry, frequency -1, is only in the choice from construction
     * until dropCustomFrequency removes it, and rebuilds loop to length - 1 so it never returns.
     * Labels carry trailing spaces, and lookups compare whole labels.
     */
    private FrequencyOption[] frequencyOptions = {new FrequencyOption("D   ", 0, "d"), new FrequencyOption("W   ", 1, "w"), new FrequencyOption("M   ", 2, "m"), new FrequencyOption("Q   ", 3, "q"), new FrequencyOption("Y   ", 4, "y"), new FrequencyOption("Custom (999)", -1, "")};
    /**
     * Intraday interval labels with their minutes; getIntervalMinutes matches the selected label
     * against name. The last entry is the custom interval: setCustomInterval rewrites its value
     * and name in place, and a value of 0 means none has been set.
     */
    private NamedInt[] intradayOptions = {new NamedInt("1m", 1), new NamedInt("2m", 2), new NamedInt("3m", 3), new NamedInt("4m", 4), new NamedInt("5m", 5), new NamedInt("10m", 10), new NamedInt("13m", 13), new NamedInt("15m", 15), new NamedInt("30m", 30), new NamedInt("60m", 60), new NamedInt("90m", 90), new NamedInt("2h", 120), new NamedInt("Custom...", 0)};

    /**
     * Registers this panel as the ActionListener, so a click reaches actionPerformed and from
     * there handleMenuCommand with the label as the command.
     */
    private final void addMenuItem(Menu m, String s) {
        MenuItem mi = new MenuItem(s);
        mi.setActionCommand(s);
        this.menuItems.put(s, mi);
        mi.addActionListener(this);
        m.add(mi);
    }

    /**
     * Checkbox items report through ItemListener, so toggles reach itemStateChanged rather than
     * actionPerformed. The state given here only holds until updateMenuStates resets it before the
     * Tools menu is shown.
     */
    private final void addCheckMenuItem(Menu m, String s, boolean v) {
        CheckboxMenuItem cmi = new CheckboxMenuItem(s);
        cmi.setActionCommand(s);
        this.menuItems.put(s, cmi);
        cmi.setState(v);
        cmi.addItemListener(this);
        m.add(cmi);
    }

    /**
     * Walks from the last index down to startIdx, so removing an item never shifts an index still
     * to be visited. Each removed label is also dropped from menuItems. updateChartStyleMenu calls
     * it with 2 to keep the "Save Style..." and "Delete Style..." items.
     */
    private final void removeMenuItems(Menu m, int startIdx) {
        for (int I = m.getItemCount() - 1; I >= startIdx; I--) {
            MenuItem mi = m.getItem(I);
            mi.removeActionListener(this);
            m.remove(I);
            String name = mi.getLabel();
            if (name != null) {
                this.menuItems.remove(name);
            }
        }
    }

    /**
     * Builds the whole control tree. The order matters: loadWizards sets the config flags that
     * decide which menu items and wizard panels are built later, the blank icon must exist before
     * the cursor-mode icons, and sidePanel must exist before refreshWizard runs.
     */
    public ChartPanel3(ChartController cc, boolean hasWizard) {
        setBackground(Colors.panelBackground);
        this.config = cc.app;
        this.app = cc;
        // The controller gets this panel and the new chart before the side panel and other views
        // are built with cc; both are assigned again just before SidePanel is created.
        cc.frame = this;
        this.uiThread = Thread.currentThread();
        this.chart = new ChartPanel2(cc);
        cc.chart = this.chart;
        Log.info("Images are loading...");
        try {
            // A hidden, packed Frame is displayable, and AWT's createImage returns null on a
            // component that is not displayable. createBlankIcon and createButtonIcon draw into
            // images made by this frame, and waitForImages uses it. It is disposed at the end of
            // the constructor.
            this.frameHolder = new Frame();
            ((Frame) this.frameHolder).pack();
        } catch (Exception ex) {
            Log.error("CP.01A: ", ex);
        }
        // One try covers every load, so an exception skips the loads after it, logs CP.01 and
        // leaves those icons null.
        try {
            goIcon = Utils.loadImage("images/go.gif");
            cloneIcon = Utils.loadImage("images/clone.gif");
            cloneIcon2 = Utils.loadImage("images/clone2.gif");
            dropdownIcon = Utils.loadImage("images/dropdown.gif");
            attachIcon = Utils.loadImage("images/attach.gif");
            detachIcon = Utils.loadImage("images/detach.gif");
            closeIcon = Utils.loadImage("images/close.gif");
            newsIcon = Utils.loadImage("images/news.gif");
            toolsIcon = Utils.loadImage("images/tools.gif");
            zoomInIcon = Utils.loadImage("images/mag+.gif");
            zoomOutIcon = Utils.loadImage("images/mag-.gif");
            String watermarkPath = this.config.getParameter("watermark");
            if (watermarkPath != null) {
                watermarkImage = Utils.loadImage(watermarkPath);
            }
            Utils.waitForImages(this.frameHolder);
        } catch (Exception ex2) {
            Log.error("CP.01: ", ex2);
        }
        Log.info("Images loaded.");
        Log.debug("Images loaded.", 4);
        this.toolbarPanel = new Panel();
        this.toolbarPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this.toolbarPanel.setBackground(Colors.panelBackground);
        this.toolbarPanel.setForeground(Colors.panelForeground);
        ChartButton tempButton = new ChartButton(2, 8);
        Utils.applyTheme(tempButton);
        this.toolbarPanel.add(tempButton);
        // Must run before the initialPage check, because it fills pageNames, and before the menus,
        // because it sets dataReady, showTdc and showWizard, which decide the lookup and wizard
        // items and whether featurePanel and optionsPanel are created.
        loadWizards();
        this.pageIndex = this.config.getIntParameter("initialPage", 0);
        // A configured initialPage beyond the pages that were loaded falls back to the first page.
        if (this.pageIndex >= this.pageNames.size()) {
            this.pageIndex = 0;
        }
        Panel symbolBox = new Panel();
        symbolBox.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this.symbolButton = new ChartButton(compactLabels ? "Sym:" : "Symbol:", compactLabels ? 30 : 45, 16, true);
        this.symbolButton.setDropDown(true);
        this.symbolButton.addActionListener(this);
        symbolBox.add(this.symbolButton);
        this.symbolInput = new TextField("", 5);
        this.symbolInput.addFocusListener(this);
        this.symbolInput.addKeyListener(new ChartKeyHandler(this));
        Utils.applyTheme(this.symbolInput);
        this.symbolInput.addActionListener(this);
        symbolBox.add(this.symbolInput);
        this.toolbarPanel.add(symbolBox);
        this.lookupButton = new ChartButton(goIcon);
        this.lookupButton.addActionListener(this);
        this.toolbarPanel.add(this.lookupButton);
        int initialStyleIdx = this.config.getIntParameter("initialPriceStyle", 0);
        this.priceStyleChoice = new WatchListChoice();
        this.priceStyleChoice.addFocusListener(this);
        // Each slot records the choice's item count just before its style is added, which is the
        // position that style gets.
        this.priceStyleIndexes[1] = this.priceStyleChoice.getItemCount();
        this.priceStyleChoice.addItem("Bar");
        this.priceStyleIndexes[2] = this.priceStyleChoice.getItemCount();
        this.priceStyleChoice.addItem("Line");
        this.priceStyleIndexes[3] = this.priceStyleChoice.getItemCount();
        this.priceStyleChoice.addItem("Area");
        this.priceStyleIndexes[4] = this.priceStyleChoice.getItemCount();
        this.priceStyleChoice.addItem("Candle");
        this.priceStyleIndexes[5] = this.priceStyleChoice.getItemCount();
        this.priceStyleChoice.addItem(compactLabels ? "Perf." : "Percent");
        if (this.config.otacatsEnabled) {
            this.priceStyleIndexes[6] = this.priceStyleChoice.getItemCount();
            this.priceStyleChoice.addItem("OTACATS");
        }
        if (this.config.heikinAshiEnabled) {
            this.priceStyleIndexes[7] = this.priceStyleChoice.getItemCount();
            this.priceStyleChoice.addItem("Heikin-Ashi");
        }
        // The position initialStyleIdx is selected and the chart gets code initialStyleIdx + 1;
        // for the five base styles these match, so a value of 2 selects "Area" and sets code 3.
        this.priceStyleChoice.select(initialStyleIdx);
        this.chart.setPriceStyle(initialStyleIdx + 1);
        this.priceStyleChoice.addItemListener(this);
        this.toolbarPanel.add(this.priceStyleChoice);
        this.periodChoice = new WatchListChoice();
        this.periodChoice.addFocusListener(this);
        int defaultPeriodIdx = 0;
        // Intraday periods are offered only with intradayEnabled, and each one only when maxIntradayDuration
        // reaches its level.
        if (this.config.intradayEnabled) {
            for (int I = 0; I < this.periodOptions.length; I++) {
                if (this.periodOptions[I].intraday && this.config.maxIntradayDuration >= this.periodOptions[I].level) {
                    this.periodChoice.addItem(this.periodOptions[I].label);
                }
            }
        }
        for (int I2 = 0; I2 < this.periodOptions.length; I2++) {
            if (!this.periodOptions[I2].intraday) {
                // "1 Yr" is the sixth non-intraday label, so its position is the number of
                // intraday labels added plus 5; with intraday disabled the default selection is
                // position 5.
                if (this.periodOptions[I2].code.equals("1y")) {
                    defaultPeriodIdx = this.periodChoice.getItemCount();
                }
                this.periodChoice.addItem(this.periodOptions[I2].label);
            }
        }
        this.periodChoice.select(defaultPeriodIdx);
        this.lastPeriodIndex = this.periodChoice.getSelectedIndex();
        this.periodChoice.addItemListener(this);
        this.toolbarPanel.add(this.periodChoice);
        this.frequencyChoice = new WatchListChoice();
        this.frequencyChoice.addFocusListener(this);
        // All six labels are added, including "Custom (999)". The first paint (or detaching before
        // it) drops that entry, and later rebuilds never add it again.
        for (int I3 = 0; I3 < this.frequencyOptions.length; I3++) {
            this.frequencyChoice.addItem(this.frequencyOptions[I3].label);
        }
        this.frequencyChoice.addItemListener(this);
        this.toolbarPanel.add(this.frequencyChoice);
        // A PopupMenu must have a parent component before show; actionPerformed adds it to the
        // toolbar again because showToolsMenu moves it onto the chart.
        this.toolsMenu = new PopupMenu("Tools");
        this.toolbarPanel.add(this.toolsMenu);
        // Watch-list and chart-style items only exist with "profile.yes"; otherwise
        // chartStylesMenu stays null and updateChartStyleMenu does nothing.
        if (this.config.hasOption("profile.yes")) {
            Menu watchListsMenu = new Menu("Watch Lists");
            this.toolsMenu.add(watchListsMenu);
            addMenuItem(watchListsMenu, "Add Symbol to List...");
            addMenuItem(watchListsMenu, "Delete Symbol from List...");
            watchListsMenu.addSeparator();
            addMenuItem(watchListsMenu, "Create New Watch List...");
            addMenuItem(watchListsMenu, "Delete Watch List...");
            watchListsMenu.addSeparator();
            addCheckMenuItem(watchListsMenu, "View By Company Name", true);
            addCheckMenuItem(watchListsMenu, "View By Symbol", false);
            if (this.config.styleEnabled) {
                Menu stylesMenu = new Menu("Chart Styles");
                this.toolsMenu.add(stylesMenu);
                addMenuItem(stylesMenu, "Save Style...");
                addMenuItem(stylesMenu, "Delete Style...");
                this.chartStylesMenu = stylesMenu;
            }
        }
        Menu studiesMenu = new Menu("Studies");
        this.toolsMenu.add(studiesMenu);
        addMenuItem(studiesMenu, "Apply Studies...");
        addMenuItem(studiesMenu, "Clear Studies");
        addMenuItem(studiesMenu, "Comparison Chart");
        if (this.config.spreadFormulasEnabled) {
            addMenuItem(studiesMenu, "Spreads/Ratios");
        }
        Menu drawingToolsMenu = new Menu("Drawing Tools");
        this.toolsMenu.add(drawingToolsMenu);
        // "Trendline" is always offered, while the other tools need drawingToolsEnabled;
        // updateChartMenus follows the same split when it checks and enables them.
        addCheckMenuItem(drawingToolsMenu, "Trendline", true);
        if (this.config.drawingToolsEnabled) {
            addCheckMenuItem(drawingToolsMenu, "Channel", false);
            addCheckMenuItem(drawingToolsMenu, "Price Level (Horiz. Line)", false);
            addCheckMenuItem(drawingToolsMenu, "Text Note", false);
            addCheckMenuItem(drawingToolsMenu, "Oval", false);
            if (this.config.fibDrawingsEnabled) {
                drawingToolsMenu.addSeparator();
                addCheckMenuItem(drawingToolsMenu, "Fibonacci Retracements", false);
                addCheckMenuItem(drawingToolsMenu, "Fibonacci Time Series", false);
                addCheckMenuItem(drawingToolsMenu, "Fibonacci Arcs", false);
                addCheckMenuItem(drawingToolsMenu, "Fibonacci Fans", false);
                addMenuItem(drawingToolsMenu, "Customize Fibonacci...");
            }
            drawingToolsMenu.addSeparator();
        }
        addMenuItem(drawingToolsMenu, "Delete Last Item");
        addMenuItem(drawingToolsMenu, "Delete All Items");
        addMenuItem(drawingToolsMenu, "Undo Delete");
        // The pattern menu's check states are rebuilt from the overlay by updatePatternMenus; the
        // states given here only apply until the menu is first shown.
        if (this.config.patternsEnabled) {
            this.toolsMenu.addSeparator();
            Menu patternsMenu = new Menu("Acme Patterns");
            this.toolsMenu.add(patternsMenu);
            addMenuItem(patternsMenu, "All Patterns On");
            addMenuItem(patternsMenu, "All Patterns Off");
            patternsMenu.addSeparator();
            addCheckMenuItem(patternsMenu, "Short Term Patterns", this.config.shortTermPatterns);
            addCheckMenuItem(patternsMenu, "Long Term Patterns", this.config.longTermPatterns);
            // When the parameter is present, the overlay is put into single-pattern mode at build
            // time and the matching checkbox starts checked.
            String chartistID = this.config.getParameterOr("AutoChartistID", null);
            if (chartistID != null) {
                patternsMenu.addSeparator();
                cc.chart.overlay.setFeaturePattern(chartistID);
                addCheckMenuItem(patternsMenu, "Show Feature Pattern Only", true);
            }
            patternsMenu.addSeparator();
            // Pattern names with a null entry get no item; the same null check guards
            // updatePatternMenus and the pattern lookup in handleMenuCommand.
            for (int I4 = 0; I4 < ChartPattern.patternNames.length; I4++) {
                if (ChartPattern.patternNames[I4] != null) {
                    addCheckMenuItem(patternsMenu, ChartPattern.patternNames[I4], true);
                }
            }
        }
        if (this.config.recognia) {
            addCheckMenuItem(this.toolsMenu, "Show Recognia Patterns", true);
        }
        this.toolsMenu.addSeparator();
        addMenuItem(this.toolsMenu, "Unzoom");
        addMenuItem(this.toolsMenu, "Reset Chart");
        // Options is built only without "wizard.yes" and Chart Window only with it, so "Detach
        // On/Off" is registered at most once in menuItems.
        if (!this.config.hasOption("wizard.yes")) {
            this.toolsMenu.addSeparator();
            Menu optionsMenu = new Menu("Options");
            this.toolsMenu.add(optionsMenu);
            addCheckMenuItem(optionsMenu, "Log Scale On/Off", true);
            addCheckMenuItem(optionsMenu, "Color Bars On/Off", true);
            addCheckMenuItem(optionsMenu, "Expand On/Off", true);
            addCheckMenuItem(optionsMenu, "Detach On/Off", true);
        }
        // The separator is added only when at least one of the four hide flags is false. The two
        // saveChartEnabled items sit inside this block, so they are added only in that case.
        if (!this.config.getBooleanParameter("tdc.hide", false) || !this.config.getBooleanParameter("print.hide", false) || !this.config.getBooleanParameter("mail.hide", false) || !this.config.getBooleanParameter("feedback.hide", false)) {
            this.toolsMenu.addSeparator();
            if (!this.config.getBooleanParameter("tdc.hide", false)) {
                addMenuItem(this.toolsMenu, "News & Research Links");
            }
            if (!this.config.getBooleanParameter("print.hide", false)) {
                addMenuItem(this.toolsMenu, "Print Chart");
            }
            if (this.config.saveChartEnabled) {
                addMenuItem(this.toolsMenu, "Save Chart...");
                addMenuItem(this.toolsMenu, "Add Note...");
            }
            if (!this.config.getBooleanParameter("mail.hide", false)) {
                addMenuItem(this.toolsMenu, "Mail Chart...");
            }
            if (!this.config.getBooleanParameter("feedback.hide", false)) {
                addMenuItem(this.toolsMenu, "Send Feedback...");
            }
        }
        // The Left-Panel Size checkboxes act as a radio group: handleMenuCommand changes
        // sidePanel, and updateMenuStates checks the entry that matches its visibility and width.
        if (this.config.hasOption("wizard.yes")) {
            this.toolsMenu.addSeparator();
            Menu windowMenu = new Menu("Chart Window");
            this.chartWindowMenu = windowMenu;
            this.toolsMenu.add(windowMenu);
            Menu leftPanelSizeMenu = new Menu("Left-Panel Size");
            addCheckMenuItem(leftPanelSizeMenu, "Standard", true);
            addCheckMenuItem(leftPanelSizeMenu, "Wide", false);
            addCheckMenuItem(leftPanelSizeMenu, "Hidden", false);
            this.chartWindowMenu.add(leftPanelSizeMenu);
            this.chartWindowMenu.addSeparator();
            // Detaching from the menu is offered only when detachletMode is 0 and the panel was
            // built with a wizard.
            if (this.config.detachletMode == 0 && hasWizard) {
                addCheckMenuItem(this.chartWindowMenu, "Detach On/Off", false);
            }
            addMenuItem(this.chartWindowMenu, "Clone");
        }
        this.toolsMenu.addSeparator();
        Menu expandedAreaSizeMenu = new Menu("Expanded Area Size");
        this.toolsMenu.add(expandedAreaSizeMenu);
        addCheckMenuItem(expandedAreaSizeMenu, "Small", true);
        addCheckMenuItem(expandedAreaSizeMenu, "Medium", false);
        addCheckMenuItem(expandedAreaSizeMenu, "Large", false);
        addCheckMenuItem(expandedAreaSizeMenu, "Super", false);
        // Both streaming checkboxes write one stored "fastStreaming" flag, which updateMenuStates
        // reads back, with turbo as the default.
        if (this.config.streamingEnabled && !this.config.fastStreamingDisabled) {
            Menu settingsMenu = new Menu("Settings");
            this.toolsMenu.addSeparator();
            this.toolsMenu.add(settingsMenu);
            addCheckMenuItem(settingsMenu, "Standard Streaming", false);
            addCheckMenuItem(settingsMenu, "Turbo Streaming", true);
        }
        // "Trade This Stock" needs tradingLink because its page address is built from it.
        if ((this.config.tradingEnabled && this.config.tradingLink != null) || this.config.showTradesEnabled) {
            this.toolsMenu.addSeparator();
            if (this.config.tradingEnabled && this.config.tradingLink != null) {
                addMenuItem(this.toolsMenu, "Trade This Stock");
            }
            if (this.config.showTradesEnabled) {
                addCheckMenuItem(this.toolsMenu, "Show Trades", false);
            }
        }
        this.symbolMenu = new PopupMenu("Symbol");
        this.toolbarPanel.add(this.symbolMenu);
        // Lookup needs "search.yes" and dataReady, which loadWizards sets only when an Equities
        // page was configured.
        if (this.config.hasOption("search.yes") && this.config.dataReady) {
            addMenuItem(this.symbolMenu, "Look Up Symbol...");
        }
        if (this.config.showTdc) {
            addMenuItem(this.symbolMenu, "Futures Wizard...");
        }
        if (this.config.showWizard) {
            addMenuItem(this.symbolMenu, "Options Wizard...");
        }
        this.toolsButton = new ChartButton(toolsIcon);
        this.toolsButton.addActionListener(this);
        this.toolbarPanel.add(this.toolsButton);
        this.chart.setWatermark(watermarkImage);
        Panel bottomPanel = new Panel();
        bottomPanel.setLayout(new BorderLayout());
        bottomPanel.setBackground(Colors.panelBackground);
        Panel cursorBox = new Panel();
        // Three columns: the cursor-mode bar, zoom in and zoom out.
        cursorBox.setLayout(new GridLayout(0, 3, 0, 0));
        int initialMode = this.config.getIntParameter("initialCursorMode", 1);
        this.cursorModeBar = new CursorModeBar();
        this.chart.setCursorMode(initialMode);
        // Must run first, because createButtonIcon only draws when blankIcon is non-null.
        createBlankIcon();
        // Icons are added in mode order 0 to 3: a plain face, a vertical line, a horizontal line,
        // and both lines crossed, as drawn by createButtonIcon.
        this.cursorModeBar.addIcon(createButtonIcon(0));
        this.cursorModeBar.addIcon(createButtonIcon(1));
        this.cursorModeBar.addIcon(createButtonIcon(2));
        this.cursorModeBar.addIcon(createButtonIcon(3));
        // The bar and the chart both start from initialCursorMode, default 1; afterwards
        // actionPerformed pushes bar changes to the chart and syncControls copies the chart back
        // to the bar.
        this.cursorModeBar.setMode(initialMode);
        this.cursorModeBar.addActionListener(this);
        cursorBox.add(this.cursorModeBar);
        this.zoomInButton = new ChartButton(zoomInIcon);
        this.zoomInButton.addActionListener(this);
        cursorBox.add(this.zoomInButton);
        this.zoomOutButton = new ChartButton(zoomOutIcon);
        this.zoomOutButton.addActionListener(this);
        cursorBox.add(this.zoomOutButton);
        ChartButton tempButton2 = new ChartButton(40, 8);
        tempButton2.setBackground(Colors.panelBackground);
        bottomPanel.add("West", cursorBox);
        this.chartScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
        this.chartScrollbar.addAdjustmentListener(this);
        bottomPanel.add("Center", this.chartScrollbar);
        bottomPanel.add("East", tempButton2);
        cc.chart = this.chart;
        cc.frame = this;
        this.sidePanel = new SidePanel(cc, hasWizard, null);
        this.chartExtras = new ChartView(cc);
        // featurePanel and optionsPanel are only created when loadWizards turned on showTdc or
        // showWizard; refreshWizard uses featurePanel when the page type is 1.
        if (this.config.showTdc) {
            this.featurePanel = new ContractChooser(cc);
        }
        if (this.config.showWizard) {
            this.optionsPanel = new OptionsPanel(cc);
        }
        ChartButton spacer1 = new ChartButton(3, 100);
        Utils.applyTheme(spacer1);
        ChartButton spacer2 = new ChartButton(3, 100);
        Utils.applyTheme(spacer2);
        this.leftPanel = new Panel();
        this.leftPanel.setLayout(new BorderLayout());
        this.leftPanel.add("West", spacer1);
        this.leftPanel.add("Center", this.sidePanel);
        this.leftPanel.add("East", spacer2);
        // Runs after sidePanel exists, because it sets the detach button image and the wizard type
        // on it.
        refreshWizard(true);
        this.contentPanel = new Panel();
        this.contentPanel.setLayout(new BorderLayout());
        // With "control.hide" the toolbar is built but never laid out, so its controls still hold
        // the period and frequency state that the param builders read.
        if (!this.config.getBooleanParameter("control.hide", false)) {
            this.contentPanel.add("North", this.toolbarPanel);
        }
        // sidePanel is always built, but leftPanel only enters the layout with "wizard.yes".
        if (this.config.hasOption("wizard.yes")) {
            this.contentPanel.add("West", this.leftPanel);
        }
        Panel centerPanel = new Panel();
        centerPanel.setLayout(new BorderLayout());
        centerPanel.add("Center", this.chart);
        centerPanel.add("South", bottomPanel);
        this.contentPanel.add("Center", centerPanel);
        // A 1x1 grid makes contentPanel fill the panel; attachWindow sets the same layout when it
        // moves contentPanel back.
        setLayout(new GridLayout(1, 1));
        add(this.contentPanel);
        validate();
        // The helper frame is disposed once the icons have been drawn; a failure is logged as
        // CP.01B and construction still finishes.
        try {
            ((Frame) this.frameHolder).dispose();
        } catch (Exception ex3) {
            Log.error("CP.01B: ", ex3);
        }
        Log.info("CC build");
    }

    /**
     * Returns the shared 2-pixel Insets instance, not a copy.
     */
    public final Insets getInsets() {
        return this.insets;
    }

    /**
     * Tears down in order: chart, quote cache, extras view, then the controller, which is first
     * removed from config.charts. As a standalone application, removing the last chart saves the
     * style with saveStyle(null, true, true) and then exits the JVM. With two charts open, closing
     * one leaves a size of 1 and no exit.
     */
    public final void destroy() {
        Log.debug("CP.destroy", 8);
        if (this.chart != null) {
            this.chart.destroy();
            this.chart = null;
        }
        if (!(this.app == null || this.app.quoteCache == null)) {
            this.app.quoteCache.close();
            this.app.quoteCache = null;
        }
        if (this.chartExtras != null) {
            this.chartExtras.refresh();
            this.chartExtras = null;
        }
        this.config.charts.removeElement(this.app);
        if (this.app != null) {
            if (JavaChart.isApplication() && this.config.charts.size() == 0) {
                this.app.saveStyle(null, true, true);
            }
            this.app.dispose();
            this.app = null;
        }
        if (JavaChart.isApplication() && this.config.charts.size() == 0) {
            System.exit(0);
        }
    }

    /**
     * Stops streaming on the controller and, when ads are enabled and loaded, pauses the ad panel;
     * it does not detach or hide anything.
     */
    public final void pause() {
        if (this.app != null) {
            this.app.disableStreaming();
        }
        if (this.adPanel != null && this.config.adsEnabled) {
            this.adPanel.pause();
        }
    }

    /**
     * Acts only with "wizard.yes". It reads the current page's wizard type (an unset -1 becomes
     * 0), sets the detach button to the attach or detach icon to match the current state, and
     * passes the type to sidePanel. Type 1 also syncs featurePanel's selection. Any exception is
     * logged with the page index and its type.
     */
    public final void refreshWizard(boolean wizardMode) {
        int wizardType = 0;
        try {
            if (this.config.hasOption("wizard.yes")) {
                wizardType = this.wizardTypes[this.pageIndex];
                if (wizardType == -1) {
                    wizardType = 0;
                }
                if (this.sidePanel.detachButton != null) {
                    if (this.detachedFrame != null) {
                        this.sidePanel.detachButton.setImage(attachIcon);
                    } else {
                        this.sidePanel.detachButton.setImage(detachIcon);
                    }
                }
                this.sidePanel.setWizardType(wizardType);
                if (wizardType == 1) {
                    this.featurePanel.syncSelection();
                }
            }
        } catch (Exception ex) {
            Log.error("CP.02: " + this.pageIndex + " " + this.wizardTypes[this.pageIndex], ex);
        }
    }

    /**
     * Moves contentPanel back from the detached window into this panel. The window listener moves
     * back to the applet's frame, so activation tracking follows the content. Standalone the
     * applet has no frame, so the chart stays in its window.
     */
    public final void attachWindow() {
        if (this.detachedFrame != null && Utils.getParentFrame(this.config.applet) != null) {
            if (this.adPanel != null && this.config.adsEnabled) {
                this.adPanel.pause();
            }
            // The window is disposed and emptied first, so contentPanel can be added back here.
            this.detachedFrame.dispose();
            this.detachedFrame.removeAll();
            setLayout(new GridLayout(1, 1));
            // Activation events come from the applet's frame again, so windowActivated and
            // windowDeactivated keep tracking whichever window holds the controls.
            this.detachedFrame.removeWindowListener(this);
            Utils.getParentFrame(this.config.applet).addWindowListener(this);
            add(this.contentPanel);
            // Clearing the field makes isDetached false and makes dialogs choose the applet frame
            // as parent again.
            this.detachedFrame = null;
            if (this.sidePanel.detachButton != null) {
                this.sidePanel.detachButton.setImage(detachIcon);
            }
            validate();
            this.chart.refresh();
        }
    }

    /**
     * Detaching an already detached panel only shows its window again. Otherwise it creates the
     * window, moves contentPanel into it with an optional ad strip on top, moves the window
     * listener over, applies the stored bounds and shows the window unless detachletHidden is set.
     */
    public final void detachWindow() {
        if (this.detachedFrame != null) {
            this.detachedFrame.setVisible(true);
        } else if (this.detachedFrame == null) {
            this.detachedFrame = ChartWindow.createFor(this.config, this);
            removeAll();
            // Paint may not have run yet, so the extra frequency entry is removed here too.
            dropCustomFrequency();
            if (this.sidePanel.detachButton != null) {
                this.sidePanel.detachButton.setImage(attachIcon);
            }
            // The ad panel is created once and kept only if load succeeds; a failed load leaves it
            // null, so the next detach tries again.
            if (this.adPanel == null && this.config.adsEnabled) {
                this.adPanel = new AdPanel(this.config.applet, this.config.getSetting("ad.zone"));
                if (!this.adPanel.load()) {
                    this.adPanel = null;
                }
            }
            // The ad strip is the optional logo on the left and the ad view in the centre.
            if (!(this.adPanel == null || !this.config.adsEnabled)) {
                this.detachedTopPanel = new Panel();
                this.detachedTopPanel.setBackground(Colors.adBackground);
                this.detachedTopPanel.setLayout(new BorderLayout());
                Image logo = getLogoImage();
                if (logo != null) {
                    this.detachedTopPanel.add("West", new ChartButton(logo, false, false));
                }
                this.detachedTopPanel.add("Center", this.adPanel.getView());
            }
            if (!(this.adPanel == null || this.detachedTopPanel == null || !this.config.adsEnabled)) {
                this.adPanel.start();
                this.detachedFrame.add(this.detachedTopPanel, "North");
            }
            this.detachedFrame.add("Center", this.contentPanel);
            Window parentWindow = Utils.getParentFrame(this.config.applet);
            if (parentWindow != null) {
                parentWindow.removeWindowListener(this);
            }
            this.detachedFrame.addWindowListener(this);
            this.app.applyWindowBounds(true);
            // With detachletHidden the window is created but stays hidden until
            // setDetachedVisible(true) shows it.
            if (!this.config.detachletHidden) {
                this.detachedFrame.toFront();
                this.detachedFrame.show();
            } else {
                this.detachedFrame.setVisible(false);
            }
            // The moved controls are refreshed from the chart's current price style and cursor
            // mode before the window is laid out.
            syncControls();
            this.detachedFrame.validate();
            this.detachedFrame.repaint();
            this.chart.refresh();
        }
    }

    public final boolean isDetached() {
        return this.detachedFrame != null;
    }

    public final void setToolbarVisible(boolean visible) {
        this.toolbarPanel.setVisible(visible);
        validate();
    }

    public final boolean isToolbarVisible() {
        return this.toolbarPanel.isVisible();
    }

    /**
     * The side panel can live in the applet or in the detached window, so revalidateAll lays out
     * both.
     */
    public final void setLeftPanelVisible(boolean visible) {
        this.sidePanel.setVisible(visible);
        revalidateAll();
    }

    public final boolean isLeftPanelVisible() {
        return this.sidePanel.isVisible();
    }

    /**
     * app.frame is this panel, since the constructor sets cc.frame to this; the detached window is
     * validated too when one exists.
     */
    public final void revalidateAll() {
        this.app.frame.validate();
        this.app.frame.repaint();
        if (this.detachedFrame != null) {
            this.detachedFrame.validate();
            this.detachedFrame.repaint();
        }
    }

    /**
     * Showing does nothing unless the panel is detached; hiding goes through the controller's
     * frame, which is this panel, so it hides this.detachedFrame.
     */
    public final void setDetachedVisible(boolean visible) {
        if (visible) {
            Log.trace("detachedFrame=" + this.detachedFrame);
            if (this.detachedFrame != null) {
                this.chart.refresh();
                this.detachedFrame.toFront();
                this.detachedFrame.show();
                if (this.adPanel != null && this.config.adsEnabled) {
                    this.adPanel.start();
                    return;
                }
                return;
            }
            return;
        }
        if (this.adPanel != null && this.config.adsEnabled) {
            this.adPanel.pause();
        }
        this.app.frame.detachedFrame.hide();
    }

    /**
     * The dialog is created once, with the detached window as parent if detached at that moment,
     * otherwise the applet's frame, and is reused on later calls.
     */
    public final void showLookup() {
        if (this.lookupDialog == null) {
            this.lookupDialog = new SymbolLookupDialog(this.app, this.detachedFrame == null ? Utils.getParentFrame(this.app.frame) : this.detachedFrame);
        }
        this.lookupDialog.searchField.requestFocus();
        this.lookupDialog.show();
    }

    /**
     * Choice positions differ from table positions, because some intraday rows may be left out, so
     * the index is found by matching the selected label; -1 is returned when nothing matches.
     */
    public final int selectedPeriodIndex() {
        String periodLabel = this.periodChoice.getSelectedItem();
        for (int I = 0; I < this.periodOptions.length; I++) {
            if (periodLabel.equals(this.periodOptions[I].label)) {
                return I;
            }
        }
        return -1;
    }

    /**
     * For a fixed period the result is the duration code plus the interval or frequency: "1 Yr"
     * with "W   " on a daily chart gives "&duration=1y&frequency=1", and "5 day" with "5m" on an
     * intraday chart gives "&duration=5d&interval=5". A custom period with no dates gives
     * "&duration=1y&frequency=0". Otherwise it sends whichever start and end dates are set, plus
     * the interval or frequency.
     */
    public final String buildDurationParams() {
        String code = this.periodOptions[selectedPeriodIndex()].code;
        if (code.equals("custom")) {
            Date start = this.app.getStartDate();
            Date end = this.app.getEndDate();
            if (start == null && end == null) {
                return "&duration=1y&frequency=0";
            }
            String params = "";
            if (start != null) {
                params = params + "&startDate=" + ChartController.dateFormat.format(start);
            }
            if (end != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(end);
                // The end date is sent one day later. A range ending
                // on day N asks for data up to day N+1.
                cal.add(Calendar.DATE, 1);
                params = params + "&endDate=" + ChartController.dateFormat.format(cal.getTime());
            }
            // Whether interval or frequency is sent follows the chart's current intraday mode, not
            // the selected period; the frequency is read by choice position, which matches table
            // order for the daily list.
            return params + (this.chart.isIntraday() ? "&interval=" + getIntervalMinutes() : "&frequency=" + this.frequencyOptions[this.frequencyChoice.getSelectedIndex()].frequency);
        }
        StringBuffer sb = new StringBuffer("&duration=");
        sb.append(code);
        sb.append(this.chart.isIntraday() ? "&interval=" + getIntervalMinutes() : "&frequency=" + this.frequencyOptions[this.frequencyChoice.getSelectedIndex()].frequency);
        return sb.toString();
    }

    /**
     * Asks for a range that ends at the last bar and starts early enough to cover `days` more
     * bars. Intraday example: a 5-minute interval with days 100 needs 500 minutes; a 390-minute
     * session gives 500 / 390 = 1, so extraDays is 2, and the remainder of 110 makes it 3. The
     * start is then three days before the last bar, and the end is the last bar.
     */
    public final String buildRangeParams(int days, HistoricalSeries series) {
        Date start = series.getLastBar().time;
        Date end = start;
        int extraDays = 1;
        if (this.chart.isIntraday()) {
            int minutesOfData = getIntervalMinutes() * days;
            // Session length in minutes comes from the series' session start and end in
            // milliseconds; 23,400,000 ms gives 390.
            int minutesPerSession = (series.sessionEndMillis - series.sessionStartMillis) / 1000 / 60;
            extraDays = 1 + (minutesOfData / minutesPerSession);
            if (minutesOfData % minutesPerSession > 0) {
                extraDays++;
            }
        } else {
            int I = 1;
            // Frequency codes 0 to 4 map to calendar days per bar of 1, 7, 31, 93 and 366, so a
            // weekly chart with days 10 spans 70 days and starts 71 days before the last bar.
            switch (this.frequencyOptions[this.frequencyChoice.getSelectedIndex()].frequency) {
                case 0:
                    I = 1;
                    break;
                case 1:
                    I = 7;
                    break;
                case 2:
                    I = 31;
                    break;
                case 3:
                    I = 93;
                    break;
                case 4:
                    I = 366;
                    break;
            }
            int calendarDays = I * days;
            extraDays = 1 + calendarDays;
            // On daily and longer charts the end moves one bar-length past the last bar, seven
            // days for weekly.
            end = new Date(end.getTime() + I * 24L * 60L * 60L * 1000L);
        }
        Date start2 = DateUtil.addDays(start, -extraDays);
        String startDate = ChartController.dateFormat.format(start2);
        String endDate = ChartController.dateFormat.format(end);
        StringBuffer sb = new StringBuffer();
        sb.append(this.chart.isIntraday() ? "&interval=" + getIntervalMinutes() : "&frequency=" + this.frequencyOptions[this.frequencyChoice.getSelectedIndex()].frequency);
        sb.append("&startDate=");
        sb.append(startDate);
        sb.append("&endDate=");
        sb.append(endDate);
        return sb.toString();
    }

    /**
     * Like buildDurationParams for a fixed period but with an explicit start date and no end date;
     * a "custom" code would be sent as duration=custom.
     */
    public final String buildStartParams(Date startDate) {
        StringBuffer sb = new StringBuffer("&duration=");
        sb.append(this.periodOptions[selectedPeriodIndex()].code);
        sb.append(this.chart.isIntraday() ? "&interval=" + getIntervalMinutes() : "&frequency=" + this.frequencyOptions[this.frequencyChoice.getSelectedIndex()].frequency);
        sb.append("&startDate=");
        sb.append(ChartController.dateFormat.format(startDate));
        return sb.toString();
    }

    /**
     * Menu clicks arrive here as MenuItem events, while checkbox items report through
     * itemStateChanged. The component branches are separate ifs, and each compares against a
     * different control, so one event runs at most one of them.
     */
    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof MenuItem) {
            handleMenuCommand(((MenuItem) e.getSource()).getActionCommand());
            return;
        }
        Component source = (Component) e.getSource();
        if (source == this.symbolButton) {
            // The symbol popup opens 24 pixels below the button's top-left corner in toolbar
            // coordinates.
            Point symbolLoc = this.symbolButton.getLocation();
            this.toolbarPanel.add(this.symbolMenu);
            this.symbolMenu.show(this.toolbarPanel, symbolLoc.x, symbolLoc.y + 24);
            updateDetachedToolbar();
        }
        if (source == this.toolsButton) {
            // Check and enable states are refreshed before each display, so the menu reflects the
            // chart as it is now.
            updateMenuStates();
            Point loc = this.toolsButton.getLocation();
            int buttonHeight = toolsIcon.getHeight(null);
            this.toolbarPanel.add(this.toolsMenu);
            this.toolsMenu.show(this.toolbarPanel, loc.x, loc.y + buttonHeight);
        }
        if (source == this.symbolInput || source == this.lookupButton) {
            // Focus moves off the text field and controlFocused is cleared so syncSymbolInput may
            // rewrite the field once the new chart loads.
            this.controlFocused = false;
            this.lookupButton.requestFocus();
            // Empty input falls back to the current chart symbol, so pressing Enter on an empty
            // field reloads that symbol with the current period and frequency.
            String symbol = resolveSymbol(this.symbolInput.getText());
            if (!DateUtil.isEmpty(symbol)) {
                // "##" input is passed to the chart as a command
                if (symbol.startsWith("##")) {
                    this.chart.executeCommand(symbol.substring(2));
                    return;
                }
                // Only the text before the first comma is requested: "ABC,XYZ" loads "ABC".
                if (symbol.indexOf(',') != -1) {
                    symbol = symbol.substring(0, symbol.indexOf(','));
                }
                this.app.quoteCache.loadChart(symbol, buildDurationParams());
            }
        }
        if (source == this.cursorModeBar) {
            this.chart.setCursorMode(this.cursorModeBar.getMode());
            updateDetachedToolbar();
        }
        if (source == this.zoomInButton) {
            this.chart.zoomIn();
        }
        if (source == this.zoomOutButton) {
            this.chart.zoomOut();
        }
    }

    /**
     * Copies the chart's price style and cursor mode into the controls and updates the side panel.
     * Any exception ends the method quietly, so a failing step leaves the steps after it undone.
     */
    public final void syncControls() {
        try {
            this.priceStyleChoice.select(this.priceStyleIndexes[this.chart.getPriceStyle()]);
            this.cursorModeBar.setMode(this.chart.getCursorMode());
            this.sidePanel.update();
        } catch (Exception e) {
        }
    }

    /**
     * Unlike resolveSymbol, it does not fall back to the current symbol, and it prepends the page
     * prefix to any symbol without ':', even when the prefix is empty.
     */
    public final void requestSymbol(String symbol) {
        if (symbol.indexOf(":") < 0) {
            symbol = this.symbolPrefixes[this.pageIndex] + symbol;
        }
        // For one scope with the "liveonly" option, "IX:" symbols get the page prefix in front,
        // and a "GB:" prefix is replaced by "CI:", so "GB:ABC" becomes "CI:ABC".
        if (this.config.scope.equals("cityindex") && this.config.hasOption("liveonly")) {
            if (symbol.startsWith("IX:")) {
                symbol = this.symbolPrefixes[this.pageIndex] + symbol;
            }
            if (symbol.startsWith("GB:")) {
                symbol = "CI:" + symbol.substring(3);
            }
        }
        if (!DateUtil.isEmpty(symbol)) {
            this.app.quoteCache.loadChart(symbol, buildDurationParams());
        }
    }

    /**
     * Empty input becomes the controller's current symbol. A non-empty page prefix is added only
     * when the symbol has no ':', so with prefix "F:" the input "ABC" becomes "F:ABC" while
     * "X:ABC" is left as it is. The scope rewrite then runs as in requestSymbol.
     */
    public final String resolveSymbol(String symbol) {
        String code;
        if (DateUtil.isEmpty(symbol)) {
            code = this.app.getSymbol();
        } else {
            code = symbol;
        }
        if (!DateUtil.isEmpty(this.symbolPrefixes[this.pageIndex]) && code.indexOf(":") < 0) {
            code = this.symbolPrefixes[this.pageIndex] + code;
        }
        if (this.config.scope.equals("cityindex") && this.config.hasOption("liveonly")) {
            if (code.startsWith("IX:")) {
                code = this.symbolPrefixes[this.pageIndex] + code;
            }
            if (code.startsWith("GB:")) {
                code = "CI:" + code.substring(3);
            }
        }
        return code;
    }

    /**
     * Checkbox menu items go to handleMenuCommand. Choosing a "Custom" frequency first opens an
     * interval dialog: cancelling or giving a value outside 1 to 240 restores lastFrequencyIndex
     * and returns without reloading, while a valid value relabels the custom entry and continues.
     * Every other choice change goes straight to applyIntervalChange with reload on.
     */
    public final void itemStateChanged(ItemEvent e) {
        if (e.getSource() instanceof CheckboxMenuItem) {
            handleMenuCommand(((CheckboxMenuItem) e.getSource()).getActionCommand());
            return;
        }
        Component source = (Component) e.getSource();
        if (source == this.frequencyChoice && this.frequencyChoice.getSelectedItem().startsWith("Custom")) {
            TextInputDialog dlg = new TextInputDialog(this.detachedFrame == null ? Utils.getParentFrame(this.app.frame) : this.detachedFrame, "Custom Interval", "Enter interval number in minutes", 3);
            // The custom entry is selected at this point, so this is its stored minutes; 0 means
            // none has been set yet and the field is left empty.
            int val = getIntervalMinutes();
            if (val != 0) {
                dlg.input.setText(String.valueOf(val));
            }
            dlg.show();
            if (!dlg.confirmed) {
                this.frequencyChoice.select(this.lastFrequencyIndex);
                return;
            }
            try {
                int val2 = Integer.parseInt(dlg.input.getText());
                // Out-of-range values such as 300 use the same error path as text that does not
                // parse.
                if (val2 < 1 || val2 > 240) {
                    throw new Exception("Invalid Interval");
                }
                setCustomInterval(val2);
                this.lastFrequencyIndex = this.frequencyChoice.getSelectedIndex();
            } catch (Exception ex) {
                new MessageDialog(this.detachedFrame == null ? Utils.getParentFrame(this.app.frame) : this.detachedFrame, "Invalid Interval", "Interval is a number from 1 through 240").show();
                this.frequencyChoice.select(this.lastFrequencyIndex);
                return;
            }
        }
        applyIntervalChange(source, true);
    }

    /**
     * Lets other code rerun the frequency path, rebuilding and reloading as if the user had
     * changed the frequency choice.
     */
    public final void applyFrequencyChange() {
        applyIntervalChange(this.frequencyChoice, true);
    }

    /**
     * A price-style change only updates the chart. A period or frequency change works out whether
     * the view is intraday and which frequency to select, rebuilds the frequency list when needed,
     * sets the chart frequency, reloads each indicator and then, if the chart already has data and
     * reload is true, reloads the main chart. Exceptions in that path are logged as CP.03.
     */
    public final void applyIntervalChange(Component source, boolean reload) {
        if (source == this.priceStyleChoice) {
            this.chart.setPriceStyle(getPriceStyleIndex());
            updateDetachedToolbar();
        }
        if (source == this.periodChoice || source == this.frequencyChoice) {
            try {
                // Data is only reloaded once the chart holds price data, so calls during setup
                // just update the controls.
                boolean reload2 = reload && this.app.chart.priceData != null;
                int defaultFrequencyIdx = 0;
                boolean intraday = this.periodOptions[selectedPeriodIndex()].intraday;
                int minFrequencyIdx = 0;
                if (source == this.periodChoice) {
                    if (!isCustomPeriod()) {
                        // For fixed periods the table gives the default and lowest frequency
                        // positions in the intraday list.
                        defaultFrequencyIdx = this.periodOptions[selectedPeriodIndex()].defaultFrequency;
                        minFrequencyIdx = this.periodOptions[selectedPeriodIndex()].minFrequency;
                    } else if (reload2) {
                        // Picking "Custom..." opens the duration wizard, hiding it first if
                        // already open. When the period index has not changed, nothing else needs
                        // doing here, and the method returns.
                        if (this.app.getCustomDurationWizard().isVisible()) {
                            this.app.getCustomDurationWizard().hide();
                        }
                        this.app.getCustomDurationWizard().show();
                        if (this.lastPeriodIndex == this.periodChoice.getSelectedIndex()) {
                            return;
                        }
                    }
                }
                if (isCustomPeriod()) {
                    Date start = this.app.getStartDate();
                    Date end = this.app.getEndDate();
                    // A custom range needs both dates; without them the period choice goes back to
                    // its last value and nothing is rebuilt.
                    if (start == null || end == null) {
                        this.periodChoice.select(this.lastPeriodIndex);
                        return;
                    }
                    // Whole days between the dates, at least 1: a 10-day range gives 10, and two
                    // dates on the same day give 1.
                    int days = Math.max(1, (int) ((end.getTime() - start.getTime()) / 1000 / 60 / 60 / 24));
                    int daysago = DateUtil.daysBetween(end, new Date());
                    // A custom range counts as intraday when it spans 30 days or less and ended no
                    // more than maxIntradayDuration days ago.
                    intraday = days <= 30 && daysago <= this.config.maxIntradayDuration;
                    if (intraday) {
                        // Picks the first interval whose minutes are at least the day count: 7
                        // days gives index 5 ("10m"), and 30 days gives index 8 ("30m").
                        int I = 0;
                        while (true) {
                            if (I >= this.intradayOptions.length) {
                                break;
                            } else if (this.intradayOptions[I].value >= days) {
                                defaultFrequencyIdx = I;
                                break;
                            } else {
                                I++;
                            }
                        }
                    } else if (days > 3650) {
                        defaultFrequencyIdx = 2;
                    } else if (days > 730) {
                        defaultFrequencyIdx = 1;
                    } else {
                        defaultFrequencyIdx = 0;
                    }
                }
                // The list is rebuilt when the intraday mode differs from the chart's, on the
                // first call, or on any intraday period change, since each period can have a
                // different lowest frequency.
                if (intraday != this.chart.isIntraday() || this.frequencyDirty || (source == this.periodChoice && intraday)) {
                    this.frequencyDirty = false;
                    this.frequencyChoice.removeAll();
                    if (intraday) {
                        for (int I2 = 0; I2 < this.intradayOptions.length; I2++) {
                            // Intervals below minFrequencyIdx are left out, and when that minimum
                            // is above 0 the custom entry is left out too. A minimum of 8 leaves
                            // "30m", "60m", "90m" and "2h".
                            if (I2 >= minFrequencyIdx && (minFrequencyIdx <= 0 || I2 != this.intradayOptions.length - 1)) {
                                this.frequencyChoice.addItem(this.intradayOptions[I2].name);
                            }
                        }
                    } else {
                        // The daily list stops before the last table entry, so the custom
                        // frequency label is never added again.
                        for (int I3 = 0; I3 < this.frequencyOptions.length - 1; I3++) {
                            this.frequencyChoice.addItem(this.frequencyOptions[I3].label);
                        }
                    }
                }
                // The loading flag is set and queued requests are dropped before the indicator
                // reloads, and the wait loop below polls that flag.
                this.app.quoteCache.loading = true;
                this.app.quoteCache.pending.clear();
                if (source == this.periodChoice) {
                    this.lastPeriodIndex = this.periodChoice.getSelectedIndex();
                    // The table positions count from the start of the full intraday list, so they
                    // are shifted by the entries left out: a default of 9 with a minimum of 8
                    // selects position 1, "60m".
                    this.frequencyChoice.select(defaultFrequencyIdx - minFrequencyIdx);
                    this.lastFrequencyIndex = this.frequencyChoice.getSelectedIndex();
                }
                // Intraday charts get the interval in minutes from the selected label; others get
                // the frequency code of the selected position.
                this.chart.setFrequency(intraday ? getIntervalMinutes() : this.frequencyOptions[this.frequencyChoice.getSelectedIndex()].frequency, intraday);
                // Each indicator's first symbol is requested with the new params, and this thread
                // then waits in 50 ms steps for loading to clear, up to 30 seconds for each
                // indicator. A failure for one indicator is ignored and the loop moves on to the
                // next.
                for (int I4 = 0; I4 < this.app.chart.indicators.size(); I4++) {
                    try {
                        Indicator ind = (Indicator) this.app.chart.indicators.elementAt(I4);
                        this.app.quoteCache.loadIndicator(ind.symbols[0], buildDurationParams());
                        Utils.sleep(50L);
                        long t = System.currentTimeMillis();
                        // wait up to 30 seconds for the indicator data
                        while (this.app.quoteCache.loading && System.currentTimeMillis() - t < 30000L) {
                            Utils.sleep(50L);
                        }
                    } catch (Exception e) {
                    }
                }
                if (reload2 && !DateUtil.isEmpty(this.app.getSymbol())) {
                    String symbol = resolveSymbol(this.app.getSymbol());
                    if (!DateUtil.isEmpty(symbol)) {
                        this.app.quoteCache.loadChart(symbol, buildDurationParams());
                    }
                }
            } catch (Exception ex) {
                Log.error("CP.03: ", ex);
            }
            // Runs whether the reload succeeded or was logged as an error.
            updateDetachedToolbar();
        }
    }

    /**
     * Labels that were never registered, such as the Fibonacci items when they are disabled, and
     * labels of plain items are ignored.
     */
    private final void setMenuChecked(String itemLabel, boolean checked) {
        if (this.menuItems.get(itemLabel) != null && (this.menuItems.get(itemLabel) instanceof CheckboxMenuItem)) {
            ((CheckboxMenuItem) this.menuItems.get(itemLabel)).setState(checked);
        }
    }

    /**
     * Works for plain and checkbox items alike, because CheckboxMenuItem extends MenuItem; unknown
     * labels are ignored.
     */
    private final void setMenuEnabled(String itemLabel, boolean enabled) {
        if (this.menuItems.get(itemLabel) != null && (this.menuItems.get(itemLabel) instanceof MenuItem)) {
            ((MenuItem) this.menuItems.get(itemLabel)).setEnabled(enabled);
        }
    }

    /**
     * The delete items are enabled only while the overlay has items, and "Undo Delete" only when
     * the overlay can undo. Every tool box is unchecked and then the one for the current tool code
     * is checked, using the same codes handleMenuCommand sets: 5 checks "Channel" and 11 checks
     * "Oval". With drawing tools enabled but drawing turned off on the overlay, the tools are
     * disabled and none is checked.
     */
    private final void updateChartMenus() {
        boolean selected = this.app.chart.overlay.hasItems();
        setMenuEnabled("Delete Last Item", selected);
        setMenuEnabled("Delete All Items", selected);
        setMenuEnabled("Undo Delete", this.app.chart.overlay.canUndoDelete());
        int type = this.app.chart.overlay.getDrawingTool();
        setMenuChecked("Trendline", false);
        if (this.config.drawingToolsEnabled) {
            setMenuChecked("Channel", false);
            setMenuChecked("Price Level (Horiz. Line)", false);
            setMenuChecked("Fibonacci Retracements", false);
            setMenuChecked("Fibonacci Time Series", false);
            setMenuChecked("Fibonacci Arcs", false);
            setMenuChecked("Fibonacci Fans", false);
            setMenuChecked("Text Note", false);
            setMenuChecked("Oval", false);
            boolean enabled = this.chart.overlay.isDrawingEnabled();
            setMenuEnabled("Trendline", enabled);
            setMenuEnabled("Channel", enabled);
            setMenuEnabled("Price Level (Horiz. Line)", enabled);
            setMenuEnabled("Fibonacci Retracements", enabled);
            setMenuEnabled("Fibonacci Time Series", enabled);
            setMenuEnabled("Fibonacci Arcs", enabled);
            setMenuEnabled("Fibonacci Fans", enabled);
            setMenuEnabled("Text Note", enabled);
            setMenuEnabled("Oval", enabled);
            if (!this.chart.overlay.isDrawingEnabled()) {
                return;
            }
        }
        switch (type) {
            case 0:
                setMenuChecked("Trendline", true);
                return;
            case 2:
                setMenuChecked("Fibonacci Retracements", true);
                return;
            case 3:
                setMenuChecked("Fibonacci Time Series", true);
                return;
            case 4:
                setMenuChecked("Text Note", true);
                return;
            case 5:
                setMenuChecked("Channel", true);
                return;
            case 6:
                setMenuChecked("Price Level (Horiz. Line)", true);
                return;
            case 7:
                setMenuChecked("Fibonacci Arcs", true);
                return;
            case 8:
                setMenuChecked("Fibonacci Fans", true);
                return;
            case 11:
                setMenuChecked("Oval", true);
                return;
            default:
                return;
        }
    }

    /**
     * Does nothing unless patterns are enabled. While a feature pattern is active, the bulk, term
     * and per-pattern items are disabled. The term boxes are enabled only when the config allows
     * them, and checked only when both the overlay and the config have them on. Each pattern's box
     * reflects its bit in the overlay's pattern flags.
     */
    private final void updatePatternMenus() {
        if (!this.config.patternsEnabled) {
            return;
        }
        setMenuChecked("Show Recognia Patterns", this.config.recognia);
        boolean onFeature = this.app.chart.overlay.getFeaturePattern() != null;
        if (this.config.getParameterOr("AutoChartistID", null) != null) {
            setMenuChecked("Show Feature Pattern Only", onFeature);
        }
        setMenuEnabled("All Patterns On", !onFeature);
        setMenuEnabled("All Patterns Off", !onFeature);
        setMenuEnabled("Short Term Patterns", !onFeature && this.config.shortTermPatterns);
        setMenuChecked("Short Term Patterns", this.app.chart.overlay.isShortTermPatterns() && this.config.shortTermPatterns);
        setMenuEnabled("Long Term Patterns", !onFeature && this.config.longTermPatterns);
        setMenuChecked("Long Term Patterns", this.app.chart.overlay.isLongTermPatterns() && this.config.longTermPatterns);
        for (int I = 0; I < ChartPattern.patternNames.length; I++) {
            String name = ChartPattern.patternNames[I];
            if (name != null) {
                int flag = ChartPattern.getPatternFlag(name);
                setMenuChecked(name, (this.app.chart.overlay.getPatternFlags() & flag) != 0);
                setMenuEnabled(name, !onFeature);
            }
        }
    }

    /**
     * Keeps the first two items, drops every saved style after them and adds them back from
     * config: with three saved styles the menu becomes Save, Delete, a separator and the three
     * names. Adding them registers each name in menuItems, which handleMenuCommand's last branch
     * relies on.
     */
    private final void updateChartStyleMenu() {
        if (this.chartStylesMenu != null) {
            removeMenuItems(this.chartStylesMenu, 2);
            Vector styleNames = this.config.getUserStyleNames();
            setMenuEnabled("Delete Style...", styleNames.size() > 0);
            if (styleNames.size() > 0) {
                this.chartStylesMenu.addSeparator();
                for (int I = 0; I < styleNames.size(); I++) {
                    addMenuItem(this.chartStylesMenu, (String) styleNames.elementAt(I));
                }
            }
        }
    }

    /**
     * Called before every display of the Tools menu. Print, save and note need an applet context.
     * The left-panel boxes compare sidePanel's width with 140 and 200. The watch-list view
     * defaults to company names, the streaming mode defaults to turbo, and the expanded-area box
     * matches the chart's size code 0 to 3.
     */
    public final void updateMenuStates() {
        updateChartMenus();
        updatePatternMenus();
        updateChartStyleMenu();
        String symbol = this.chart.getSymbol();
        setMenuEnabled("Print Chart", this.config.applet.getAppletContext() != null);
        setMenuEnabled("Save Chart...", this.config.applet.getAppletContext() != null);
        setMenuEnabled("Add Note...", this.config.applet.getAppletContext() != null);
        // Requires an applet context and a symbol without ':' that is not an index, future, option
        // or forex symbol. The "tdc" option is read only when the checks before it pass.
        setMenuEnabled("News & Research Links", this.config.applet.getAppletContext() != null && symbol != null && symbol.length() > 0 && symbol.indexOf(":") == -1 && this.config.hasOption("tdc") && !Flags.isIndexSymbol(symbol) && !Flags.isFuturesSymbol(symbol) && !Flags.isOptionSymbol(symbol) && !Flags.isSpotSymbol(symbol));
        setMenuChecked("Standard", this.sidePanel.isVisible() && this.sidePanel.panelWidth == 140);
        setMenuChecked("Wide", this.sidePanel.isVisible() && this.sidePanel.panelWidth == 200);
        setMenuChecked("Hidden", !this.sidePanel.isVisible());
        setMenuChecked("Detach On/Off", this.detachedFrame != null);
        setMenuChecked("Small", this.chart.getExpandedAreaSize() == 0);
        setMenuChecked("Medium", this.chart.getExpandedAreaSize() == 1);
        setMenuChecked("Large", this.chart.getExpandedAreaSize() == 2);
        setMenuChecked("Super", this.chart.getExpandedAreaSize() == 3);
        boolean byName = this.config.getStorageBoolean("watchListsBySymbol", false);
        setMenuChecked("View By Company Name", !byName);
        setMenuChecked("View By Symbol", byName);
        if (this.config.streamingEnabled && !this.config.fastStreamingDisabled) {
            boolean turbo = this.config.getStorageBoolean("fastStreaming", true);
            setMenuChecked("Standard Streaming", !turbo);
            setMenuChecked("Turbo Streaming", turbo);
        }
        if (this.config.showTradesEnabled) {
            setMenuChecked("Show Trades", this.chart.overlay.isShowTrades());
        }
    }

    /**
     * Adding the popup to the chart moves it off the toolbar, so it opens at x, y in chart
     * coordinates; actionPerformed moves it back before the next toolbar display.
     */
    public final void showToolsMenu(int x, int y) {
        updateMenuStates();
        this.app.chart.add(this.toolsMenu);
        this.toolsMenu.show(this.app.chart, x, y);
    }

    /**
     * Dialogs get the detached window as parent, or else the frame holding this panel. Any overlay
     * edit in progress is ended first. The first chain handles dialogs, drawing tools and pattern
     * toggles; commands it does not match fall through its last else, which toggles a pattern only
     * when the label is a pattern name, and then reach the second chain.
     */
    private final void handleMenuCommand(String com) {
        Frame parent = this.detachedFrame == null ? Utils.getParentFrame(this) : this.detachedFrame;
        this.chart.overlay.endEdit();
        if (com.equals("Apply Studies...")) {
            // Hiding an open dialog before showing it again brings it back up in place of a second
            // copy.
            if (this.app.getStudyEditor().isVisible()) {
                this.app.getStudyEditor().hide();
            }
            this.app.getStudyEditor().show();
            updateDetachedToolbar();
            return;
        } else if (com.equals("Comparison Chart")) {
            if (this.app.getCompareDialog().isVisible()) {
                this.app.getCompareDialog().hide();
            }
            this.app.getCompareDialog().show();
            updateDetachedToolbar();
            return;
        } else if (com.equals("Spreads/Ratios")) {
            if (this.app.getSpreadDialog().isVisible()) {
                this.app.getSpreadDialog().hide();
            }
            this.app.getSpreadDialog().show();
            updateDetachedToolbar();
            return;
        } else if (com.equals("Trendline")) {
            this.app.chart.overlay.setDrawingTool(0);
        } else if (com.equals("Channel")) {
            this.app.chart.overlay.setDrawingTool(5);
        } else if (com.equals("Price Level (Horiz. Line)")) {
            this.app.chart.overlay.setDrawingTool(6);
        } else if (com.equals("Fibonacci Retracements")) {
            this.app.chart.overlay.setDrawingTool(2);
        } else if (com.equals("Fibonacci Time Series")) {
            this.app.chart.overlay.setDrawingTool(3);
        } else if (com.equals("Fibonacci Arcs")) {
            this.app.chart.overlay.setDrawingTool(7);
        } else if (com.equals("Fibonacci Fans")) {
            this.app.chart.overlay.setDrawingTool(8);
        } else if (com.equals("Customize Fibonacci...")) {
            if (new FibonacciSettingsDialog(this.config, parent).showDialog()) {
                this.config.refreshCharts();
            }
        } else if (com.equals("Text Note")) {
            this.app.chart.overlay.setDrawingTool(4);
        } else if (com.equals("Oval")) {
            this.app.chart.overlay.setDrawingTool(11);
        } else if (com.equals("Delete Last Item")) {
            this.app.chart.overlay.deleteLastItem();
        } else if (com.equals("Delete All Items")) {
            this.app.chart.overlay.deleteAllItems();
        } else if (com.equals("Undo Delete")) {
            this.app.chart.overlay.undoDelete();
        } else if (com.equals("Clear Studies")) {
            this.app.getCompareDialog().clearComparisons();
            this.app.getStudyEditor().setStudyCount(0, true);
            this.app.getStudyEditor().applyStudies();
            this.app.chart.applyLayout();
        } else if (com.equals("Show Trades")) {
            this.app.chart.overlay.setShowTrades(!this.app.chart.overlay.isShowTrades());
        } else if (com.equals("Show Recognia Patterns")) {
            // The flag is toggled in config, and the current chart is reloaded with the same
            // duration params.
            this.config.recognia = !this.config.recognia;
            this.app.quoteCache.loadChart(resolveSymbol(this.app.chart.getSymbol()), buildDurationParams());
        } else if (com.equals("Show Feature Pattern Only")) {
            // Switches between all patterns and the single pattern named by the configured ID.
            if (this.app.chart.overlay.getFeaturePattern() != null) {
                this.app.chart.overlay.setFeaturePattern(null);
            } else {
                this.app.chart.overlay.setFeaturePattern(this.config.getParameterOr("AutoChartistID", null));
            }
        } else {
            int I = 0;
            while (true) {
                if (I >= ChartPattern.patternNames.length) {
                    break;
                } else if (ChartPattern.patternNames[I] != null && com.equals(ChartPattern.patternNames[I])) {
                    this.app.chart.overlay.togglePattern(com);
                    break;
                } else {
                    I++;
                }
            }
        }
        if (com.equals("All Patterns On")) {
            // "All Patterns On" sets every pattern bit plus both term flags, and "All Patterns
            // Off" clears all bits.
            this.app.chart.overlay.setPatternFlags(ChartPattern.allFlagsMask | ChartPattern.longTermFlag | ChartPattern.shortTermFlag);
        } else if (com.equals("All Patterns Off")) {
            this.app.chart.overlay.setPatternFlags(0);
        } else if (com.equals("Short Term Patterns")) {
            this.app.chart.overlay.setShortTermPatterns(!this.app.chart.overlay.isShortTermPatterns());
        } else if (com.equals("Long Term Patterns")) {
            this.app.chart.overlay.setLongTermPatterns(!this.app.chart.overlay.isLongTermPatterns());
        } else if (com.equals("Save Style...")) {
            if (this.config.styleEnabled) {
                new SaveStyleDialog(this.app, parent, false).show();
            }
        } else if (com.equals("Delete Style...")) {
            if (this.config.styleEnabled && this.config.getUserStyleNames().size() > 0) {
                new SaveStyleDialog(this.app, parent, true).show();
            }
        } else if (com.equals("Add Symbol to List...")) {
            // Watch lists are keyed by the upper-cased chart symbol; getUpperSymbol passes null
            // through.
            this.config.addFavorite(parent, getUpperSymbol(), this.chart.getSymbolDescription());
        } else if (com.equals("Delete Symbol from List...")) {
            this.config.deleteFavorite(parent, getUpperSymbol());
        } else if (com.equals("Create New Watch List...")) {
            String title = promptWatchlistName();
            // An empty or cancelled name adds nothing. A null result from addFavoriteList shows
            // the service's last error, or a generic message when there is none.
            if (!DateUtil.isEmpty(title)) {
                if (this.config.addFavoriteList(title, -1, true) == null) {
                    String err = "Watch list has not been added";
                    if (UserConfigService.getLastError() != null) {
                        err = UserConfigService.getLastError();
                    }
                    new MessageDialog(parent, "Server Error", err).show();
                }
            }
        } else if (com.equals("Delete Watch List...")) {
            ViewBinding wla = this.config.chooseFavoriteList(parent, "Delete Watchlist", "Delete Watchlist:");
            if (wla != null) {
                MessageDialog confDlg = new MessageDialog(parent, "Delete Watchlist", "Are you sure you want to delete Watch List\n" + wla.label + " ?", true);
                confDlg.show();
                if (confDlg.confirmed) {
                    this.config.removeFavorite(wla);
                }
            }
        } else if (com.equals("View By Company Name")) {
            // The preference goes to storage, and the tree is redrawn; updateMenuStates reads the
            // same key to place the check mark.
            this.config.putStorage("watchListsBySymbol", String.valueOf(false), true);
            this.config.refreshTree();
        } else if (com.equals("View By Symbol")) {
            this.config.putStorage("watchListsBySymbol", String.valueOf(true), true);
            this.config.refreshTree();
        } else if (com.equals("Unzoom")) {
            this.chart.unzoom();
        } else if (com.equals("Reset Chart")) {
            // Confirming clears comparisons and applies the default style; drawn objects are
            // deleted only when the dialog's checkbox is ticked.
            MessageDialog yesNo = new MessageDialog(parent, "Reset Chart", "Resetting the chart will remove studies and set it to 1 year daily.\nIf you wish to retain any drawn objects, uncheck the box below", "Delete all drawn objects from this chart", true);
            yesNo.show();
            if (yesNo.confirmed) {
                if (yesNo.checked) {
                    this.chart.overlay.deleteAllItems();
                }
                this.app.getCompareDialog().clearComparisons();
                this.app.applyDefaultStyle();
            }
        } else if (com.equals("News & Research Links")) {
            try {
                // The research page is only opened with the "tdc" option, and a failure is logged
                // as CC.DOM.30.
                if (this.config.hasOption("tdc")) {
                    Utils.showUrl(this.config, "http://www.charts.example/explore/research.jsp?symbol=" + this.chart.getSymbol());
                }
            } catch (Exception ex) {
                Log.error("CC.DOM.30: ", ex);
            }
        } else if (com.equals("Detach On/Off")) {
            if (this.detachedFrame == null) {
                detachWindow();
            } else {
                attachWindow();
            }
        } else if (com.equals("Clone")) {
            this.sidePanel.openChart(null, null, true);
        } else if (com.equals("Log Scale On/Off")) {
            this.chart.setLogScale(!this.chart.isLogScale());
        } else if (com.equals("Color Bars On/Off")) {
            this.chart.setColorBars(!this.chart.colorBars);
        } else if (com.equals("Expand On/Off")) {
            this.chart.setExpanded(!this.chart.isExpanded());
        } else if (com.equals("Print Chart")) {
            // The printer plugin is loaded by class name and gets a rendered chart image, symbol,
            // duration and frequency codes, partner, host, print script and applet in one table.
            // The panel repaints afterwards.
            Hashtable params = new Hashtable();
            params.put("chart.image", this.chart.renderImage(false));
            params.put("chart.symbol", this.app.getSymbol());
            params.put("chart.duration", getDurationCode());
            params.put("chart.frequency", getFrequencyCode());
            params.put("chart.scope", this.config.partnerName);
            params.put("chart.host", this.config.host);
            params.put("print.script", this.config.getSetting("print.script"));
            params.put("applet", this.config.applet);
            PluginLoader.runPlugin("prophet.plugin.ChartPrinter", params);
            repaint();
        } else if (com.equals("Add Note...")) {
            new ChartNoteDialog(parent, this.app, false).show();
        } else if (com.equals("Save Chart...")) {
            new ChartNoteDialog(parent, this.app, true).show();
        } else if (com.equals("Mail Chart...")) {
            // The mailer gets the same image and identity entries as printing, without the period
            // codes, plus the parent frame for its dialog.
            Image img = this.chart.renderImage(false);
            Hashtable params2 = new Hashtable();
            params2.put("chart.image", img);
            params2.put("chart.symbol", this.app.getSymbol());
            params2.put("chart.scope", this.config.partnerName);
            params2.put("chart.host", this.config.host);
            params2.put("applet", this.config.applet);
            params2.put("frame", parent);
            PluginLoader.runPlugin("prophet.plugin.ChartMailer", params2);
        } else if (com.equals("Send Feedback...")) {
            Hashtable params3 = new Hashtable();
            // Each system property is read in its own try, so a property that cannot be read only
            // leaves its own field as "unknown".
            String osVersion = "unknown";
            try {
                osVersion = System.getProperty("os.name") + System.getProperty("os.version");
            } catch (Exception ex2) {
                Log.error("CP.04", ex2);
            }
            String jver = "unknown";
            try {
                jver = System.getProperty("java.version");
            } catch (Exception ex3) {
                Log.error("CP.05", ex3);
            }
            String jvend = "unknown";
            try {
                jvend = System.getProperty("java.vendor");
            } catch (Exception ex4) {
                Log.error("CP.05", ex4);
            }
            // The diagnostic text lists code and page bases, version strings, OS and Java details,
            // the auth key, the user name and the fixed servlet paths, one per line, and goes to
            // the feedback plugin with the support address.
            StringBuffer message = new StringBuffer();
            message.append("CodeURL:").append(this.app.app.codeBase).append("\n");
            message.append("PageURL:").append(this.app.app.documentBase).append("\n");
            message.append("Version: ").append("1.9.9").append(".4343f").append("\n");
            message.append("Streamer Version: ").append(StreamerInfo.getVersion()).append("\n");
            message.append("OS Version: ").append(osVersion).append("\n");
            message.append("Java Vendor: ").append(jvend).append("\n");
            message.append("Java Version: ").append(jver).append("\n");
            message.append("AuthKey: ");
            message.append(GlobalContext.authKey).append("\n");
            message.append("User Name: ").append(this.config.userName).append("\n");
            message.append("ConfigScript: ").append("/servlet/UserConfigServer?realm=JC&version=1&action=config.get").append("\n");
            message.append("QuoteScript: ").append("/servlet/QuoteDataServer?format=BINARY2&version=1").append("\n");
            params3.put("message", message.toString());
            params3.put("applet", this.config.applet);
            params3.put("mailAddress", this.config.supportEmail);
            params3.put("frame", parent);
            PluginLoader.runPlugin("prophet.plugin.Feedback", params3);
        } else if (com.equals("Standard")) {
            // The side panel is hidden, resized and shown again so the layout picks up the new
            // width, and then both windows are laid out again.
            this.sidePanel.setVisible(false);
            this.sidePanel.panelWidth = 140;
            this.sidePanel.setVisible(true);
            revalidateAll();
        } else if (com.equals("Wide")) {
            this.sidePanel.setVisible(false);
            this.sidePanel.panelWidth = 200;
            this.sidePanel.setVisible(true);
            revalidateAll();
        } else if (com.equals("Hidden")) {
            this.sidePanel.setVisible(false);
            revalidateAll();
        } else if (com.equals("Small")) {
            // The four sizes map to chart codes 0 to 3, the same values updateMenuStates compares
            // when it checks the boxes.
            this.chart.setExpandedAreaSize(0);
        } else if (com.equals("Medium")) {
            this.chart.setExpandedAreaSize(1);
        } else if (com.equals("Large")) {
            this.chart.setExpandedAreaSize(2);
        } else if (com.equals("Super")) {
            this.chart.setExpandedAreaSize(3);
        } else if (com.equals("Look Up Symbol...")) {
            showLookup();
        } else if (com.equals("Futures Wizard...")) {
            if (this.app.getFuturesWizard().isVisible()) {
                this.app.getFuturesWizard().hide();
            }
            this.app.getFuturesWizard().show();
            updateDetachedToolbar();
        } else if (com.equals("Options Wizard...")) {
            if (this.app.getOptionsWizard().isVisible()) {
                this.app.getOptionsWizard().hide();
            }
            this.app.getOptionsWizard().show();
            updateDetachedToolbar();
        } else if (com.equals("Standard Streaming")) {
            // The stored flag decides the streaming mode; refreshVisibleCharts applies it to open
            // charts.
            this.config.putStorage("fastStreaming", String.valueOf(false), true);
            this.config.refreshVisibleCharts();
        } else if (com.equals("Turbo Streaming")) {
            this.config.putStorage("fastStreaming", String.valueOf(true), true);
            this.config.refreshVisibleCharts();
        } else if (com.equals("Trade This Stock")) {
            Utils.showUrl(this.config, this.config.tradingLink + "?symbol=" + this.chart.getSymbol());
        } else if (com.equals("Place Order")) {
            Utils.showUrl(this.config, this.config.getHttpsBase() + "/trade/brokerOrderForm.jsp?symbol=" + this.chart.getSymbol());
        } else if (com.equals("Balance Details")) {
            Utils.showUrl(this.config, this.config.getHttpsBase() + "/trade/brokerBalance.jsp");
        } else if (com.equals("Order History")) {
            Utils.showUrl(this.config, this.config.getHttpsBase() + "/trade/brokerOrders.jsp");
        } else if (com.equals("Account Activity")) {
            Utils.showUrl(this.config, this.config.getHttpsBase() + "/trade/brokerActivity.jsp");
        } else if (this.menuItems.containsKey(com)) {
            // any other known item is a saved chart style
            String c = this.config.getUserStyle(com);
            if (c != null) {
                this.app.applyStyle(c, false);
            }
        }
    }

    /**
     * The scrollbar value is passed straight to the chart.
     */
    public final void adjustmentValueChanged(AdjustmentEvent e) {
        if (e.getSource() == this.chartScrollbar) {
            this.chart.scrollTo(this.chartScrollbar.getValue());
        }
    }

    /**
     * AWT 1.0-style events go to the side panel first, and only events it does not handle reach
     * the default handling.
     */
    public final boolean handleEvent(Event e) {
        if (this.sidePanel == null || !this.sidePanel.handleEvent(e)) {
            return super.handleEvent(e);
        }
        return true;
    }

    /**
     * Besides painting, it records the painting thread for requestInputSync, finishes a select-all
     * that focusGained deferred, drops the extra frequency entry on the first paint and clears any
     * stream error.
     */
    public final void paint(Graphics g) {
        super.paint(g);
        this.uiThread = Thread.currentThread();
        if (this.selectAllPending) {
            this.symbolInput.selectAll();
            this.symbolInput.repaint();
            this.selectAllPending = false;
        }
        dropCustomFrequency();
        if (this.app != null && this.app.isStreaming() && this.app.getStreamError() != null) {
            Frame f = this.detachedFrame == null ? Utils.getParentFrame(this) : this.detachedFrame;
            // The stored preference is read but its result is not used, since the error is cleared
            // without a dialog.
            this.config.getStorageBoolean("DontShowStreamError", false);
            // the streaming error dialog is switched off; the error is only cleared
            if (!true) {
                MessageDialog msg = new MessageDialog(f, "Quote Streaming Error", this.app.getStreamError() + "\nSwitched to data polling mode.", "Don't show me this message again", false);
                this.app.clearStreamError();
                msg.show();
                if (msg.checked) {
                    this.config.putStorage("DontShowStreamError", String.valueOf(true), true);
                }
            } else {
                this.app.clearStreamError();
            }
        }
    }

    /**
     * Drops the build-time "Custom (999)" entry, only once and only while it is still last: at the
     * first paint, or when the content leaves for a detached window before it.
     */
    private final void dropCustomFrequency() {
        if (this.firstPaint) {
            int last = this.frequencyChoice.getItemCount() - 1;
            if (last >= 0 && this.frequencyChoice.getItem(last).indexOf("999") >= 0) {
                try {
                    this.frequencyChoice.remove(last);
                } catch (Exception e) {
                }
            }
            this.firstPaint = false;
        }
    }

    /**
     * Off the recorded UI thread, the request only sets the flag, and syncInputIfPending finishes
     * it later.
     */
    public final void requestInputSync() {
        this.inputSyncPending = true;
        if (this.uiThread == Thread.currentThread()) {
            syncSymbolInput();
        }
    }

    public final void syncInputIfPending() {
        if (this.inputSyncPending) {
            syncSymbolInput();
        }
    }

    /**
     * Does nothing until ready is set. While no toolbar control has focus, the field is replaced
     * with the chart symbol and fully selected, and futures symbols also sync the feature panel.
     * Focus goes back to the field only when the window is active and no overlay edit is running;
     * only then is the pending flag cleared, so an inactive window leaves the sync to a later
     * call.
     */
    public final void syncSymbolInput() {
        if (!this.ready || this.symbolInput == null || this.chart == null) {
            return;
        }
        if (this.inputSyncPending && !this.controlFocused && !this.symbolInput.getText().equals(this.chart.getSymbol())) {
            this.symbolInput.setText(this.chart.getSymbol());
            if (this.symbolInput.getText().length() > 0) {
                this.symbolInput.select(0, this.symbolInput.getText().length());
            }
            if (Flags.isFuturesSymbol(this.chart.getSymbol()) && this.featurePanel != null) {
                this.featurePanel.syncSelection();
            }
        }
        if (this.inputSyncPending && this.windowActive && !this.controlFocused && !this.chart.overlay.isEditing()) {
            Window w = this.detachedFrame == null ? Utils.getParentFrame(this.app.frame) : this.detachedFrame;
            if (w == null || w.getFocusOwner() != this.symbolInput) {
                this.symbolInput.requestFocus();
            }
            this.inputSyncPending = false;
        }
    }

    /**
     * Only refreshes the ad panel while detached; errors are logged as CP.06.
     */
    public final void updateDetachedToolbar() {
        try {
            if (this.detachedFrame != null && this.adPanel != null) {
                this.adPanel.refresh();
            }
        } catch (Exception ex) {
            Log.error("CP.06: ", ex);
        }
    }

    /**
     * Fills pageNames, wizardTypes and symbolPrefixes and sets the dataReady, showTdc and
     * showWizard flags. When API.version is not "1.1", it reads the signupEq, signupFu and
     * signupOp parameters. Otherwise it reads a comma list from "wizards" or "signup". With no
     * list at all, a single Equities page is created.
     */
    private final void loadWizards() {
        String version = this.config.applet.getParameter("API.version");
        if (version == null || !version.equals("1.1")) {
            Log.notice(" Eq=" + this.config.getParameter("signupEq") + " Fu=" + this.config.getParameter("signupFu") + " Op=" + this.config.getParameter("signupOp"));
            String signupEq = this.config.applet.getParameter("signupEq");
            // Equities is on unless the parameter is exactly "no"; Futures and Options need
            // exactly "yes".
            if (signupEq == null || !signupEq.equals("no")) {
                this.pageNames.addElement("Equities");
                this.wizardTypes[0] = 0;
                this.config.dataReady = true;
            }
            String signupFu = this.config.applet.getParameter("signupFu");
            if (signupFu != null && signupFu.equals("yes")) {
                this.pageNames.addElement("Futures");
                this.wizardTypes[0] = 1;
                this.config.showTdc = true;
            }
            String signupOp = this.config.applet.getParameter("signupOp");
            if (signupOp != null && signupOp.equals("yes")) {
                this.pageNames.addElement("Options");
                this.wizardTypes[0] = 2;
                this.config.showWizard = true;
                return;
            }
            return;
        }
        String wizardList = this.config.getParameter("wizards");
        if (wizardList == null) {
            wizardList = this.config.getParameter("signup");
        }
        int wizIndex = 0;
        if (!DateUtil.isEmpty(wizardList)) {
            TokenReader tr = new TokenReader(wizardList, ',');
            while (tr.hasMoreTokens()) {
                String wizName = tr.nextToken();
                // Each name's settings come from "wizard<Name>.code" and ".title", falling back to
                // "signup<Name>" and "title<Name>". A missing title becomes "Equities" for Eq,
                // "Futures" for Fu, or the name itself.
                String params = this.config.getParameter("wizard" + wizName + ".code");
                if (params == null) {
                    params = this.config.getParameter("signup" + wizName);
                }
                String title = this.config.getParameter("wizard" + wizName + ".title");
                if (title == null) {
                    title = this.config.getParameter("title" + wizName);
                }
                if (DateUtil.isEmpty(title)) {
                    if (wizName.equals("Eq")) {
                        title = "Equities";
                    } else if (wizName.equals("Fu")) {
                        title = "Futures";
                    } else {
                        title = wizName;
                    }
                }
                if (DateUtil.isEmpty(params)) {
                    params = "";
                }
                if (!DateUtil.isEmpty(title)) {
                    // The code is split on '|' and its first field becomes this page's symbol
                    // prefix; with "X:|...", the page's symbols get "X:".
                    TokenReader tr2 = new TokenReader(params, '|');
                    try {
                        String symPrefix = tr2.nextToken();
                        if (symPrefix != null) {
                            this.symbolPrefixes[wizIndex] = symPrefix;
                        }
                    } catch (Exception e) {
                    }
                    // the second field is skipped
                    try {
                        tr2.nextToken();
                    } catch (Exception e2) {
                    }
                    if (wizName.equals("Eq")) {
                        this.pageNames.addElement(title);
                        this.wizardTypes[wizIndex++] = 0;
                        this.config.dataReady = true;
                    } else if (wizName.equals("Fu")) {
                        this.pageNames.addElement("Futures");
                        this.wizardTypes[wizIndex++] = 1;
                        this.config.showTdc = true;
                    } else if (wizName.equals("Op")) {
                        this.pageNames.addElement("Options");
                        this.wizardTypes[wizIndex++] = 2;
                        this.config.showWizard = true;
                    } else {
                        this.pageNames.addElement(title);
                        wizIndex++;
                    }
                }
            }
            // Without an Eq entry, an Equities page of type 0 is added after the listed ones, but
            // dataReady stays false.
            if (!this.config.dataReady) {
                this.pageNames.addElement("Equities");
                this.wizardTypes[wizIndex] = 0;
                return;
            }
            return;
        }
        this.pageNames.addElement("Equities");
        this.wizardTypes[0] = 0;
        this.config.dataReady = true;
    }

    /**
     * Draws a 22x24 raised button face: a filled background, an outer border, an inner highlight,
     * and shadow lines on the bottom and right edges. If the helper frame cannot create an image,
     * blankIcon stays null and nothing is drawn.
     */
    public final void createBlankIcon() {
        blankIcon = this.frameHolder.createImage(22, 24);
        if (blankIcon != null) {
            Graphics g = blankIcon.getGraphics();
            g.setColor(Colors.buttonFace);
            g.fillRect(0, 0, 22, 24);
            g.setColor(Colors.buttonBorder);
            g.drawRect(0, 0, 20, 22);
            g.setColor(Colors.buttonHighlight);
            g.drawRect(1, 1, 19, 21);
            g.setColor(Colors.buttonShadow);
            g.drawLine(1, 22, 20, 22);
            g.drawLine(20, 1, 20, 22);
            g.setColor(Colors.buttonDarkShadow);
            g.drawLine(0, 23, 21, 23);
            g.drawLine(21, 0, 21, 23);
            g.dispose();
        }
    }

    /**
     * Copies the blank face and draws marks by type: 0 none, 1 a vertical line at x 10, 2 a
     * horizontal line at y 11, and 3 both. If there is no blank face, the image is returned
     * undrawn, or null when it could not be created.
     */
    public final Image createButtonIcon(int type) {
        Image im = this.frameHolder.createImage(22, 24);
        if (im != null && blankIcon != null) {
            Graphics g = im.getGraphics();
            g.drawImage(blankIcon, 0, 0, this);
            g.setColor(Colors.buttonMark);
            if (type == 2 || type == 3) {
                g.drawLine(2, 11, 19, 11);
            }
            if (type == 1 || type == 3) {
                g.drawLine(10, 2, 10, 21);
            }
            g.dispose();
        }
        return im;
    }

    /**
     * Loads the logo once into the shared static field and waits for it using this component. A
     * failure is logged as CP.07 and returns null, and the next call tries again because the field
     * is still null.
     */
    public final synchronized Image getLogoImage() {
        if (logoImage == null) {
            try {
                logoImage = Utils.loadImage("images/logo.gif");
                Utils.waitForImages(this);
            } catch (Exception ex) {
                Log.error("CP.07", ex);
            }
        }
        return logoImage;
    }

    /**
     * Returns the dialog's text as typed; the caller ignores an empty result.
     */
    private final String promptWatchlistName() {
        Frame f = this.detachedFrame == null ? Utils.getParentFrame(this.app.frame) : this.detachedFrame;
        TextInputDialog dlg = new TextInputDialog(f, "Create New Watchlist", "Name:", 50);
        dlg.show();
        return dlg.getText();
    }

    private final String getUpperSymbol() {
        String t = this.chart.getSymbol();
        if (t != null) {
            return t.toUpperCase();
        }
        return t;
    }

    /**
     * Daily-list labels map to their codes ("W   " gives "w"). Intraday labels map to themselves
     * ("5m" gives "5m", "Custom (7m)" stays as is), and any other label gives "".
     */
    public final String labelToFrequencyCode(String label) {
        for (int I = 0; I < this.frequencyOptions.length; I++) {
            if (label.equals(this.frequencyOptions[I].label)) {
                return this.frequencyOptions[I].code;
            }
        }
        for (int I2 = 0; I2 < this.intradayOptions.length; I2++) {
            if (label.equals(String.valueOf(this.intradayOptions[I2].name))) {
                return this.intradayOptions[I2].name;
            }
        }
        return "";
    }

    public final String getFrequencyCode() {
        return labelToFrequencyCode(this.frequencyChoice.getSelectedItem());
    }

    /**
     * Joins the code of every entry in the choice with commas; the daily list gives "d,w,m,q,y",
     * plus a trailing empty code while the extra custom entry is still present. Any exception
     * prints its stack trace and returns "".
     */
    public final String getFrequencyList() {
        try {
            String buff = "";
            for (int I = 0; I < this.frequencyChoice.getItemCount(); I++) {
                String label = this.frequencyChoice.getItem(I);
                if (buff.length() > 0) {
                    buff = buff + ",";
                }
                buff = buff + labelToFrequencyCode(label);
            }
            return buff;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Unknown labels give ""; with intraday disabled, getDurationList gives
     * "ytd,1m,3m,6m,9m,1y,2y,3y,4y,5y,10y,12y,15y,20y,all,custom".
     */
    public final String periodLabelToCode(String label) {
        for (int I = 0; I < this.periodOptions.length; I++) {
            if (label.equals(this.periodOptions[I].label)) {
                return this.periodOptions[I].code;
            }
        }
        return "";
    }

    public final String getDurationCode() {
        return periodLabelToCode(this.periodChoice.getSelectedItem());
    }

    public final String getDurationList() {
        try {
            String buff = "";
            for (int I = 0; I < this.periodChoice.getItemCount(); I++) {
                String label = this.periodChoice.getItem(I);
                if (buff.length() > 0) {
                    buff = buff + ",";
                }
                buff = buff + periodLabelToCode(label);
            }
            return buff;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Shares selectedPeriodIndex's label lookup, so it is true only while "Custom..." is selected.
     */
    public final boolean isCustomPeriod() {
        return this.periodOptions[selectedPeriodIndex()].code.equals("custom");
    }

    /**
     * Selects the period with the given code and runs the period path of applyIntervalChange,
     * reloading only if reload is true. An unknown code changes nothing, and an exception from
     * select returns quietly.
     */
    public final void selectPeriodByCode(String duration, boolean reload) {
        try {
            int I = 0;
            while (true) {
                if (I >= this.periodOptions.length) {
                    break;
                } else if (duration.equals(this.periodOptions[I].code)) {
                    String selection = this.periodOptions[I].label;
                    try {
                        this.periodChoice.select(selection);
                        applyIntervalChange(this.periodChoice, reload);
                        break;
                    } catch (Exception e) {
                        return;
                    }
                } else {
                    I++;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fixed codes are tried first, and the chart gets the table index, which equals the frequency
     * code 0 to 4. Otherwise the code is matched against interval minutes or labels: "15" or "15m"
     * selects "15m" and sets 15 minutes in intraday mode. The last match wins, and
     * lastFrequencyIndex follows the new selection.
     */
    public final void selectFrequencyByCode(String code) {
        try {
            String selection = null;
            int interval = -1;
            boolean customInterval = false;
            for (int I = 0; I < this.frequencyOptions.length; I++) {
                if (code.equals(this.frequencyOptions[I].code)) {
                    selection = this.frequencyOptions[I].label;
                    interval = I;
                    customInterval = false;
                }
            }
            if (selection == null) {
                for (int I2 = 0; I2 < this.intradayOptions.length; I2++) {
                    if (code.equals(String.valueOf(this.intradayOptions[I2].value)) || code.equals(String.valueOf(this.intradayOptions[I2].name))) {
                        selection = this.intradayOptions[I2].name;
                        interval = this.intradayOptions[I2].value;
                        customInterval = true;
                    }
                }
            }
            if (selection != null) {
                this.frequencyChoice.select(selection);
                this.lastFrequencyIndex = this.frequencyChoice.getSelectedIndex();
                this.chart.setFrequency(interval, customInterval);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rewrites the last interval entry in place: 15 gives "Custom (15m)" and 0 gives "Custom...".
     * The choice is only updated when its entry at the custom position starts with "Custom", which
     * holds while the full intraday list is shown. In that case the entry is removed and added
     * again, and it is selected again if it was selected before.
     */
    public final void setCustomInterval(int minutes) {
        int ciIndex = this.intradayOptions.length - 1;
        boolean wasSelected = this.frequencyChoice.getSelectedIndex() == ciIndex;
        NamedInt nvp = this.intradayOptions[ciIndex];
        nvp.value = minutes;
        nvp.name = minutes == 0 ? "Custom..." : "Custom (" + minutes + "m)";
        if (ciIndex < this.frequencyChoice.getItemCount() && this.frequencyChoice.getItem(ciIndex).startsWith("Custom")) {
            this.frequencyChoice.remove(ciIndex);
            this.frequencyChoice.addItem(nvp.name);
            if (wasSelected) {
                this.frequencyChoice.select(ciIndex);
            }
        }
    }

    /**
     * Reads the custom entry's minutes, which stay 0 until setCustomInterval gives them a value.
     */
    public final int getCustomInterval() {
        return this.intradayOptions[this.intradayOptions.length - 1].value;
    }

    /**
     * Returns the minutes of the selected intraday label, or 0 for any other label, such as the
     * daily-list ones.
     */
    public final int getIntervalMinutes() {
        String selection = this.frequencyChoice.getSelectedItem();
        for (int I = 0; I < this.intradayOptions.length; I++) {
            if (selection.equals(this.intradayOptions[I].name)) {
                return this.intradayOptions[I].value;
            }
        }
        return 0;
    }

    public final String getPriceStyleLabel() {
        return this.priceStyleChoice.getSelectedItem();
    }

    /**
     * Selects a style by its label; with reload the chart gets the new style code, but no data is
     * reloaded, because applyIntervalChange only acts on price style for this source.
     */
    public final void selectPriceStyle(String selection, boolean reload) {
        try {
            this.priceStyleChoice.select(selection);
            if (reload) {
                applyIntervalChange(this.priceStyleChoice, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Finds the style code whose stored position is the selected one: position 4 gives 5. Slots
     * left at 0 by disabled styles come after slot 1 in the search, so position 0 still returns 1.
     */
    public final int getPriceStyleIndex() {
        int selectedIndex = this.priceStyleChoice.getSelectedIndex();
        for (int I = 1; I < this.priceStyleIndexes.length; I++) {
            if (this.priceStyleIndexes[I] == selectedIndex) {
                return I;
            }
        }
        return -1;
    }

    /**
     * Sets the chart's code, then selects its stored position; with reload the code is read back
     * from the choice and set again.
     */
    public final void selectPriceStyleIndex(int selectedStyle, boolean reload) {
        try {
            this.chart.setPriceStyle(selectedStyle);
            this.priceStyleChoice.select(this.priceStyleIndexes[selectedStyle]);
            if (reload) {
                applyIntervalChange(this.priceStyleChoice, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the bounds are copied from the source panel.
     */
    public final void copySettingsFrom(ChartPanel3 src) {
        Log.trace("chartpanel.getSettingsfrom");
        if (src != null) {
            setBounds(src.getBounds());
        } else {
            Log.trace("chartpanel null");
        }
    }

    public final void refreshSidebar() {
        this.sidePanel.refresh();
    }

    public final void windowOpened(WindowEvent e) {
    }

    public final void windowClosing(WindowEvent e) {
    }

    public final void windowClosed(WindowEvent e) {
    }

    public final void windowIconified(WindowEvent e) {
    }

    public final void windowDeiconified(WindowEvent e) {
    }

    /**
     * Activations less than 1000 ms after the previous one update the timestamp but do not request
     * another input sync.
     */
    public final void windowActivated(WindowEvent e) {
        this.windowActive = true;
        Date now = new Date();
        if (this.lastActivated == null || now.getTime() - this.lastActivated.getTime() > 1000) {
            requestInputSync();
        }
        this.lastActivated = now;
    }

    public final void windowDeactivated(WindowEvent e) {
        this.windowActive = false;
    }

    /**
     * Select-all runs now and again at the next paint, through selectAllPending. Focus on a choice
     * or on the lookup button sets controlFocused, which stops syncSymbolInput from rewriting the
     * field or taking focus back.
     */
    public final void focusGained(FocusEvent e) {
        Object source = e.getSource();
        if (source == this.symbolInput) {
            this.selectAllPending = true;
            repaint();
            this.symbolInput.selectAll();
            this.symbolInput.repaint();
        }
        if (source == this.priceStyleChoice || source == this.periodChoice || source == this.frequencyChoice || source == this.frequencyChoice || source == this.lookupButton) {
            this.controlFocused = true;
        }
    }

    /**
     * Losing focus from the text field or any listed control clears controlFocused, which lets the
     * symbol field be synced again.
     */
    public final void focusLost(FocusEvent e) {
        Object source = e.getSource();
        if (source == this.symbolInput || source == this.priceStyleChoice || source == this.periodChoice || source == this.frequencyChoice || source == this.frequencyChoice || source == this.lookupButton) {
            this.controlFocused = false;
        }
    }
}
