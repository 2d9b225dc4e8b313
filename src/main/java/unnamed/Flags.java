package unnamed;

import java.awt.Frame;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The quote cache of one chart (ChartController.quoteCache). It starts the quote data requests
 * that QuoteLoader reads into a HistoricalSeries, keeps the series under
 * "symbol=" + symbol + duration parameters, runs the live updates of the chart's symbol, and
 * hands every finished request to the chart. The static methods classify symbols.
 */
public class Flags implements ParentApplet {
    /**
     * The series by key "symbol=" + symbol + duration parameters, e.g.
     * "symbol=IBM&duration=1y&frequency=0". A series is registered when its load starts.
     */
    public Hashtable quoteMap = new Hashtable();
    /**
     * The quote requests still running, by key. Forgetting them (clear) does not stop them.
     */
    public Hashtable pending = new Hashtable();
    /**
     * True while a quote request started here has not finished.
     */
    public boolean loading = false;

    private ChartController controller;
    // the polling streamer started by startLiveUpdates, if any
    private QuoteStreamer streamer = null;
    // the chart load that the polling streamer started with, if any
    private LoaderParams liveLoad = null;

    public Flags(ChartController controller) {
        this.controller = controller;
    }

    // Loading

    /**
     * Loads a symbol named by the host page or the initial parameters: the page's symbol prefix is
     * applied as for typed input, then the chart is loaded.
     */
    public final void loadSymbol(String symbol, String durationParams) {
        loadChart(controller.frame.resolveSymbol(symbol), durationParams);
    }

    /**
     * Loads the symbol into a new series that the chart shows when it arrives.
     */
    public final void loadChart(String symbol, String durationParams) {
        start(createRequest("quotedata", new HistoricalSeries(symbol, symbol), symbol, durationParams, null, false));
    }

    /**
     * Fills the series registered under the key (ChartController.resolve registers an empty one
     * first), or a new one, for a study or comparison.
     */
    public final void load(String symbol, String durationParams) {
        HistoricalSeries series = (HistoricalSeries) quoteMap.get(key(symbol, durationParams));
        if (series == null) {
            series = new HistoricalSeries(symbol, "");
        } else {
            series.clear();
        }
        start(createRequest("preloaddata", series, symbol, durationParams, null, true));
    }

    /**
     * Loads an indicator's symbol afresh for the given duration; loading stays true until it has
     * arrived.
     */
    public final void loadIndicator(String symbol, String durationParams) {
        start(createRequest("preloaddata", new HistoricalSeries(symbol, ""), symbol, durationParams, null, true));
    }

    /**
     * Loads a spread formula symbol "${...}" for the chart's duration, named as given instead of
     * the server's description. Only a visible chart is switched to it; otherwise it is only
     * cached.
     */
    public final void loadSpread(String symbol, String name, boolean visible) {
        String description = DateUtil.isBlank(name) ? null : name;
        LoaderParams request = createRequest(visible ? "quotedata" : "preloaddata", new HistoricalSeries(symbol, symbol), symbol,
                controller.frame.buildDurationParams(), description, !visible);
        ((SavedSettings) request.savedSettings).formula = description;
        start(request);
    }

    // Live updates

    /**
     * Starts live updates of the symbol, replacing earlier ones: turbo streaming when the chart
     * may stream, otherwise a polling QuoteStreamer. Unless localOnly, the symbol is first
     * reloaded: the poller does it itself, turbo streaming starts when the new load is in
     * (onDone), as the socket sends only the latest bar. Before the chart has its first data
     * there is nothing to update yet; that load starts them (onDone).
     */
    public final void startLiveUpdates(String symbol, String durationParams, boolean localOnly, boolean isDefault) {
        closeStreamer();
        if (controller.chart.priceData == null) return;
        if (controller.canStream()) {
            if (!localOnly) {
                loadChart(symbol, durationParams);
                return;
            }
            // An intraday chart takes the bars of its interval from the stream; the quote alone
            // only updates a daily chart's day.
            if (durationParams.indexOf("&interval=") >= 0) {
                Hashtable symbols = new Hashtable();
                symbols.put(symbol, new IndicatorParams());
                controller.startStreamingSymbols(symbols);
            } else {
                controller.startStreaming(symbol);
            }
            return;
        }
        LoaderParams request = createRequest("quotedata", new HistoricalSeries(symbol, symbol), symbol, durationParams, null, isDefault);
        if (!localOnly) register(request);
        liveLoad = request;
        streamer = new QuoteStreamer(localOnly);
        streamer.execute(request);
    }

    /**
     * Keeps the series the chart shows under the symbol and duration, so studies and comparisons
     * of the same symbol use it.
     */
    public final void saveChart(String symbol, String durationParams) {
        HistoricalSeries series = controller.getCurrentQuote();
        if (series != null) quoteMap.put(key(symbol, durationParams), series);
    }

    // Lifecycle

    /**
     * Forgets the cached series and stops the polling streamer.
     */
    public final void clear() {
        closeStreamer();
        quoteMap.clear();
    }

    /**
     * Stops the running requests and the polling streamer. Stopped requests report nothing.
     */
    public final synchronized void close() {
        closeStreamer();
        for (Enumeration e = pending.elements(); e.hasMoreElements();) {
            LoaderParams request = (LoaderParams) e.nextElement();
            if (request.owner != null) request.owner.close();
        }
        pending.clear();
        loading = false;
    }

    /**
     * Closes the cache for good when its chart is disposed; later replies are ignored.
     */
    public final void release() {
        close();
        quoteMap.clear();
        controller = null;
    }

    // ParentApplet

    /**
     * Polled stream lines, and quote data still wanted, go to the chart. Quote data whose key has
     * since been given another series is dropped. While the chart streams, a new load of the
     * chart (another symbol or duration, or the one turbo streaming starts from) moves the live
     * updates to it; the load the poller started with is theirs already.
     */
    public final void onDone(LoaderParams request) {
        if (controller == null) return;
        if (!request.type.equals("streamdata") && !finished(request)) return;
        controller.chart.submit(request);
        if (request.type.equals("quotedata") && request != liveLoad && controller.isStreaming()) {
            SavedSettings settings = (SavedSettings) request.savedSettings;
            startLiveUpdates(settings.title, settings.symbol, true, false);
        }
    }

    /**
     * A failed or empty load of the chart's own data is shown to the user, without the "N#" code
     * that says where it failed; other failures are only logged. The failed load is stopped, so it
     * reports nothing more (a loader that warns of missing data reads on to the end), its progress
     * is taken off the info strip and the chart keeps what it shows; a comparison that did not
     * load leaves the comparison list.
     */
    public final void onError(LoaderParams request, Exception e) {
        if (controller == null) return;
        if (!request.type.equals("streamdata")) {
            if (request.owner != null) request.owner.close();
            finished(request);
            ChartPanel2.showProgress(controller.chart, null, -1);
            if (request.type.equals("preloaddata") && controller.compareDialog != null) controller.compareDialog.removeComparison(((HistoricalSeries) request.series).getSymbol());
        }
        String message = request.errorMessage;
        Log.warn("QC.01: " + request.type + " " + message);
        if (message == null || !request.type.equals("quotedata")) return;
        if (message.length() > 1 && message.charAt(1) == '#') message = message.substring(2);
        Frame f = controller.frame.detachedFrame == null ? Utils.getParentFrame(controller.frame) : controller.frame.detachedFrame;
        new MessageDialog(f == null ? new Frame() : f, "Chart Data", message).show();
    }

    // Requests

    private static final String key(String symbol, String durationParams) {
        return "symbol=" + symbol + durationParams;
    }

    /**
     * The request QuoteLoader reads: the settings carry the duration parameters as symbol, the
     * ticker as title, and isShared for intraday data, whose records hold a time of day. A
     * default request does not collect the symbol's drawings and trades.
     */
    private final LoaderParams createRequest(String type, HistoricalSeries series, String symbol, String durationParams, String description,
            boolean isDefault) {
        SavedSettings settings = new SavedSettings();
        settings.window = controller;
        settings.symbol = durationParams;
        settings.title = symbol;
        settings.description = description;
        settings.isShared = durationParams.indexOf("&interval=") >= 0;
        settings.isDefault = isDefault;
        series.setAttribute("duration", durationParams);
        LoaderParams request = new LoaderParams(0, type, null, null, this);
        request.savedSettings = settings;
        request.series = series;
        return request;
    }

    /**
     * Registers the series and the request under their key, stopping an earlier request for the
     * same key, and counts the symbol.
     */
    private final synchronized void register(LoaderParams request) {
        HistoricalSeries series = (HistoricalSeries) request.series;
        String key = key(series.getSymbol(), (String) series.getAttribute("duration"));
        LoaderParams old = (LoaderParams) pending.get(key);
        if (old != null && old.owner != null) old.owner.close();
        quoteMap.put(key, series);
        pending.put(key, request);
        loading = true;
        controller.app.totalSymbolCount++;
    }

    private final void start(LoaderParams request) {
        register(request);
        new RequestTask().execute(request);
    }

    /**
     * Drops the request from pending and updates loading. False when another series has since
     * been registered under its key.
     */
    private final synchronized boolean finished(LoaderParams request) {
        HistoricalSeries series = (HistoricalSeries) request.series;
        String key = key(series.getSymbol(), (String) series.getAttribute("duration"));
        if (pending.get(key) == request) pending.remove(key);
        loading = !pending.isEmpty();
        Object current = quoteMap.get(key);
        return current == null || current == series;
    }

    private final void closeStreamer() {
        if (streamer != null) streamer.close();
        streamer = null;
    }

    // Symbol classes

    /**
     * Index symbols start with '$', as in "$INDU".
     */
    public static final boolean isIndexSymbol(String symbol) {
        return symbol != null && symbol.startsWith("$");
    }

    /**
     * Futures contracts start with '/'; a spread formula "${...}" is made of futures too.
     */
    public static final boolean isFuturesSymbol(String symbol) {
        return symbol != null && (symbol.startsWith("/") || symbol.startsWith("${"));
    }

    /**
     * Options start with '.'.
     */
    public static final boolean isOptionSymbol(String symbol) {
        return symbol != null && symbol.startsWith(".");
    }

    /**
     * Spot currency and metal pairs are written "EUR/USD"; they have one price per tick.
     */
    public static final boolean isSpotSymbol(String symbol) {
        return symbol != null && !symbol.startsWith("${") && symbol.indexOf('/') > 0;
    }

    /**
     * A symbol with an exchange prefix, such as "GB:ABC".
     */
    public static final boolean isPrefixedSymbol(String symbol) {
        return symbol != null && symbol.indexOf(':') > 0;
    }

    /**
     * Exchanges outside the US report turnover next to volume.
     */
    public static final boolean hasTurnover(String market) {
        return market != null && !market.equals("US");
    }
}
