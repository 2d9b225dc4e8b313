/*
 * Loads one symbol's price history from the quote data server and fills a HistoricalSeries with
 * it, on a worker thread that initDefaults starts with this loader as its Runnable. The
 * constructor reads an optional date window out of the symbol's parameter string. prepare appends
 * the symbol, auth key and feature flags to that path. readData reads a text header, a binary
 * block of records and text footer lines, and finish logs the timings and tells the callback.
 * addQuote and applyLiveQuote both use the date window, and readScaledFloat feeds the histogram
 * that readData turns into the series precision.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Vector;

/**
 * Class for loading quote data from servlet.
 */
public class QuoteLoader extends DataStreamLoader implements Fonts {
    private GlobalContext settings;		// settings map
    private ChartController context;	// chart context
    private SavedSettings savedSettings;		// request object
    private HistoricalSeries quoteData;	// quotedata object
    private String header;				// first line of data
    private Date startDate = null;		// from date; null if not set
    private Date endDate = null;		// to date; null if not set
    /**
     * Set once a barsofar footer line has been handled; finish uses it to reject live-only symbols
     * that got no live bar.
     */
    private boolean hasBarsOfar = false;
    /**
     * Counts every record passed to addQuote, including those outside the date window, so progress
     * reaches 100%; finish reports this field, not the local count in readData.
     */
    private int recordCount = 0;		// number of records read
    private int lastPercent = 0;		// last percentage
    /**
     * Index 0 counts every float read; index i (2 to 4) counts values that became whole once
     * multiplied by 10^i. Index 1 is never written.
     */
    private int[] fieldHistogram = new int[5]; // a histogram of # of digits after the dec points
    /**
     * Header read time; parseTime covers the binary records and lastTime the footer lines.
     */
    private long loadTime2 = 0;			// data loading time
    private long parseTime = 0;			// data parsing time
    private long lastTime = 0;			// footer processing time

    /**
     * Constructor
     * @param params chart loader parameters
     */
    public QuoteLoader (LoaderParams params) {
        // request, callback, path and worker are inherited; the casts throw if params holds other
        // types.
        this.request = params;
        callback = (ParentApplet) params.parent;
        savedSettings = (SavedSettings) params.savedSettings;
        quoteData = (HistoricalSeries) params.series;				// the quote data
        // savedSettings.symbol is appended as-is, so it carries its own '&' parameters. These are also
        // scanned for dates below.
        path = "/servlet/QuoteDataServer?format=BINARY2&version=1"
                + savedSettings.symbol;
        context = savedSettings.window;
        settings = context.app;
        try {
            // 11 is the length of "&startDate=". The value runs to the next '&', or to the end.
            int i = savedSettings.symbol.indexOf("&startDate=");
            if (i >= 0) { // symbol contains from-date
                // 11 skips "&startDate=": if that key begins at index 4, the date text starts at
                // index 15.
                int end = savedSettings.symbol.indexOf("&", i + 11);
                String datestr =
                        savedSettings.symbol.substring(i + 11, end < 0 ? savedSettings.symbol.length() : end);
                startDate =
                        ChartController.dateFormat.parse(datestr);
            }
            i = savedSettings.symbol.indexOf("&endDate=");
            if (i >= 0) { // symbol contains to-date
                // 9 is the length of "&endDate=", with the value taken the same way as the start
                // date.
                int end = savedSettings.symbol.indexOf("&", i + 9);
                String datestr =
                        savedSettings.symbol.substring(i + 9, end < 0 ? savedSettings.symbol.length() : end);
                endDate = ChartController.dateFormat.parse(datestr);
            }
        } catch (Exception e) {
            // A parse failure clears both dates, so no window applies even if one of them had
            // parsed.
            startDate = endDate = null;
        }
    }

    /**
     * initialize defaults for loading data
     */
    public final void initDefaults() {
        // The worker starts at once, so every field the run needs must already be set by the
        // constructor.
        super.initDefaults();
        // The thread name carries the series id, the same one printed as id= in the log lines.
        worker = new Thread(this, "QuoteLoader-" + quoteData.id);
        worker.start();
    }

    /**
     * notification to stop the thread immediately -
     */
    public final void clearWorker(String msg) {
        // avoid double-calls
        if (!isFinished()) {
            super.clearWorker(msg);
            Log.info("QL.stopped id=" + quoteData.id
                    + " I=" + savedSettings.isShared
                    + " Tc=" + (System.currentTimeMillis() - totalTime)
                    + " symbol=" + quoteData.label + " " + shownPath());
            // A null message stops the loader quietly; only a message is reported to the callback
            // as an error.
            if (msg != null) {
                request.errorMessage = msg;
                if (callback != null) callback.onError(request, new Exception("QuoteLoader.stop"));
            }
        }
    }

    /**
     * Build the request script for the quote data server.
     */
    public final boolean prepare() {
        Log.info("Loading of " + savedSettings.title);
        ChartPanel2.showProgress(context.chart, "Opening connection to server ...", 0); // show 0% completed
        // no authentication key: reset the chart and stop loading
        if (GlobalContext.authKey == null) {
            context.chart.resetDisplay();
            context.quoteCache.loading = false;
            context.chart.refresh();
            return false;
        }
        // "US:" is removed before the CI: checks, so "US:ABC" is sent as "ABC".
        String adjustedSymbol = stripExchangePrefix(savedSettings.title);
        String symbology = settings.scope;
        // "CI:" symbols are remapped: an index symbol loses the prefix, "CI:IX:ABC" becomes
        // "IX:ABC", and anything else such as "CI:XYZ" becomes "GB:XYZ". Each of the three cases
        // asks for ".live" symbology.
        if (adjustedSymbol.startsWith("CI:")) {
            if (Flags.isIndexSymbol(adjustedSymbol.substring(3))) {
                adjustedSymbol = adjustedSymbol.substring(3);
            } else if (adjustedSymbol.startsWith("CI:IX:")) {
                adjustedSymbol = adjustedSymbol.substring(3);
            }  else {
                adjustedSymbol = "GB:" + adjustedSymbol.substring(3);
            }
            symbology += ".live";
        }
        // Only the symbol is URL-encoded, using the platform default charset; the auth key and
        // symbology are appended as they are.
        path += "&symbol=" + URLEncoder.encode(adjustedSymbol)
                + "&build=" + "1.9.9"
                + "&authkey=" + GlobalContext.authKey
                + "&symbology=" + symbology
                + "&includeExchange=true"
                + "&cachekey=" + DateUtil.cacheKey()
                ;
        if (settings.relegenceEnabled)
            path += "&heatindex=1";
        if (settings.recognia) path += "&recognia=0";
        if (settings.patternsEnabled) {
            // A selected feature pattern id takes precedence over the general pattern flags.
            String AC_ID = context.chart.overlay.getFeaturePattern();
            if (AC_ID != null) {
                path += "&AutoChartist=0";
                path += "&AutoChartistID=" + URLEncoder.encode(AC_ID);
            } else {
                path += "&AutoChartist="	+ context.chart.overlay.getPatternFlags();
            }
        }
        if (settings.showTradesEnabled && context.chart.overlay.isShowTrades()) {
            path += "&ShowTrades="
                    + settings.getParameterOr("trade.session", "0");
        }
        Log.debug("script=" + shownPath());
        return true;
    }

    /**
     * Read the header, the quote records and the footer lines from the server.
     */
    public final boolean readData() {
        ChartPanel2.showProgress(context.chart, "Loading "
                + savedSettings.title + " ...", 0); // show 0% completed
        // read header information
        try {
            // Measures the time from the first header read until capacity is set.
            loadTime2 = System.currentTimeMillis();
            String s;
            // Empty lines are skipped and the first line with a '|' is the header; a line without
            // one is logged and passed to fail, and if fail returns, the next line is read.
            while (true) {
                header = Utils.readLine(input, this.getConfig().getDelay());
                if (header == null) {
                    failWithException("QL.server/nullheader " + savedSettings.title,
                            "3#There was an error retreiving the data for your symbol.", null);
                    return false;
                } else if (header.equals("")) {
                    continue; // skip empty lines
                }
                if (header.indexOf("|") != -1) {
                    break;
                }
                Log.warn("error:" + header);
                fail("QL.server/load.1",
                        "3#There was an error retreiving the data for your symbol.");
            }
            // Shadows the field: this is the count the server announces, while the field counts
            // records handed to addQuote.
            int recordCount = 0;
            TokenReader stk = new TokenReader(header, '|');
            // An "error" header leaves the count at 0, so no records are read and the no-data
            // warning is shown.
            if (stk.nextToken().equals("error")) {
                Log.debug(header);
            } else {
                // Header tokens in order: a status, the symbol, the description, then the record
                // count.
                stk.nextToken(); // symbol
                s = stk.nextToken(); // description
                if (DateUtil.isBlank(s)) {
                    s = quoteData.label;
                }
                for (int i = 0; i < DateUtil.searchTerms.length; i++)
                    if (s.indexOf(DateUtil.searchTerms[i]) != -1)
                        s = DateUtil.replaceText(s, DateUtil.searchTerms[i], DateUtil.replacements[i]);
                // A description from the saved settings takes precedence over the server's
                // cleaned-up one.
                if (savedSettings.description != null)
                    quoteData.label = savedSettings.description;
                else
                    quoteData.label = s;

                // A missing or unparseable count becomes 0.
                recordCount = DateUtil.parseInt(stk.nextToken(), 0);
            }
            if (recordCount == 0) {
                // "&interval" in the symbol parameters marks an intraday request, which gets a
                // hint about choosing a longer duration.
                if (savedSettings.symbol.indexOf("&interval") == -1) {
                    warn("There is no  historical data for " + savedSettings.title + ".");
                } else {
                    warn("There is no intraday data for " + savedSettings.title + "."
                            + "\nFor a daily chart, choose a longer duration, such as \"1 year\".");
                }
            } else {
                Log.debug("got quotes: " + recordCount);
            }
            quoteData.ensureCapacity(recordCount);
            loadTime2 = System.currentTimeMillis() - loadTime2;
            parseTime = System.currentTimeMillis();
            for (int i = 0; i < recordCount; i++) {
                // Each record is year, monthDay, a time-of-day int only for shared requests, four
                // floats, a long volume and an int flag; reading them out of order would misalign
                // every later record.
                int year = readInt(input);
                int monthDay = readInt(input);
                int tod = (savedSettings.isShared) ? input.readInt() : 0;
                // monthDay packs month*32+day, so 101 gives month 3, day 5. tod counts minutes, so
                // 570 gives 9:30. The values go straight into the Date(int,...) constructor, which
                // treats the year as an offset from 1900 and months as zero-based.
                int month = monthDay / 32;
                int day = monthDay % 32;
                int hour = tod / 60;
                int minute = tod % 60;
                Date date = new Date(year, month, day, hour, minute, 0);
                float open = readScaledFloat(input);
                float high = readScaledFloat(input);
                float low = readScaledFloat(input);
                float close = readScaledFloat(input);
                long volume = readLong(input);
                int flag = readInt(input);
                // Records after lastModified are still read to keep the stream aligned, but are
                // not added and do not count toward progress.
                if (savedSettings.lastModified == null || !date.after(savedSettings.lastModified))
                    addQuote(recordCount, date, open, high, low, close, volume, flag);
            }
            parseTime = System.currentTimeMillis() - parseTime;
            lastTime = System.currentTimeMillis();
            if (!savedSettings.isDefault)
                settings.recordTime(savedSettings.title, lastTime);
            // read the footer lines from the server until response.end or null
            for (;;) {
                // Footer lines wait at most 30 seconds each.
                s = Utils.readLine(input, 30000L);
                if (s == null) {
                    fail("QL.server/nullfooter " + savedSettings.title, null);
                    break;
                }
                if (DateUtil.isBlank(s)) continue; // skip blank lines
                handleServerLine(s);
                // The response.end line is handled before the loop stops.
                if (s.startsWith("response.end")) break;
            } // end-for-server input
            // Picks the decimal count (2 to 4) with the largest share, if it is over 10% of all
            // floats read. Example: 1000 floats with [2]=50 and [3]=900 gives 5% and 90%, so
            // precision becomes 3. If no count qualifies, precision is left unchanged.
            if (fieldHistogram[0] > 0) {
                int max = 0;
                for (int i = 2; i < fieldHistogram.length; i++)
                    if (fieldHistogram[i] > max && fieldHistogram[i] * 100 / fieldHistogram[0] > 10) {
                        max = fieldHistogram[i];
                        quoteData.precision = i;
                    }
            }

            lastTime = System.currentTimeMillis() - lastTime;
            return true;
        } catch (Exception e) {
            failWithException("QL.server/load.2",
                    "3#There was an error retreiving the data for your symbol.", e);
            return false;
        }
    } // end-readData method

    /**
     * Log the load statistics and notify the callback.
     */
    public final boolean finish() {
        settings.loadedSymbolCount++;
        // Timings are shown as total [connect/wait/load[header/parse/footer]].
        super.dataType = connection.getType() + "." + quoteData.id
                + ".Data[" + savedSettings.title
                + "," + savedSettings.formula + "] loaded."
                + " T=" + totalTime
                + " [" + connectTime
                + "/" + waitTime
                + "/" + loadTime
                + "[" + loadTime2
                + "/" + parseTime
                + "/" + lastTime
                + "]]"
                + " Nrecs=" + recordCount
                + " Serv=" + settings.quoteServer;
        Log.detail(dataType);
        // Slow loads over 30 seconds, or the quotedata.load setting, raise the summary to notice
        // level.
        if (totalTime > 30000L || DateUtil.parseBoolean(settings.getSetting("quotedata.load"), false))
            Log.notice(dataType);
        if (!isFinished()) {
            // With the liveonly option, a CI: symbol that received no barsofar line ends with a
            // warning instead of onDone.
            if (settings.hasOption("liveonly") && !hasBarsOfar && savedSettings.title.startsWith("CI:")) {
                dataType = "No data for symbol " + savedSettings.title + ".";
                warnWithDetail(dataType + "/nolive.", dataType);
                return true;
            }

            // On success, errorMessage carries the load summary to the callback.
            request.errorMessage = dataType;
            if (callback != null) callback.onDone(request);
        }
        return true;
    }

    /**
     * Add a valid quote to historical data series.
     *
     * @param totalRecordCount	the record count
     * @param date	the date
     * @param open	the open price
     * @param high	the high price
     * @param low	the low price
     * @param close	the close price
     * @param volume	the volume
     * @param flag	the record flag
     */
    private final void addQuote(int totalRecordCount, Date date,
                                double open, double high,
                                double low, double close,
                                long volume, int flag) {
        // The window is half-open: a bar on startDate is kept, a bar on endDate is dropped.
        if ((startDate == null || !date.before(startDate))
                && (endDate == null || date.before(endDate))) {
            PriceBar2 quote = new PriceBar2(date, open, high, low, close, volume, flag);
            quoteData.append(quote);
        }
        // show status
        recordCount++;
        // totalRecordCount is never 0 here because readData loops only over positive counts. With
        // 250 records, the third gives 300/250 = 1%, and the progress display changes only when
        // the whole percent changes.
        int percent = recordCount * 100 / totalRecordCount;
        if (percent != lastPercent) {
            String title = "Loading " + savedSettings.title
                    + ": " + percent + "%";
            ChartPanel2.showProgress(context.chart, title, percent);
            lastPercent = percent;
        }
    } // end-addQuote method

    /**
     * Parse a footer line from the server.
     * @param line the string
     */
    private final void handleServerLine(String line) {
        if (DateUtil.isBlank(line)) return; // skip blank lines

        // show footer info to console
        Log.info("    " + line);
        // The tag is the text before the first '|' and the rest is the payload; lines without a
        // '|' are only logged.
        int pos = line.indexOf('|');
        if (pos != -1) // not valid
        {
            String tag = line.substring(0, pos);
            line = line.substring(pos + 1);

            if (tag.equals("splits")) {
                // The payload is date,ratio pairs, and the ratio is stored times 100, so "2" is
                // stored as 200 and "0.5" as 50.
                TokenReader stk = new TokenReader(line, ',');
                while (stk.hasMoreTokens()) {
                    Date time = new Date(stk.nextToken());
                    int ratio = (int) (100 * DateUtil.parseDouble(stk.nextToken(), 0.0));
                    CorporateAction action = new CorporateAction();
                    action.time = time.getTime();
                    action.split = ratio;
                    quoteData.addAction(action);
                }
            } else if (tag.startsWith("user.notes.")) {
                // ignored
            } else if (tag.equals("barsofar")) {
                applyLiveQuote(line);
                hasBarsOfar = true;
            } else if (tag.equals("markethours")) {
                // Times are HHMM. Unparseable values default to 930 and 1600, and 930 becomes 570
                // minutes, or 34,200,000 ms after midnight.
                TokenReader stk = new TokenReader(line, '|');
                stk.nextToken(); // skip first token
                int open = DateUtil.parseInt(stk.nextToken(), 930);
                open = (open / 100) * 60 + (open % 100);
                open *= 60 * 1000;
                int close = DateUtil.parseInt(stk.nextToken(), 1600);
                close = (close / 100) * 60 + (close % 100);
                close *= 60 * 1000;
                quoteData.sessionStartMillis = open;
                quoteData.sessionEndMillis = close;
            } else if (tag.equals("exchangeId")) {
                TokenReader stk = new TokenReader(line, '|');
                stk.nextToken(); // skip first token
                // -1 marks an unparseable exchange id.
                quoteData.exchangeId = DateUtil.parseInt(stk.nextToken(), -1);
            } else if (tag.equals("tcpip")) {
                settings.clientIp = line;
            } else if (tag.equals("server")) {
                settings.quoteServer = line;
            } else if ((!savedSettings.isDefault) && (tag.startsWith("trendline.") || tag.startsWith("trades."))) {
                settings.recordTime(savedSettings.title, lastTime);
                String listId = tag.substring(tag.indexOf('.') + 1);
                Vector targetList = settings.getTradeRecords(listId);
                TokenReader stk = new TokenReader(line, '|');
                while (stk.hasMoreTokens()) {
                    String id = stk.nextToken();
                    try {
                        ChartShape shape = context.chart.overlay.factory.createTool(id);
                        if (shape != null)
                            targetList.addElement(shape);
                    } catch (Exception e) {
                        Log.warn("EE.03:|" + listId
                                + "|" + id
                                + "|" + context.chart
                                + e.getMessage());
                    }
                }
            } else if (tag.equals("heatindex")) {
                // The heat index series is created on first use and sized to the main series'
                // count.
                if (quoteData.heatIndex == null) {
                    quoteData.heatIndex = new HistoricalSeries("HeatIndex", "");
                    quoteData.heatIndex
                            .ensureCapacity(quoteData.getCount());
                }
                // Takes the second '|' field of the payload and splits it on commas into date,
                // open, high, low and close.
                String[] fields = DateUtil.split(DateUtil.split(line, '|')[1], ',');
                Date date = new Date(fields[0]);
                double open = DateUtil.parseDouble(fields[1], 0.0);
                double high = DateUtil.parseDouble(fields[2], 0.0);
                double low = DateUtil.parseDouble(fields[3], 0.0);
                double close = DateUtil.parseDouble(fields[4], 0.0);
                try {
                    PriceBar2 quote = new PriceBar2(date, open, high, low, close, 0, 0);
                    quoteData.heatIndex.append(quote);
                } catch (Exception ig) {
                    ig.printStackTrace();
                }
            } // end-else
        } // end-if at least 2 tokens
    } // end-handleServerLine method


    private final void applyLiveQuote(String line) {
        if (DateUtil.isBlank(line) || line.equals("null")
                || line.startsWith("error|"))
            return;
        TokenReader stk = new TokenReader(line, '|');
        // Token order: symbol|date|open|high|low|close|change|size|status. The symbol overwrites
        // savedSettings.title.
        savedSettings.title = stk.nextToken();
        String date = stk.nextToken();
        String open = stk.nextToken();
        String high = stk.nextToken();
        String low = stk.nextToken();
        String close = stk.nextToken();
        String prevClose = stk.nextToken();
        String size = stk.nextToken();
        String status = stk.nextToken();
        try {
            // The time follows "T" as six digits HHMMSS; a non-index tick at 091500 is below 93000
            // and is dropped.
            int i = date.indexOf("T");

            // ignore all pre-market ticks
            String sym = savedSettings.title;
            if (sym.startsWith("CI:")) sym = sym.substring(3);
            if (!Flags.isIndexSymbol(sym) &&
                    DateUtil.parseInt(date.substring(i + 1, i + 7), 0) < 93000) {
                Log.warn("barsofar ignored.");
                return;
            }

            // Dashes become slashes so the deprecated Date(String) parser accepts the date part.
            date = date.substring(0, i).replace('-', '/');
            Date time = new Date(date);
            Date newTime = time;
            double lastPrice = parsePrice(close);
            // The change token is used as the price change for the display texts.
            double delta = DateUtil.parseDouble(prevClose, 0.0);
            sym = stripExchangePrefix(savedSettings.title);
            // Futures and index bars always get zero volume.
            long iv = Flags.isFuturesSymbol(sym) || Flags.isIndexSymbol(sym) ? 0
                    : (long) DateUtil.parseDouble(size, 0.0);
            if (status.equals("R"))
                quoteData.label += " R";
            // Spot symbols get open, high and low equal to the close.
            if (Flags.isSpotSymbol(sym))
                high = low = open = close;
            PriceBar2 q = quoteData.getLastBar();
            ChartPanel3 frame = context.frame;
            // A live bar is appended only when it is newer than the last bar, the chart frame's
            // duration params contain "&frequency=0", and the bar is inside the date window.
            if (q != null && q.time.before(time)
                    && (frame != null && frame.buildDurationParams().indexOf("&frequency=0") > 0)
                    && (startDate == null || !newTime.before(startDate)) &&
                    (endDate == null || newTime.before(endDate))) {
                quoteData.dirty = true;
                PriceBar2 quote = new PriceBar2(time, parsePrice(open), parsePrice(high),
                        parsePrice(low), lastPrice, iv, 0);
                quoteData.append(quote);
            }
            // The price texts are updated even when no bar was appended.
            quoteData.lastPriceText = priceFormat.format(lastPrice);
            quoteData.changeText = Fonts.currencyFormat.format(delta);
            // percental change
            double p = delta / (lastPrice - delta) * 100.0;
            quoteData.percentChangeText = percentFormat.format(p) + "%";
        } catch (Exception e) {
            failWithException("QL.livequote: " + line + " " + quoteData + " " +
                    quoteData.getLastBar(), null, e);
        }
    }

    //
    // Utilities
    //

    /**
     * read an int from data input stream.
     * @param input the stream to read
     * @return the int value
     * @throws java.io.IOException if I/O failure occurs
     */
    private final int readInt(DataInputStream input) throws IOException {
        return input.readInt();
    }

    private final long readLong(DataInputStream input) throws IOException {
        return input.readLong();
    }

    /**
     * read a real number from data input stream.
     * update the accumulator for the number precision.
     * @param input the stream to read
     * @return the float value
     * @throws java.io.IOException if I/O failure occurs
     */
    private final float readScaledFloat(DataInputStream input) throws IOException {
        // Tries 100, 1000 and 10000 times the value in float arithmetic and counts the first that
        // is whole: 12.5 lands in [2]. Values needing more decimals are counted only in [0].
        float floatval = input.readFloat();
        float x = floatval * 10.0F;
        for (int i = 2; i < fieldHistogram.length; i++) {
            x *= 10.0F;
            if ((int) x == x) {
                fieldHistogram[i]++;
                break;
            }
        }
        fieldHistogram[0]++;
        return floatval;
    }

    /**
     * A zero or unparseable price falls back to the last bar's close; with no bar, the exception
     * reaches applyLiveQuote's catch.
     */
    private final double parsePrice(String s) {
        double d = DateUtil.parseDouble(s, 0.0);
        if (d == 0.0)
            d = quoteData.getLastBar().close;
        return d;
    }

    protected final void setFailure(String error, String detail, Exception e, boolean warn) {
        super.setFailure(error, detail, e, warn);
        String requestInfo =
                " transport=" + connection.getType()
                        + " id=" + quoteData.id
                        + " I=" + savedSettings.isShared
                        + " Tc=" + (System.currentTimeMillis() - totalTime)
                        + " symbol=" + quoteData.label + " " + shownPath();
        // Errors starting with "No data for symbol ", the prefix finish uses for live-only
        // symbols, are not logged here.
        if (!error.startsWith("No data for symbol "))
            Log.error(error + requestInfo, e);
        // The callback hears of the failure only when there is a user-facing detail and the loader
        // has not finished.
        if (!isFinished() && detail != null) {
            request.errorMessage = detail;
            if (callback != null)
                callback.onError(request, e);
        }
    }

    /**
     * Only the "US:" prefix is removed; other exchange prefixes are kept.
     */
    private String stripExchangePrefix(String sym) {
        if (sym.startsWith("US:"))
            return sym.substring(3);
        else
            return sym;
    }
}
// end-QuoteLoader class
