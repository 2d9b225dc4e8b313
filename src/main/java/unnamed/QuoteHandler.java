package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Turns the lines of a socket quote stream into DataListener calls, on its own thread so that
 * reading the socket never waits for the chart. A message line is
 * "kind|SYMBOL|tag=value|tag=value...": the kind picks the message class and callback, the symbol
 * its series, and each tag is looked up in the stream's field header to find the field it sets.
 */
public class QuoteHandler extends Thread {

    private DataListener upstream;
    private QuoteListener2 parser;
    // tag -> field name; header type 0 are decimal fields, the others whole numbers
    private Hashtable decimalFields;
    private Hashtable wholeFields;

    // lines fed and not yet handled, oldest first
    private Vector queue = new Vector();
    private boolean closed = false;
    private boolean done = false;

    public QuoteHandler(DataListener upstream, QuoteListener2 parser, Hashtable decimalFields,
            Hashtable wholeFields) {
        super("QuoteHandler");
        this.upstream = upstream;
        this.parser = parser;
        this.decimalFields = decimalFields;
        this.wholeFields = wholeFields;
    }

    /**
     * Queues one line of the stream; it is handled on this handler's thread in the order fed.
     */
    public final void feed(String line) {
        synchronized (queue) {
            queue.addElement(line);
            queue.notify();
        }
    }

    /**
     * No more lines follow. Returns once every line fed so far has been handled.
     */
    public final void close() throws InterruptedException {
        synchronized (queue) {
            closed = true;
            queue.notify();
        }
        join();
    }

    /**
     * True once a "response.end" line has been handled: the server has finished the stream.
     */
    public final boolean isDone() {
        return done;
    }

    public final void run() {
        try {
            while (true) {
                String line;
                synchronized (queue) {
                    while (queue.isEmpty() && !closed)
                        queue.wait();
                    // closed and nothing left
                    if (queue.isEmpty())
                        break;
                    line = (String) queue.elementAt(0);
                    queue.removeElementAt(0);
                }
                // lines after the end of the stream are dropped
                if (!done)
                    handle(line);
            }
        } catch (InterruptedException e) {
        }
    }

    /**
     * A bad line is logged and dropped; the stream goes on with the next one.
     */
    private final void handle(String line) {
        try {
            int bar = line.indexOf('|');
            String kind = (bar < 0) ? line : line.substring(0, bar);
            String rest = (bar < 0) ? "" : line.substring(bar + 1);

            if (kind.equals("response.end")) {
                done = true;
                return;
            }
            // The three notices carry plain text, which may itself contain '|'.
            if (kind.equals("quoteError")) {
                upstream.receiveQuoteError(rest);
                return;
            }
            if (kind.equals("unrecognizedQuoteSymbol")) {
                upstream.receiveUnrecognizedSymbol(rest);
                return;
            }
            if (kind.equals("streamingNotSupported")) {
                upstream.receiveStreamingNotSupported(rest);
                return;
            }

            TokenReader fields = new TokenReader(rest, '|');
            String symbol = fields.next();
            if (kind.equals("info")) {
                receiveInfo(symbol, fields);
                return;
            }
            int series = seriesIndex(symbol);
            if (series < 0) {
                StreamerInfo.log("QuoteHandler", "Symbol not streamed: " + line);
                return;
            }

            if (kind.equals("bar")) {
                PriceLevelDrawingTool message = new PriceLevelDrawingTool();
                fill(message, symbol, series, fields);
                upstream.receiveChartData(message);
            } else if (kind.equals("quote")) {
                ChartOvalTool message = new ChartOvalTool();
                fill(message, symbol, series, fields);
                upstream.receiveQuote(message);
            } else if (kind.equals("news")) {
                TimeSeriesTool message = new TimeSeriesTool();
                fill(message, symbol, series, fields);
                upstream.receiveNews(message);
            } else if (kind.equals("error")) {
                ChannelTool message = new ChannelTool();
                fill(message, symbol, series, fields);
                upstream.receiveError(message);
            } else if (kind.equals("status")) {
                ChannelDrawingTool message = new ChannelDrawingTool();
                fill(message, symbol, series, fields);
                upstream.receiveStatus(message);
            } else if (kind.equals("progress")) {
                TextNoteTool message = new TextNoteTool();
                fill(message, symbol, series, fields);
                upstream.receiveProgress(message);
            } else if (kind.equals("connection")) {
                OptionTool message = new OptionTool();
                fill(message, symbol, series, fields);
                upstream.receiveConnection(message);
            } else if (kind.equals("split")) {
                NumericRange message = new NumericRange();
                fill(message, symbol, series, fields);
                upstream.receiveSplit(message);
            } else if (kind.equals("market")) {
                TextTool message = new TextTool();
                fill(message, symbol, series, fields);
                upstream.receiveMarket(message);
            } else if (kind.equals("alert")) {
                AlertMessage message = new AlertMessage();
                fill(message, symbol, series, fields);
                upstream.receiveAlert(message);
            } else {
                StreamerInfo.log("QuoteHandler", "Unknown line: " + line);
            }
        } catch (Exception e) {
            StreamerInfo.log("QuoteHandler", "Bad line \"" + line + "\": " + Log.describe(e));
        }
    }

    /**
     * Position of the symbol among the streamer's symbols, ignoring case; -1 if not among them.
     */
    private final int seriesIndex(String symbol) {
        Vector keys = parser.getKeys();
        for (int i = 0; i < keys.size(); i++) {
            if (symbol.equalsIgnoreCase(((String) keys.elementAt(i)).trim()))
                return i;
        }
        return -1;
    }

    /**
     * Sets the series, the symbol and each "tag=value" field on the message. Tags missing from
     * the header, and field names a message does not have, are skipped.
     */
    private final void fill(ToolSettings message, String symbol, int series, TokenReader fields) {
        message.setSeriesIndex(series);
        if (message instanceof OptionTool)
            ((OptionTool) message).setName(symbol);
        else
            message.setLabel(symbol);
        while (fields.hasMore()) {
            String field = fields.next();
            int eq = field.indexOf('=');
            String tag = field.substring(0, eq);
            String value = field.substring(eq + 1);
            String name = (String) decimalFields.get(tag);
            if (name != null) {
                setDecimal(message, name, value);
            } else {
                name = (String) wholeFields.get(tag);
                if (name != null)
                    setWhole(message, name, value);
            }
        }
    }

    private static final void setDecimal(ToolSettings message, String name, String value) {
        if (name.equals("open"))
            message.setOpen(value);
        else if (name.equals("high"))
            message.setHigh(value);
        else if (name.equals("low"))
            message.setLow(value);
        else if (name.equals("close"))
            message.setClose(value);
        else if (name.equals("turnover"))
            message.setTurnover(value);
        else if (name.equals("extraA"))
            message.setExtraA(value);
        else if (name.equals("extraB"))
            message.setExtraB(value);
        else if (name.equals("extraC"))
            message.setExtraC(value);
        else if (name.equals("extraD"))
            message.setExtraD(value);
        else if (name.equals("extraE"))
            message.setExtraE(value);
        else if (name.equals("extraF"))
            message.setExtraF(value);
        else if (name.equals("strike") && message instanceof OptionTool)
            ((OptionTool) message).setStrike(value);
    }

    private static final void setWhole(ToolSettings message, String name, String value) {
        if (name.equals("time"))
            message.setTimeStamp(value);
        else if (name.equals("volume"))
            message.setVolume(value);
        else if (name.equals("count"))
            message.setCount(value);
        else if (name.equals("flagsA"))
            message.setFlagsA(value);
        else if (name.equals("flagsB"))
            message.setFlagsB(value);
        else if (name.equals("expiry") && message instanceof OptionTool)
            ((OptionTool) message).setExpiryTime(value);
    }

    /**
     * An "info" line updates the symbol's indicator parameters: those the stream was opened with,
     * if any, changed by the line's fields. Only a keyed listener receives them.
     */
    private final void receiveInfo(String symbol, TokenReader fields) {
        if (!(upstream instanceof KeyedDataListener))
            return;
        IndicatorParams params = parser.lookup(symbol);
        params = (params != null) ? (IndicatorParams) params.clone() : new IndicatorParams();
        while (fields.hasMore()) {
            String field = fields.next();
            int eq = field.indexOf('=');
            String tag = field.substring(0, eq);
            String value = field.substring(eq + 1);
            String name = (String) decimalFields.get(tag);
            if (name != null) {
                double d = Double.valueOf(value).doubleValue();
                if (name.equals("scaleMin"))
                    params.setScaleMin(d);
                else if (name.equals("scaleMax"))
                    params.setScaleMax(d);
                else if (name.equals("threshold"))
                    params.setThreshold(d);
                else if (name.equals("multiplier"))
                    params.setMultiplier(d);
            } else {
                name = (String) wholeFields.get(tag);
                if (name == null)
                    continue;
                if (name.equals("startTime"))
                    params.setStartTime(Long.parseLong(value));
                else if (name.equals("endTime"))
                    params.setEndTime(Long.parseLong(value));
                else if (name.equals("barCount"))
                    params.setBarCount(Integer.parseInt(value));
            }
        }
        ((KeyedDataListener) upstream).receiveKeyed(symbol, params);
    }
}
