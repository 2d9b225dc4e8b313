// Server stand-in for tests and local runs: the socket ("turbo") quote stream.
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The socket quote stream (protocol.md I-8), as QuoteListener2 and QuoteHandler speak it. Text
 * lines, ISO-8859-1, ending in "\n":
 * <ol>
 * <li>The client sends one request line, values not encoded:
 * {@code symbol=IBM,MSFT&authkey=K&content=quote[,bar]&bar.interval=5&version=2.0}.</li>
 * <li>The server answers with the field header, {@code name|tag|type} triples (type 0 decimal,
 * 1 whole number): {@value #FIELDS}.</li>
 * <li>Then message lines {@code kind|SYMBOL|tag=value|...}: for each symbol at once its
 * {@code quote} line (the day's bar so far: time = the day's midnight, the day's open, high, low
 * and volume, close = last price; the chart's appendBar merges it into a daily chart's last bar)
 * and, with content bar, its latest {@code bar} (bar.interval minutes, time = the bar's start).
 * Each time the symbol gets new 1-minute bars (see {@link Quotes}) a new quote line and the bars
 * that changed follow. Times are epoch milliseconds of the local wall-clock time.</li>
 * <li>An unknown symbol gets {@code unrecognizedQuoteSymbol|SYMBOL}. When the server stops it
 * sends {@code response.end} and closes.</li>
 * </ol>
 * The stream ends when the client closes its socket.
 */
final class QuoteSocket {
    static final String FIELDS = "open|o|0|high|h|0|low|l|0|close|c|0|time|t|1|volume|v|1";

    private final int port;
    private final Quotes quotes;
    private ServerSocket server;
    private ExecutorService pool;
    private volatile boolean running;
    /** How often a stream looks for new bars, ms. */
    private final long pollMillis;

    QuoteSocket(int port, Quotes quotes, long barMillis) {
        this.port = port;
        this.quotes = quotes;
        this.pollMillis = barMillis <= 0 ? 1000 : Math.max(50, Math.min(1000, barMillis / 2));
    }

    void start() throws IOException {
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        pool = Executors.newCachedThreadPool();
        running = true;
        pool.execute(() -> {
            while (running)
                try {
                    Socket s = server.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    if (running)
                        e.printStackTrace();
                }
        });
    }

    void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException e) {
            // closing anyway
        }
        pool.shutdownNow();
    }

    int getPort() {
        return server.getLocalPort();
    }

    /** One client: the request line, the header, then the quotes and bars as they come. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.ISO_8859_1);
            String request = in.readLine();
            if (request == null)
                return;
            System.out.println("stream " + request);
            Map<String, String> params = new HashMap<>();
            for (String pair : request.split("&"))
                if (pair.indexOf('=') > 0)
                    params.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            boolean bars = (params.getOrDefault("content", "quote") + ",").contains("bar,");
            int interval = 1;
            try {
                interval = Math.max(1, Integer.parseInt(params.getOrDefault("bar.interval", "1").trim()));
            } catch (NumberFormatException e) {
                // one-minute bars
            }
            out.write(FIELDS + "\n");
            // symbol -> number of its minute bars already streamed
            Map<String, Integer> seen = new LinkedHashMap<>();
            for (String name : params.getOrDefault("symbol", "").split(","))
                if (name.trim().length() > 0 && quotes.symbol(name.trim()) == null)
                    out.write("unrecognizedQuoteSymbol|" + name.trim() + "\n");
                else if (name.trim().length() > 0)
                    seen.put(name.trim(), -1);
            out.flush();
            s.setSoTimeout((int) pollMillis);
            while (running) {
                for (Map.Entry<String, Integer> e : seen.entrySet())
                    e.setValue(send(out, e.getKey(), e.getValue(), bars, interval));
                out.flush();
                try {
                    if (in.read() < 0)
                        return; // the client has gone
                } catch (SocketTimeoutException e) {
                    // time to look again
                }
            }
            out.write("response.end\n");
            out.flush();
        } catch (IOException e) {
            // the client has gone
        }
    }

    /**
     * Sends what is new for the symbol since it had {@code seen} minute bars (-1: nothing sent
     * yet, so its quote and latest bar) and returns its number of minute bars now.
     */
    private int send(Writer out, String name, int seen, boolean bars, int interval) throws IOException {
        Quotes.Symbol s = quotes.symbol(name);
        List<Quotes.Bar> minutes = Quotes.minutes(s);
        if (seen >= 0 && minutes.size() <= seen)
            return seen;
        String[] q = Quotes.quoteLine(name, s).split("\\|");
        // quote|symbol|time|open|high|low|last|volume|...; stamped with the day, the bar it updates
        out.write("quote|" + name + "|t=" + millis(s.last().time.toLocalDate().atStartOfDay()) + "|o=" + q[3] + "|h=" + q[4] + "|l=" + q[5] + "|c=" + q[6] + "|v=" + q[7] + "\n");
        if (bars && !minutes.isEmpty()) {
            List<Quotes.Bar> changed = new ArrayList<>();
            LocalDateTime from = Quotes.bucket(s, minutes.get(seen < 0 ? minutes.size() - 1 : seen).time, interval);
            for (Quotes.Bar b : minutes)
                if (!b.time.isBefore(from))
                    changed.add(b);
            for (Quotes.Bar b : Quotes.group(changed, b -> Quotes.bucket(s, b.time, interval)))
                out.write("bar|" + name + "|t=" + millis(b.time) + "|o=" + Quotes.price(s, b.open) + "|h=" + Quotes.price(s, b.high) + "|l="
                    + Quotes.price(s, b.low) + "|c=" + Quotes.price(s, b.close) + "|v=" + b.volume + "\n");
        }
        return minutes.size();
    }

    private static long millis(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
