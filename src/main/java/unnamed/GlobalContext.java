/*
 * Holds the shared state of one charting applet: host and parameter values, feature flags, the
 * study registry, the watch-list tree, favorites, user styles, per-key trade-record caches and
 * saved study sets. The constructor reads applet parameters into flags and BaseContext settings
 * and appends itself to the static instances vector, from which getInstance returns the first
 * entry. The feature flags must be set before loadStudies runs, because that call passes them to
 * StudyInfo.init and buildTree uses them to shape the tree. Favorites and styles change in the
 * tree and in local tables, and the same changes go to the server through UserConfigService.
 * Charts register as ChartController entries in charts, and the refresh and lookup methods walk
 * that vector.
 */
package unnamed;

import java.applet.Applet;
import java.awt.Frame;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import prophet.chart.JavaChart;

public class GlobalContext extends BaseContext implements Fonts {
    // Core charting state and configuration.
    // Shared across the chart app instance.
    public static final String [] indexSymbols = {
        "$INDU", "$COMP", "$TRAN", "$UTIL", "$XAU", "$XMI", "$COMPQ", "$NDX", "$OEX", "$SPX"
    };
    /**
     * Display names that line up with indexSymbols by position; buildTree reads both arrays with
     * the same index up to indexSymbols.length, so this array must be at least as long.
     */
    public static final String [] indexNames = {
        "DJ 30",
        "DJ Comp",
        "DJ Trans",
        "DJ Util",
        "Gold/Silver",
        "Major Mkt",
        "NASDAQ",
        "NDX 100",
        "S&P 100",
        "S&P 500"
    };

    /**
     * A style saved under this name stays in userStyles but gets no My Styles node and is left out
     * of getUserStyleNames.
     */
    public static String defaultStyleName = "(default)";
    /**
     * Each constructor appends its instance here; getInstance returns element 0, or null when no
     * instance has been built.
     */
    public static final Vector instances = new Vector();

    /**
     * Static and shared by all instances: each constructor overwrites it with the applet's host
     * and falls back to the fixed name when that call throws; getHostUrl builds on it.
     */
    public static String mainHost = "www.charts.example";
    /**
     * Generated once by the first constructor that finds it null; later instances reuse the same
     * id.
     */
    public static String sessionId = null;

    /**
     * Filled only when JavaChart reports that it runs as an application, and left null otherwise.
     */
    public static String authKey = null;
    public String supportEmail = "feedback@charts.example";

    public static final GlobalContext getInstance() {
        if (instances.size() > 0) {
            return (GlobalContext)instances.elementAt(0);
        }
        return null;
    }

    public ChartController2 adapter = null;
    public Applet applet = null;
    public String partnerName = null;
    public String host = null;
    public URL codeBase = null;
    public URL documentBase = null;
    public String clientIp = null;
    public String quoteServer = null;
    public String screenName = null;
    public String chartUrl = null;
    public String locale = null;
    public String userName = null;
    public String scope = null;
    /**
     * Holds ChartController objects; refreshCharts, refreshVisibleCharts and findChartByFrame cast
     * each element to that type.
     */
    public Vector charts = new Vector();
    /**
     * Formula sources in the order loadStudies adds them: builtin, spread, then user;
     * getFirstStudy depends on the builtin source being first.
     */
    public Vector studies = new Vector();
    public WatchList treeModel = new WatchList();
    /**
     * The three exchange top-list nodes exist from construction so parseSymbols can fill them;
     * buildTree adds them to the tree only when toplist.yes is set.
     */
    public ChartNode nyseList = new ChartNode("NYSE", null, true);
    public ChartNode nasdaqList = new ChartNode("NASDAQ", null, true);
    public ChartNode amexList = new ChartNode("AMEX", null, true);
    /**
     * PaneEntry objects reached by position through getStudySet and removeStudySet.
     */
    private Vector studySets = new Vector();
    /**
     * Maps a key to the DataCache that getTradeRecords creates on first request.
     */
    private Hashtable tradeRecordCache = new Hashtable();
    private long lastUpdate = 0;
    /**
     * ViewBinding entries that addFavoriteList keeps in ascending label order.
     */
    public Vector favorites = new Vector();
    public Hashtable symbolMap = new Hashtable();
    public Vector cloneWindows = new Vector();
    /**
     * Maps a style name to its style string; apart from the default name, every key has a matching
     * child under My Styles.
     */
    private Hashtable userStyles = new Hashtable();
    /**
     * Symbol and display-name pairs for the index list, filled by buildTree from the built-in
     * arrays or from the stockwizard.indexlist parameter.
     */
    public Vector indexItems = new Vector();
    public boolean dataReady = false;

    public boolean showTdc = false;
    public boolean showWizard = false;
    public boolean intradayEnabled = false;
    public boolean streamingEnabled = false;
    public boolean bidAskDataEnabled = false;
    public boolean allStudiesEnabled = false;
    public boolean spreadFormulasEnabled = false;
    public boolean flipChartsEnabled = false;
    public boolean allowSymbolReuse = false;
    public boolean adsEnabled = false;
    public boolean showTradesEnabled = false;
    public boolean tradingEnabled = false;
    public String tradingLink = null;
    public boolean saveChartEnabled = false;
    public int chartWidth = 468;
    public int chartHeight = 450;
    public boolean watchListLinksEnabled = true;
    public int maxIntradayDuration = 0;
    public int refreshInterval = 30000;
    public boolean relegenceEnabled = false;
    public boolean recognia = false;
    public boolean otacatsEnabled = false;
    public boolean investToolsEnabled = false;
    public boolean heikinAshiEnabled = false;
    public boolean drawingToolsEnabled = false;
    public boolean fibDrawingsEnabled = false;
    public boolean remainDetachedYes = false;
    public boolean patternsEnabled = false;
    public boolean shortTermPatterns = false;
    public boolean longTermPatterns = false;
    public boolean styleEnabled = false;
    public boolean fastStreamingDisabled = false;
    /**
     * Set to 1 when the detachlet.mode parameter equals "close"; otherwise it stays 0.
     */
    public int detachletMode = 0;
    public boolean detachletHidden = false;
    public boolean onlyOneWatchList = false;
    public boolean treeInitialized = false;
    public int watchListIndex = 0;
    public String lastStyleName = null;

    /**
     * The heading nodes that buildTree sets; myStylesList is set only when profile.yes and
     * styleEnabled both hold, and miscList only when investToolsEnabled holds.
     */
    public ChartNode myStudiesList;
    public ChartNode myStylesList;
    public ChartNode technicalList;
    public ChartNode miscList;
    public ChartNode indexList;

    public long startTime = 0;
    public int loadedSymbolCount = 0;
    public int totalSymbolCount = 0;

    // Hydrates shared charting context and bootstrap flags from the applet host.
    public GlobalContext(ChartController2 controller, JavaChart host) {
        super("global");
        // The auth key is fetched only in application mode.
        if (JavaChart.isApplication()) {
            GlobalContext.authKey = JavaChart.getAuthKey();
        }

        // The controller and applet go both into fields and into BaseContext values under
        // "adapter" and "applet", so code that reads settings by name can reach them.
        this.adapter = controller;
        this.applet = host;
        this.startTime = System.currentTimeMillis();
        setValue("adapter", controller);
        setValue("applet", host);

        // If the applet cannot report its host, the fixed default host is used. Because mainHost
        // is static, the last constructed instance decides its value.
        try {
            mainHost = host.getHost();
            Log.debug("Main host " +mainHost);
        } catch (Exception e) {
            Log.error("GC.mh", e);
            mainHost = "www.charts.example";
        }
        // Registration comes before any parameter is read, so the instance is already visible
        // through getInstance if a later step in this constructor throws.
        instances.addElement(this);

        Log.info("GlobalContext.init " +host.size().width +" " +host.size().height);

        if (sessionId == null) {
            sessionId = String.valueOf(DateUtil.generateId());
        }

        documentBase = host.getDocumentBase();
        codeBase = host.getCodeBase();

        if (Log.debugEnabled) Log.debug("Document=<" +documentBase +"> Code=<" +codeBase +">");

        // The host defaults to the document base host; a non-null "host" parameter replaces it,
        // and the result is lower-cased and trimmed either way.
        this.host = host.getDocumentBase().getHost();

        if (getParameter("host") != null) this.host = getParameter("host");
        this.host = this.host.toLowerCase().trim();

        // A blank USERNAME becomes null, and any exception while reading it also leaves null.
        userName = null;
        try {
            userName = getParameterOr("USERNAME", null);
            if (DateUtil.isBlank(userName)) userName = null;
        } catch (Exception e) {}

        scope = getParameterOr("scope", "default");
        locale = getParameterOr("locale", "default");
        // Each *.hide parameter is stored inverted as a positive option: tdc.hide=true stores tdc
        // false, and a missing parameter stores true. buildTree and addProfileSymbol later test
        // profile.yes and toplist.yes through hasOption.
        setBoolean("tdc", !getBooleanParameter("tdc.hide", false));
        // Unlike the options around it, recognia goes straight into a field rather than into
        // settings.
        recognia = getBooleanParameter("recognia", false);
        setBoolean("wizard.yes", !getBooleanParameter("wizard.hide", false));
        setBoolean("toplist.yes", !getBooleanParameter("toplist.hide", false));
        setBoolean("profile.yes", !getBooleanParameter("profile.hide", false));
        setBoolean("volume.yes", !getBooleanParameter("volume.hide", false));
        setBoolean("search.yes", !getBooleanParameter("search.hide", false));
        setBoolean("liveonly", getBooleanParameter("liveonly", false));
        // Missing or unparsable margin parameters fall back to 0 for the top margin and 5 for the
        // right margin.
        setInt("margin.top", getIntParameter("margin.top", 0));
        setInt("margin.right", getIntParameter("margin.right", 5));
        setValue("agreement.script", "http://www.charts.example/forms/termsofuse.jsp");
        // These script URLs depend on getHostUrl, so they must be built after mainHost is set
        // above.
        setValue("print.script", getHostUrl() +"/applets/javachart/PrintDoc.jsp?id=");
        setValue("note.script", getHostUrl() +"/applets/javachart/PrintDoc.jsp?id=");
        setInt("ad.zone", getIntParameter("ad.zone", 40));

        if (getParameterOr("detachlet.mode", "").equals("close")) detachletMode = 1;
        detachletHidden = getBooleanParameter("detachlet.hide", false);
        treeInitialized = false;
        if (Log.debugEnabled) {
            Log.debug("    User=<" +userName +">");
            Log.debug("    Host=<" +this.host +">");
            Log.debug("    authScript=   </servlet/UserConfigServer?realm=JC&version=1&action=config.get&content=user.privileges>");
            Log.debug("    configScript= </servlet/UserConfigServer?realm=JC&version=1&action=config.get>");
            Log.debug("    quoteScript=  </servlet/QuoteDataServer?format=BINARY2&version=1>");
            Log.debug("    newsPage=     <http://www.charts.example/explore/research.jsp?symbol=>");
            Log.debug("    printPage=    <" +getSetting("print.script") +">");
        }
    }

    public final Applet getApplet() {
        return applet;
    }

    /**
     * Returns the builtin formula source once loadStudies has run, and null before that.
     */
    public final BuiltinFormulaSource getFirstStudy() {
        if (studies.size() == 0) return null;

        return (BuiltinFormulaSource)studies.elementAt(0);
    }

    public final void loadStudies() {
        // The registry is cleared and refilled in the order builtin, spread, then user (user only
        // when relegenceEnabled). buildTree runs last because it resolves studies through CommandKind.findByName.
        StudyInfo.init(allStudiesEnabled, relegenceEnabled, investToolsEnabled);
        // Clearing the registry first means a second call to loadStudies does not register the
        // same commands twice.
        CommandKind.registry.removeAllElements();
        BuiltinFormulaSource s0 = new BuiltinFormulaSource();
        CommandKind.registerAll(s0);
        studies.addElement(s0);

        SpreadFormulaSource s1 = new SpreadFormulaSource();
        CommandKind.registerAll(s1);
        studies.addElement(s1);
        if (relegenceEnabled) {
            UserFormulaSource s2 = new UserFormulaSource();
            CommandKind.registerAll(s2);
            studies.addElement(s2);
        }

        Log.log("StudyInfo.studyList " +CommandKind.registry.size(), 1);
        buildTree();
    }

    private final void buildTree() {
        // Suspending the model keeps listeners from seeing the tree half-built; the finally block
        // resumes it even when the build throws.
        treeModel.setSuspended(true);

        try {
            Log.log("treeModelInitialized=" +treeInitialized +" " +allStudiesEnabled, 1);
            treeModel.clear();

            // The My Studies heading, and My Styles when styleEnabled is set, appear only when the
            // profile option is on.
            if (hasOption("profile.yes")) {
                myStudiesList = new ChartNode("My Studies", null);
                myStudiesList.heading = true;
                treeModel.add(myStudiesList);

                if (styleEnabled) {
                    myStylesList = new ChartNode("My Styles", null, true);
                    myStylesList.heading = true;
                    treeModel.add(myStylesList);
                }
            }

            // The misc heading goes in before Technical Studies so that grouped misc studies can
            // be routed into it below.
            if (investToolsEnabled) {
                miscList = new ChartNode(StudyInfo.miscGroup, null);
                miscList.heading = true;
                treeModel.add(miscList);
            }

            technicalList = new ChartNode("Technical Studies", null);
            technicalList.heading = true;
            treeModel.add(technicalList);

            ChartNode currentNode;
            // With allStudiesEnabled, the first pass builds one flat All Studies folder and the
            // second pass builds the grouped folders; without it, every study goes straight under
            // Technical Studies or misc.
            if (allStudiesEnabled) {
                currentNode = new ChartNode("All Studies", null);
                treeModel.addChild(currentNode, technicalList);

                // Element 0 of StudyInfo.studyList is skipped in every pass. A study is added only
                // when its name resolves through CommandKind.findByName, and a name whose label
                // already appears among the folder's children is not added again.
                for (int i = 1; i < StudyInfo.studyList.size(); i++) {
                    StudyInfo info = (StudyInfo)StudyInfo.studyList.elementAt(i);

                    if (info.name == null) continue;
                    CommandKind formula = CommandKind.findByName(info.name);
                    if (formula == null) continue;

                    boolean found = false;
                    for (ChartNode child = currentNode.firstChild; child != null; child = child.nextSibling) {
                        if ((child.label != null) && child.label.equals(info.name)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) addProfileItem(currentNode, info.name, formula.title, false);
                }

                for (int i = 1; i < StudyInfo.studyList.size(); i++) {
                    StudyInfo info = (StudyInfo)StudyInfo.studyList.elementAt(i);

                    // A grouped entry starts a new folder that the following entries fill until
                    // the next grouped entry. For example, [x, G(grouped), A, B, misc(grouped), C]
                    // puts A and B under G and C under misc. The grouped entry is then added
                    // itself if its name resolves to a formula.
                    if (info.grouped) {
                        // info.name is dereferenced here before the null check below, so a grouped
                        // entry must have a name.
                        if (info.name.equals(StudyInfo.miscGroup) && (miscList != null)) {
                            currentNode = miscList;
                        } else {
                            currentNode = new ChartNode(info.name, null);
                            treeModel.addChild(currentNode, technicalList);
                        }
                    }

                    if (info.name == null) continue;
                    CommandKind f = CommandKind.findByName(info.name);

                    if (f == null) continue;
                    addProfileItem(currentNode, info.name, f.title, false);
                }
            } else {

                currentNode = technicalList;
                for (int i = 1; i < StudyInfo.studyList.size(); i++) {
                    StudyInfo info = (StudyInfo)StudyInfo.studyList.elementAt(i);

                    // In flat mode a grouped entry other than misc only resets the target back to
                    // Technical Studies.
                    if (info.grouped) {
                        if (info.name.equals(StudyInfo.miscGroup) && (miscList != null)) {
                            currentNode = miscList;
                        } else {
                            currentNode = technicalList;
                        }
                    }

                    if (info.name == null) continue;
                    CommandKind formula = CommandKind.findByName(info.name);
                    if (formula == null) continue;
                    addProfileItem(currentNode, info.name, formula.title, false);
                }

            }

            // Tree order is: uplist sections, indices, downlist sections, then the NYSE, NASDAQ
            // and AMEX top lists.
            addTreeSection("uplist");
            if (!getBooleanParameter("indexlist.hide", false)) {
                String title = "Indices";
                String value = getParameter("stockwizard.indextitle");
                if (!DateUtil.isBlank(value)) title = value;

                value = getParameter("stockwizard.indexlist");
                // A null value gives the ten built-in indices, "none" in any case gives no index
                // node, a blank value gives an empty node, and any other value is read as
                // symbol|description|ignored triples. For example, "$A|Alpha|x|$B|Beta|y" yields
                // two items.
                if ((value == null) || !value.equalsIgnoreCase("none")) {
                    indexList = new ChartNode(title, null, true);
                    treeModel.add(indexList);

                    if (value == null) {
                        for (int i = 0; i < indexSymbols.length; i++) {
                            indexItems.addElement(new NameValuePair(indexSymbols[i], indexNames[i]));
                            addProfileItem(indexList, indexSymbols[i], indexNames[i], true);
                        }
                    } else if (!DateUtil.isBlank(value)) {
                        // A parse error is logged, and the items added before it are kept.
                        try {
                            for (TokenReader tr = new TokenReader(value, '|'); tr.hasMoreTokens();) {
                                String symbol = tr.nextToken();
                                String desc = tr.nextToken();
                                // third field of each entry is skipped
                                tr.nextToken();
                                indexItems.addElement(new NameValuePair(symbol, desc));
                                addProfileItem(indexList, symbol, desc, true);
                            }
                        } catch (Exception e) {
                            Log.error("GC.01: " +value, e);
                        }
                    }

                    // Entries stockwizard.indexlist.1 through .9 each hold "folder title|symbol
                    // triples". addSymbol finds or creates that subfolder under the index node.
                    // Each entry must contain '|', because otherwise substring is called with -1
                    // and throws.
                    for (int i = 1; i <= 9; i++) {
                        String entry = getParameter("stockwizard.indexlist." +i);
                        if (entry == null) continue;
                        int index = entry.indexOf("|");
                        addSymbol(entry.substring(0, index), entry.substring(index +1), indexList, true);
                    }

                }
            }

            addTreeSection("downlist");

            // The three lists are gated separately, and each adds a node that was created at
            // construction and may already hold symbols.
            if (hasOption("toplist.yes")) {
                treeModel.add(nyseList);
            }

            if (hasOption("toplist.yes")) {
                treeModel.add(nasdaqList);
            }

            if (hasOption("toplist.yes")) {
                treeModel.add(amexList);
            }

        } finally {
            // The tree counts as initialized even when the build threw part way through.
            treeInitialized = true;
            treeModel.setSuspended(false);
        }

    }

    /**
     * Static, so it uses whichever mainHost the last constructor set; the result always ends with
     * "/".
     */
    public static final String getHostUrl() {
        return "http://" +mainHost +"/";
    }

    /**
     * Uses this instance's documentBase, which is null until the constructor sets it.
     */
    public final String getHttpsBase() {
        return "https://" +documentBase.getHost() +"/";
    }

    public final String getParameter(String name) {
        return getParameterOr(name, null);
    }

    /**
     * A parameter the applet does not supply comes back null and is replaced by defaultValue,
     * which may itself be null.
     */
    public final String getParameterOr(String name, String defaultValue) {
        String str = applet.getParameter(name);
        if (str == null) str = defaultValue;
        return str;
    }

    public final boolean getBooleanParameter(String name, boolean defaultValue) {
        return DateUtil.parseBoolean(applet.getParameter(name), defaultValue);
    }

    public final int getIntParameter(String name, int defaultValue) {
        return DateUtil.parseInt(applet.getParameter(name), defaultValue);
    }

    /**
     * Titles that start with an exchange prefix go into that exchange's folder. The substring
     * keeps the space after the prefix, so "NYSE Tech" and "NASDAQ Tech" both become " Tech". Any
     * other title is looked up as an existing tree node by name.
     */
    public final void parseSymbols(String title, String list) {
        if (Log.debugEnabled) Log.debug("parseSymbols:->" +title +" :->" +list);
        if (DateUtil.isBlank(list)) return;
        Object obj = null;
        Object other = null;

        if (title.startsWith("NASDAQ ")) {
            addSymbol(title.substring(6), list, nasdaqList, false);
        } else if (title.startsWith("NYSE ")) {
            addSymbol(title.substring(4), list, nyseList, false);
        } else if (title.startsWith("AMEX ")) {
            addSymbol(title.substring(4), list, amexList, false);
        } else {
            ChartNode chartNode = treeModel.findByName(title);
            addSymbolsFromList(list, chartNode, false);
        }
    }

    /**
     * A null parent is ignored. An existing child with the same title is reused, so repeated calls
     * with one title add to one folder.
     */
    public final void addSymbol(String title, String list, ChartNode chartNode, boolean withData) {
        if (chartNode == null) return;

        try {
            ChartNode node = treeModel.findByName(title, chartNode);
            if (node == null) {
                node = new ChartNode(title, null);
                treeModel.addChild(node, chartNode);
            }

            addSymbolsFromList(list, node, withData);
        } catch (Exception e) {
            Log.error("GC.02: title=" +title +" list=" +list, e);
        }
    }

    /**
     * Runs under this instance's lock, so concurrent loads do not interleave their nodes. The list
     * is name|desc pairs, or name|desc|data triples when withData is set. For example, "IBM|-|*"
     * adds a node whose description is IBM and which carries no data.
     */
    public final void addSymbolsFromList(String list, ChartNode chartNode, boolean withData) {
        synchronized (this) {
            try {
                TokenReader tokenReader = new TokenReader(list, '|');

                while (tokenReader.hasMoreTokens()) {
                    try {
                        String name = tokenReader.nextToken();
                        String desc = tokenReader.nextToken();
                        String data = null;
                        if (withData) data = tokenReader.nextToken();
                        // Entries with a blank name or description are skipped, and "-" as a
                        // description means the symbol itself is used.
                        if (!DateUtil.isBlank(name) && !DateUtil.isBlank(desc)) {
                            if (desc.equals("-")) desc = name;

                            // Symbols starting with TEST in any case are not shown.
                            if ((name == null) || name.toUpperCase().startsWith("TEST")) continue;

                            ChartNode node = new ChartNode(desc, name);
                            if ((data != null) && !data.equals("*")) node.data = data;
                            node.symbolItem = true;
                            treeModel.addChild(node, chartNode);
                        }
                    } catch (Exception e) {
                        // A failure on one entry is logged and the loop goes on with the next
                        // tokens.
                        Log.error("GC.03: " +chartNode.name +" " +list, e);
                    }
                }
            } catch (Exception e) {
                Log.error("GC.04: " +chartNode.name +" " +list +" " +userName, e);
            }
        }
    }

    /**
     * Favorites nodes are watch list folders; addProfileItem makes their items taggable when
     * allowSymbolReuse is set.
     */
    public final ViewBinding addFavoriteList(String title, int listId, boolean createOnServer) {
        // The folder node is named by the list id as a string, and the watch-list folder flag
        // makes its items taggable in addProfileItem.
        ChartNode chartNode = new ChartNode(title, String.valueOf(listId), true);
        chartNode.watchListFolder = true;
        ViewBinding viewBinding = new ViewBinding();
        viewBinding.label = title;
        viewBinding.id = listId;
        viewBinding.node = chartNode;
        int i = 0;

        // With createOnServer false, the list is added only locally. A list the server refuses is
        // not kept.
        if (createOnServer && !UserConfigService.createWatchlist(this, viewBinding)) return null;

        // keep favorites sorted by label
        if (favorites.size() != 0) {
            // A linear scan finds the first label greater than the new one, so equal labels go
            // after existing ones. For example, with labels [A, C], label B gets index 1.
            for (; i < favorites.size(); i++) {
                if (viewBinding.label.compareTo(((ViewBinding)favorites.elementAt(i)).label) < 0) break;
            }
        }

        favorites.insertElementAt(viewBinding, i);
        // The tree gets a sorted insert, and the model is then notified so views redraw.
        treeModel.insertSorted(chartNode, true);
        treeModel.notifyChanged(true);
        return viewBinding;
    }

    /**
     * The node and binding are removed locally before the server call, whose result is not
     * checked.
     */
    public final void removeFavorite(ViewBinding view) {
        treeModel.remove(view.node);
        favorites.removeElement(view);
        UserConfigService.deleteWatchlist(this, view.id);
    }

    /**
     * Returns false when no list was chosen, the name is blank, or the server refused the item. A
     * symbol already in the chosen list counts as success and makes no server call. The list
     * dialog can appear before the blank-name check.
     */
    public final boolean addFavorite(Frame frame, String name, String desc) {
        ViewBinding selected = chooseFavoriteList(frame, "Add Favorite", "Add Symbol " +name +" Into:");
        if ((selected == null) || DateUtil.isBlank(name)) return false;

        ChartNode view = findSubList(selected.node, name);
        if (view != null) return true;

        if (UserConfigService.updateWatchlistItem(this, selected.id, name, true)) {
            // For a prefixed symbol, a description such as "X-Foo" for symbol X is shortened to
            // "Foo".
            if ((desc.startsWith(name +"-")) && Flags.isPrefixedSymbol(name)) {
                desc = desc.substring(name.length() +1);
            }

            addProfileItem(selected.node, name, desc, true);
        } else {
            String reason = "Symbol has not been added to the watch list";
            if (UserConfigService.getLastError() != null) {
                reason = UserConfigService.getLastError();
            }
            MessageDialog message = new MessageDialog(frame, "Server Error", reason);
            message.show();

            return false;
        }

        return true;
    }

    /**
     * Removes locally first and then tells the server, without checking the server's result.
     */
    public final void deleteFavorite(Frame frame, String name) {
        ViewBinding selected = chooseFavoriteList(frame, "Delete Favorite", "Delete Symbol " +name +" From:");
        if ((selected == null) || DateUtil.isBlank(name)) return;
        removeFromTree(selected.node, name);
        UserConfigService.updateWatchlistItem(this, selected.id, name, false);
    }

    /**
     * No favorites gives null with no dialog, and exactly one is returned without asking. With
     * more, the dialog's selection is returned only if the user confirmed.
     */
    public final ViewBinding chooseFavoriteList(Frame frame, String title, String prompt) {
        if (favorites.size() <= 0) return null;
        ViewBinding viewBinding = null;
        if (favorites.size() == 1) viewBinding = (ViewBinding)favorites.elementAt(0);

        if (viewBinding == null) {
            WatchListDialog watchListDialog = new WatchListDialog(this, frame, title, prompt);
            watchListDialog.show();
            if (watchListDialog.confirmed) viewBinding = watchListDialog.getSelectedWatchList();
        }

        return viewBinding;
    }

    public final boolean saveUserStyle(String styleName, String style) {
        if (!styleEnabled) return false;
        // Local state changes only after the server save succeeds. An existing name is removed
        // and dropped first, so it maps only to the new style.
        if (!UserConfigService.savePreferencesOrStyle(this, styleName, style)) return false;

        if (userStyles.containsKey(styleName)) {
            treeModel.removeChild(styleName, "My Styles");
            userStyles.remove(styleName);
        }

        // addProfileSymbol does nothing unless the profile option is on, so a saved style may be
        // in userStyles without a tree node. The node's name holds the style string and its label
        // holds the style name.
        addProfileSymbol("My Styles", style, styleName);
        userStyles.put(styleName, style);
        return true;
    }

    /**
     * Makes no server call and leaves an existing style of the same name unchanged.
     */
    public final void addUserStyleIfAbsent(String styleName, String style) {
        if (!styleEnabled) return;

        if (!userStyles.containsKey(styleName)) {
            if (!styleName.equals(defaultStyleName)) addProfileSymbol("My Styles", style, styleName);
            userStyles.put(styleName, style);
        }
    }

    /**
     * Unknown names are ignored; for a known name the tree node, table entry and server copy are
     * removed, and then every chart is refreshed.
     */
    public final void deleteUserStyle(String styleName) {
        if (!styleEnabled) return;

        if (userStyles.containsKey(styleName)) {
            treeModel.removeChild(styleName, "My Styles");
            userStyles.remove(styleName);
            UserConfigService.removeChartStyle(this, styleName);
            refreshCharts();
        }
    }

    public final String getUserStyle(String styleName) {
        return (String)userStyles.get(styleName);
    }

    /**
     * Returns a new sorted vector, so callers may change it without affecting userStyles.
     */
    public final Vector getUserStyleNames() {
        Vector vector = new Vector();

        for (Enumeration e = userStyles.keys(); e.hasMoreElements();) {
            String key = (String)e.nextElement();

            if (key.equals(defaultStyleName)) continue;
            vector.addElement(key);
        }

        Utils.sortStrings(vector);
        return vector;
    }

    /**
     * Does nothing for a null symbol or when profile items are hidden. The title defaults to the
     * symbol, and the parent list is found by its name.
     */
    public final void addProfileSymbol(String listName, String symbol, String title) {
        if (symbol == null) return;
        if (!hasOption("profile.yes")) return;
        if (title == null) title = symbol;
        ChartNode chartNode = null;

        try {
            chartNode = treeModel.findByName(listName);
            addProfileItem(chartNode, symbol, title, false);
        } catch (Exception e) {
            Log.error("SW.01: " +chartNode +" " +listName +" " +symbol +" " +userName, e);
        }
    }

    /**
     * Errors, such as a null parent, are logged and the item is dropped.
     */
    public final void addProfileItem(ChartNode parent, String name, String title, boolean symbolItem) {

        try {
            ChartNode node = new ChartNode(title, name);
            node.symbolItem = symbolItem;
            // Items are taggable only under a watch list folder, such as a favorites list, and only
            // when allowSymbolReuse is set.
            node.taggable = allowSymbolReuse && parent.watchListFolder;
            node.tagged = false;
            treeModel.insertChildSorted(node, parent);
        } catch (Exception e) {
            Log.error("SW.02: " +parent.name +" " +name, e);
        }
    }

    /**
     * Returns null both when the symbol is absent and when the lookup throws.
     */
    public final ChartNode findSubList(ChartNode list, String name) {
        ChartNode node = null;

        try {
            node = treeModel.findBySymbol(name, list);
        } catch (Exception e) {}
        return node;
    }

    public final void removeFromTree(ChartNode list, String symbol) {
        treeModel.removeByLabel(list, symbol);
    }

    /**
     * Reads stockwizard.<section>1 through 9, with no dot before the digit. For example,
     * "Tech|IBM|-|*" in stockwizard.uplist1 adds a top-level Tech folder holding IBM. Each entry
     * must contain '|'.
     */
    public final void addTreeSection(String section) {
        for (int i = 1; i <= 9; i++) {
            String entry = getParameter("stockwizard." +section +i);
            if (entry == null) continue;
            int index = entry.indexOf("|");
            String title = entry.substring(0, index);
            String symbols = entry.substring(index +1);
            ChartNode currentNode = new ChartNode(title, null, true);
            treeModel.add(currentNode);
            addSymbolsFromList(symbols, currentNode, true);
        }
    }

    /**
     * Creates the cache on first use, and returns the cache's own entries vector rather than a
     * copy.
     */
    public final Vector getTradeRecords(String key) {
        DataCache cache = (DataCache)tradeRecordCache.get(key);

        if (cache == null) {
            cache = new DataCache(this);
            tradeRecordCache.put(key, cache);
        }

        return cache.entries;
    }

    /**
     * The getTradeRecords call guarantees the cache exists before it is invalidated.
     */
    public final void recordTime(String key, long time) {
        getTradeRecords(key);
        ((DataCache)tradeRecordCache.get(key)).invalidate(time);
    }

    public final void refreshCharts() {
        for (int i = 0; i < charts.size(); i++) {
            ChartController controller = (ChartController)charts.elementAt(i);
            controller.frame.revalidateAll();
            controller.chart.refresh();
        }
    }

    /**
     * Only controllers that report streaming are reset; the others are left alone.
     */
    public final void refreshVisibleCharts() {
        for (int i = 0; i < charts.size(); i++) {
            ChartController controller = (ChartController)charts.elementAt(i);
            if (controller.isStreaming()) controller.resetStreaming();
        }
    }

    /**
     * A chart's window is its detached frame when it has one, and otherwise the frame that
     * encloses its panel. The comparison is by identity, and the first match wins.
     */
    public final ChartController findChartByFrame(Frame frame) {
        for (int i = 0; i < charts.size(); i++) {
            ChartController controller = (ChartController)charts.elementAt(i);

            if (frame == (controller.frame.detachedFrame == null ? Utils.getParentFrame(controller.frame) : controller.frame.detachedFrame)) {
                return controller;
            }
        }

        return null;
    }

    public final void refreshTree() {
        treeModel.notifyChanged(false);
    }

    /**
     * Writes this class's own settings table; the value is also sent to the server as a user
     * preference only when save is set.
     */
    public final void putStorage(String key, String value, boolean save) {
        settings.put(key, value);
        if (save) UserConfigService.saveUserPref(this, key, value);
    }

    public final boolean getStorageBoolean(String key, boolean defaultValue) {
        return DateUtil.parseBoolean((String)settings.get(key), defaultValue);
    }

    /**
     * An index outside 0 to getStudySetCount()-1 makes Vector throw
     * ArrayIndexOutOfBoundsException.
     */
    public final PaneEntry getStudySet(int index) {
        return (PaneEntry)studySets.elementAt(index);
    }

    public final int getStudySetCount() {
        return studySets.size();
    }

    public final void removeStudySet(int index) {
        studySets.removeElementAt(index);
    }

    public final void addStudySet(PaneEntry entry) {
        studySets.addElement(entry);
    }

    /**
     * Field initializers run after super(...) and before the constructor body, so this table
     * exists before any method here can use it, even though it is declared last.
     */
    private Hashtable settings = new Hashtable();

}
