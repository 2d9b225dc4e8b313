// Server stand-in for tests and local runs: a small HTTP server that answers the chart client
// from the data files (users, privileges, profiles, symbols and bars) in its data directory.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the chart server. Requests are dispatched by path to one handler method per
 * endpoint; /servlet/UserConfigServer is dispatched again by its {@code action} parameter.
 * Replies are text lines ({@code \n} ends each), or the bytes a handler built, sent with a
 * Content-Length. Repeated slashes in a path count as one, and proxy-style absolute request URIs
 * (http://www.stats.example/servlet/LogServer...) are answered by their path.
 * <p>
 * Endpoints: {@code /AuthServlet} (login), {@code /servlet/UserConfigServer} (config.get and the
 * user data writes), {@code /servlet/QuoteDataServer} (price history, from {@link Quotes}),
 * {@code /applets/JavaChart/lookupSymbols.jsp}, the polling streams
 * {@code /servlet/QuoteStreamServer2} and {@code /servlet/com.prophetfinance.quote.StreamingQuoteServlet},
 * {@code /servlet/StatusServer}, {@code /servlet/UploadServer} (mail and print uploads, kept as
 * files), {@code /applets/javachart/PrintDoc.jsp} (the print and note page), {@code /servlet/LogServer}
 * (statistics lines, kept), and any other GET of a file under the code base directory
 * (images/*.gif). The socket stream is {@link QuoteSocket}. See
 * {@link UserStore} and {@link Profile} for the user data files.
 * <p>
 * Usage: {@code java stubs.StubServer [port [dataDir [streamPort [outDir [codeBase [barMillis]]]]]]},
 * defaults 80, {@code stubs/data}, 1127, {@code <dataDir>/out}, {@code src/main/resources/unnamed}
 * and 60000; "-" keeps a default. A stream port of -1 opens no socket stream; port 0 picks any
 * free port. It listens on the loopback address only.
 */
public class StubServer {
    /** One endpoint or config action: reads the call and adds its reply lines. */
    interface Handler {
        void handle(Call call) throws IOException;
    }

    /** One request: path, parameters (query, then a form body), and the reply being built. */
    static final class Call {
        final String method;
        final String path;
        final byte[] bytes;
        final String body;
        final Map<String, String> params = new LinkedHashMap<>();
        final List<String> out = new ArrayList<>();
        /** The signed-in user, for config actions. */
        String user;
        /** A reply of bytes rather than lines, and its content type. */
        byte[] raw;
        String type = "text/plain; charset=ISO-8859-1";

        Call(HttpExchange x) throws IOException {
            method = x.getRequestMethod();
            // "//applets/..." reads as a URI whose authority is "applets"
            URI u = x.getRequestURI();
            path = (u.getScheme() == null && u.getRawAuthority() != null ? "/" + u.getRawAuthority() : "") + u.getPath().replaceAll("/+", "/");
            bytes = x.getRequestBody().readAllBytes();
            body = new String(bytes, StandardCharsets.UTF_8);
            parse(x.getRequestURI().getRawQuery());
            String type = x.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                parse(body);
        }

        String param(String name) {
            return params.get(name);
        }

        /** The parameter, which must be present, non-blank and on one line. */
        String need(String name) {
            String v = params.get(name);
            if (v == null || v.trim().length() == 0)
                throw new IllegalArgumentException("missing " + name);
            if (v.indexOf('\n') >= 0 || v.indexOf('\r') >= 0)
                throw new IllegalArgumentException("line break in " + name);
            return v;
        }

        /** A parameter used as part of a key: as {@link #need}, and without '|'. */
        String needName(String name) {
            String v = need(name);
            if (v.indexOf('|') >= 0)
                throw new IllegalArgumentException("'|' in " + name);
            return v;
        }

        /** The parameters whose names start with prefix, with the prefix removed; one line each. */
        Map<String, String> withPrefix(String prefix) {
            Map<String, String> m = new LinkedHashMap<>();
            for (Map.Entry<String, String> e : params.entrySet())
                if (e.getKey().startsWith(prefix) && e.getKey().length() > prefix.length()) {
                    if ((e.getKey() + e.getValue()).matches("(?s).*[\\r\\n].*"))
                        throw new IllegalArgumentException("line break in " + e.getKey());
                    m.put(e.getKey().substring(prefix.length()), e.getValue());
                }
            return m;
        }

        private void parse(String raw) {
            if (raw == null)
                return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.length() > 0)
                    params.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s; // the client sends some values unencoded
            }
        }
    }

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final int port;
    private final UserStore users;
    private final Quotes quotes;
    private final QuoteSocket stream;
    private final File outDir;
    private final File codeBase;
    private final long started = System.currentTimeMillis();
    private final Map<String, Handler> paths = new HashMap<>();
    private final Map<String, Handler> configActions = new HashMap<>();
    private HttpServer server;
    private ExecutorService pool;

    /**
     * Port 0 picks any free port; see {@link #getPort()} after {@link #start()}. No socket
     * stream; files are kept in {@code <dataDir>/out}, the code base is
     * {@code src/main/resources/unnamed}, and a live bar comes every minute.
     */
    public StubServer(int port, File dataDir) throws IOException {
        this(port, dataDir, -1, new File(dataDir, "out"), new File("src/main/resources/unnamed"), 60000);
    }

    /**
     * @param streamPort port of the socket stream (I-8), 0 for any free one, -1 for none
     * @param outDir where mail, print uploads and statistics lines are kept
     * @param codeBase directory whose files are served for other GET paths (images/*.gif)
     * @param barMillis real milliseconds per live 1-minute bar, 0 for no live bars
     */
    public StubServer(int port, File dataDir, int streamPort, File outDir, File codeBase, long barMillis) throws IOException {
        this.port = port;
        this.users = new UserStore(dataDir);
        this.quotes = new Quotes(dataDir, barMillis);
        this.stream = streamPort < 0 ? null : new QuoteSocket(streamPort, quotes, barMillis);
        this.outDir = outDir;
        this.codeBase = codeBase;
        paths.put("/AuthServlet", this::auth);
        paths.put("/servlet/UserConfigServer", this::userConfig);
        paths.put("/servlet/QuoteDataServer", this::quoteData);
        paths.put("/applets/JavaChart/lookupSymbols.jsp", this::lookup);
        paths.put("/servlet/QuoteStreamServer2", this::streamBars);
        paths.put("/servlet/com.prophetfinance.quote.StreamingQuoteServlet", this::streamQuotes);
        paths.put("/servlet/StatusServer", this::status);
        paths.put("/servlet/UploadServer", this::upload);
        paths.put("/servlet/LogServer", this::logLine);
        paths.put("/applets/javachart/PrintDoc.jsp", this::printDoc);

        configActions.put("config.get", this::configGet);
        configActions.put("userlist.create", this::listCreate);
        configActions.put("userlist.delete", this::listDelete);
        for (String op : new String[] {"additem", "delitem", "addtag", "deltag"})
            configActions.put("userlist." + op, this::listChange);
        configActions.put("studyset.save", c -> profile(c).put("studyset." + c.needName("name"), c.need("value")));
        configActions.put("studyset.delete", c -> profile(c).remove("studyset." + c.needName("name")));
        configActions.put("spreadformula.save", c -> profile(c).put("spread.formula." + c.needName("name"), c.need("formula")));
        configActions.put("spreadformula.delete", c -> profile(c).remove("spread.formula." + c.needName("name")));
        configActions.put("userpref.save", c -> profile(c).putPrefs(c.withPrefix("jcpref.")));
        configActions.put("chartstyle.save", this::styleSave);
        configActions.put("chartstyle.remove", c -> profile(c).remove("style." + c.needName("name")));
        configActions.put("trendline.save", this::drawingsSave);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.createContext("/", this::dispatch);
        server.start();
        if (stream != null)
            stream.start();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        if (stream != null)
            stream.stop();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The socket stream's port after {@link #start()}, or -1 when there is none. */
    public int getStreamPort() {
        return stream == null ? -1 : stream.getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(arg(args, 0, "80"));
        File data = new File(arg(args, 1, "stubs/data"));
        StubServer s = new StubServer(port, data, Integer.parseInt(arg(args, 2, "1127")), new File(arg(args, 3, data + "/out")),
            new File(arg(args, 4, "src/main/resources/unnamed")), Long.parseLong(arg(args, 5, "60000")));
        s.start();
        System.out.println("StubServer on 127.0.0.1:" + s.getPort() + ", stream port " + s.getStreamPort() + ", data in " + data + ", files kept in " + s.outDir);
    }

    private static String arg(String[] args, int i, String def) {
        return args.length > i && !args[i].equals("-") ? args[i] : def;
    }

    // Dispatch

    private void dispatch(HttpExchange x) throws IOException {
        try {
            Call c = new Call(x);
            Handler h = paths.get(c.path);
            System.out.println(x.getRequestMethod() + " " + c.path + (c.param("action") == null ? "" : " action=" + c.param("action")));
            if (h == null && !staticFile(c)) {
                send(x, 404, Arrays.asList("not found: " + c.path));
            } else {
                if (h != null)
                    h.handle(c);
                if (c.raw != null)
                    send(x, 200, c.type, c.raw);
                else
                    send(x, 200, c.out);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            send(x, 500, Arrays.asList("error: " + e));
        } finally {
            x.close();
        }
    }

    private static void send(HttpExchange x, int status, List<String> lines) throws IOException {
        StringBuilder b = new StringBuilder();
        for (String line : lines)
            b.append(line).append('\n');
        // The client reads each byte as one character.
        send(x, status, "text/plain; charset=ISO-8859-1", b.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    /** A GET of a file under the code base directory (no "..") becomes the reply; false if none. */
    private boolean staticFile(Call c) throws IOException {
        File f = new File(codeBase, c.path);
        if (!c.method.equals("GET") || c.path.contains("..") || !f.isFile())
            return false;
        c.raw = Files.readAllBytes(f.toPath());
        String name = f.getName().toLowerCase(Locale.ROOT);
        c.type = name.endsWith(".gif") ? "image/gif" : name.endsWith(".png") ? "image/png"
            : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : name.endsWith(".html") ? "text/html"
            : name.endsWith(".txt") ? "text/plain" : "application/octet-stream";
        return true;
    }

    // Endpoints

    /**
     * /AuthServlet?action=login: by username and password, or by accountId alone. Accepts with
     * {@code <authkey>KEY</authkey>}; declines with a reply that has no such line.
     */
    private void auth(Call c) {
        String name = c.param("username");
        String account = c.param("accountId");
        String key = null;
        if ("login".equals(c.param("action")))
            key = name != null && name.length() > 0 ? users.login(name, c.param("password"))
                : account != null && account.length() > 0 ? users.loginAccount(account) : null;
        c.out.add(key != null ? "<authkey>" + key + "</authkey>" : "response.status|Error: Authorization declined");
        c.out.add("response.end");
    }

    /**
     * /servlet/UserConfigServer?action=...: runs the action for the user of {@code authkey}.
     * Replies {@code response.status|OK}, the action's lines, {@code response.end}; or
     * {@code response.status|Error: <text>}, {@code response.end}.
     */
    private void userConfig(Call c) throws IOException {
        String action = c.param("action");
        Handler h = configActions.get(action);
        c.user = users.userFor(c.param("authkey"));
        String error = null;
        try {
            if (h == null)
                error = "unknown action " + action;
            else if (c.user == null && !action.equals("config.get"))
                error = "invalid auth key";
            else
                h.handle(c);
        } catch (IllegalArgumentException e) {
            error = e.getMessage();
        }
        if (error != null)
            c.out.clear();
        c.out.add(0, error == null ? "response.status|OK" : "response.status|Error: " + error);
        c.out.add("response.end");
    }

    // UserConfigServer actions

    private Profile profile(Call c) throws IOException {
        return users.profile(c.user);
    }

    /**
     * content is a comma list of user.privileges, authkey, user.profile, stock.marketinfo and
     * future.marketinfo. Without an authkey parameter, a request for "authkey" signs in the user
     * named by the username parameter.
     */
    private void configGet(Call c) throws IOException {
        String key = c.param("authkey");
        List<String> content = Arrays.asList(c.param("content") == null ? new String[0] : c.param("content").split(","));
        if (key == null && content.contains("authkey"))
            c.user = users.userFor(key = users.newSession(c.param("username")));
        if (c.user == null)
            throw new IllegalArgumentException(key == null ? "not signed in" : "invalid auth key");
        for (String item : content) {
            if (item.equals("user.privileges"))
                c.out.addAll(users.privileges(c.user));
            else if (item.equals("authkey"))
                c.out.add("user.authkey|" + key);
            else if (item.equals("user.profile"))
                c.out.addAll(profile(c).lines());
            else if (item.equals("stock.marketinfo") || item.equals("future.marketinfo"))
                c.out.addAll(users.shared(item));
        }
    }

    private void listCreate(Call c) throws IOException {
        String name = c.needName("watchlistname");
        c.out.add("watchlist.id|" + profile(c).createWatchList(name));
        c.out.add("watchlist.name|" + name);
    }

    private void listDelete(Call c) throws IOException {
        String key = "watchlist." + c.needName("watchlistid");
        if (profile(c).get(key) == null)
            throw new IllegalArgumentException("no watch list " + c.param("watchlistid"));
        profile(c).remove(key);
    }

    /**
     * userlist.additem, delitem, addtag, deltag: one symbol of one watch list. An added item is
     * described by the symbol's description, or by the symbol when it is unknown.
     */
    private void listChange(Call c) throws IOException {
        String op = c.param("action").substring("userlist.".length());
        String symbol = c.needName("symbols");
        Quotes.Symbol s = quotes.symbol(symbol);
        if (!profile(c).changeWatchList(c.needName("watchlistid"), symbol, s == null ? symbol : s.description, op))
            throw new IllegalArgumentException("no watch list " + c.param("watchlistid"));
    }

    /** The {@code chartstyle.<k>=<v>} parameters replace style {@code name} as k=v|k=v... */
    private void styleSave(Call c) throws IOException {
        StringBuilder style = new StringBuilder();
        for (Map.Entry<String, String> e : c.withPrefix("chartstyle.").entrySet())
            style.append(style.length() == 0 ? "" : "|").append(e.getKey()).append('=').append(e.getValue());
        profile(c).put("style." + c.needName("name"), style.toString());
    }

    /**
     * Saved drawings of one symbol (the client's {@code serverPath} post): {@code value} is the
     * shapes joined by '|', with '+' sent as "%2B" inside the encoded value. An empty value
     * deletes them.
     */
    private void drawingsSave(Call c) throws IOException {
        String key = Profile.DRAWINGS + c.needName("symbol");
        String value = c.param("value") == null ? "" : c.param("value").replace("%2B", "+");
        if (value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0)
            throw new IllegalArgumentException("line break in value");
        if (value.length() == 0)
            profile(c).remove(key);
        else
            profile(c).put(key, value);
    }

    // Quotes

    /**
     * /servlet/QuoteDataServer?format=BINARY2&version=1&symbol=S&duration|startDate|endDate&
     * frequency|interval...: the text line {@code ok|S|description|N}, N big-endian records
     * (int year-1900, int month0*32+day, int minutes of day only when {@code interval} is given,
     * float open, high, low, close, long volume, int 0), then the footer lines markethours,
     * exchangeId, server and the user's saved drawings {@code trendline.S|shape|shape...} (when
     * the auth key is known), ending {@code response.end}. An unknown symbol gets
     * {@code error|Unknown symbol S} and {@code response.end}.
     */
    private void quoteData(Call c) throws IOException {
        String name = c.param("symbol") == null ? "" : c.param("symbol");
        Quotes.Symbol s = name.length() == 0 ? null : quotes.symbol(name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if (s == null) {
            out.writeBytes("error|Unknown symbol " + name + "\n");
        } else {
            boolean intraday = c.param("interval") != null;
            List<Quotes.Bar> bars = Quotes.history(s, c.params);
            out.writeBytes("ok|" + s.name + "|" + s.description + "|" + bars.size() + "\n");
            for (Quotes.Bar b : bars) {
                out.writeInt(b.time.getYear() - 1900);
                out.writeInt((b.time.getMonthValue() - 1) * 32 + b.time.getDayOfMonth());
                if (intraday)
                    out.writeInt(b.time.getHour() * 60 + b.time.getMinute());
                out.writeFloat((float) b.open);
                out.writeFloat((float) b.high);
                out.writeFloat((float) b.low);
                out.writeFloat((float) b.close);
                out.writeLong(b.volume);
                out.writeInt(0);
            }
            out.writeBytes("markethours|" + s.name + "|" + Quotes.hhmm(s.open) + "|" + Quotes.hhmm(s.close) + "\n");
            out.writeBytes("exchangeId|" + s.name + "|" + s.exchange + "\n");
            out.writeBytes("server|stubs.StubServer:" + getPort() + "\n");
            String user = users.userFor(c.param("authkey"));
            String drawings = user == null ? null : users.profile(user).get(Profile.DRAWINGS + name);
            if (drawings != null)
                out.writeBytes(Profile.DRAWINGS + name + "|" + drawings + "\n");
        }
        out.writeBytes("response.end\n");
        c.raw = bytes.toByteArray();
    }

    /** lookupSymbols.jsp?search=words: "Description (SYMBOL)" lines, or "*" when none match. */
    private void lookup(Call c) {
        for (Quotes.Symbol s : quotes.search(c.param("search") == null ? "" : c.param("search")))
            c.out.add(s.description + " (" + s.name + ")");
        if (c.out.isEmpty())
            c.out.add("*");
    }

    /**
     * QuoteStreamServer2?symbol=S[,S2...]&bar.start=HHMM&bar.interval=N&content=bar,info: for each
     * symbol, in the order of content, the {@code bar|...} lines of its latest day whose
     * N-minute bar starts after HHMM (the bar the chart holds last comes again, complete), and
     * its {@code info|...} line; then {@code response.end}.
     */
    private void streamBars(Call c) {
        int after = Quotes.minutesOf(intParam(c.param("bar.start"), 0));
        int interval = Math.max(1, intParam(c.param("bar.interval"), 1));
        List<String> content = Arrays.asList(c.param("content") == null ? new String[] {"bar"} : c.param("content").split(","));
        for (Map.Entry<String, Quotes.Symbol> s : symbols(c).entrySet())
            for (String item : content)
                if (item.equals("bar"))
                    for (Quotes.Bar b : Quotes.latestDay(s.getValue(), after, interval))
                        c.out.add(Quotes.barLine(s.getKey(), s.getValue(), b));
                else if (item.equals("info"))
                    c.out.add(Quotes.infoLine(s.getKey(), s.getValue()));
        c.out.add("response.end");
    }

    /** StreamingQuoteServlet?symbol=S[,S2...]: one {@code quote|...} line a symbol, then response.end. */
    private void streamQuotes(Call c) {
        for (Map.Entry<String, Quotes.Symbol> s : symbols(c).entrySet())
            c.out.add(Quotes.quoteLine(s.getKey(), s.getValue()));
        c.out.add("response.end");
    }

    /** The known symbols of the comma-separated symbol parameter by name; unknown ones are left out. */
    private Map<String, Quotes.Symbol> symbols(Call c) {
        Map<String, Quotes.Symbol> out = new LinkedHashMap<>();
        for (String name : (c.param("symbol") == null ? "" : c.param("symbol")).split(","))
            if (name.trim().length() > 0 && quotes.symbol(name.trim()) != null)
                out.put(name.trim(), quotes.symbol(name.trim()));
        return out;
    }

    private static int intParam(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    // Status, mail, statistics

    /** /servlet/StatusServer: the server's state as key|value lines, ending response.end. */
    private void status(Call c) {
        c.out.add("response.status|OK");
        c.out.add("server.time|" + LocalDateTime.now().format(STAMP));
        c.out.add("server.uptime|" + (System.currentTimeMillis() - started));
        c.out.add("stream.port|" + getStreamPort());
        c.out.add("response.end");
    }

    /** /servlet/UploadServer?cmd=...: dispatched by cmd. */
    private void upload(Call c) throws IOException {
        Map<String, byte[]> parts = parts(c.bytes);
        if ("mail.message".equals(c.param("cmd")))
            mail(c, parts);
        else if ("print.image".equals(c.param("cmd")))
            printImage(c, parts);
        else
            c.out.add("ERROR: unknown cmd " + c.param("cmd"));
    }

    /**
     * The parts of an upload body: each is {@code *<name>=<length>\n} and that many bytes. A body
     * that does not follow this gives the parts read before it.
     */
    private static Map<String, byte[]> parts(byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int at = 0;
        while (at < body.length && body[at] == '*') {
            int nl = at;
            while (nl < body.length && body[nl] != '\n')
                nl++;
            String head = new String(body, at + 1, Math.max(0, nl - at - 1), StandardCharsets.ISO_8859_1);
            int eq = head.indexOf('=');
            int length = eq < 0 ? -1 : intParam(head.substring(eq + 1), -1);
            if (length < 0 || nl + 1 + length > body.length)
                break;
            parts.put(head.substring(0, eq), Arrays.copyOfRange(body, nl + 1, nl + 1 + length));
            at = nl + 1 + length;
        }
        return parts;
    }

    /**
     * cmd=mail.message&from=&to=&subject= (each URL-encoded once), body
     * {@code *message=<length>\n<message>}, maybe followed by {@code *image=<length>\n<png>}:
     * kept as {@code <outDir>/mail/mail-N.txt} (From, To, Subject and Date lines, a blank line,
     * the message) and {@code mail-N.png}. Replies {@code OK mail-N}, or {@code ERROR: <text>}.
     */
    private void mail(Call c, Map<String, byte[]> parts) throws IOException {
        if (!parts.containsKey("message") || c.param("to") == null || c.param("to").trim().length() == 0) {
            c.out.add("ERROR: expected a recipient and a *message=<length> body");
            return;
        }
        String subject = c.param("subject") == null ? "" : c.param("subject");
        String mail = "From: " + c.param("from") + "\nTo: " + c.param("to") + "\nSubject: " + subject + "\nDate: "
            + LocalDateTime.now().format(STAMP) + "\n\n" + new String(parts.get("message"), StandardCharsets.ISO_8859_1);
        String name = keep("mail", "mail", ".txt", mail.getBytes(StandardCharsets.UTF_8));
        if (parts.containsKey("image"))
            Files.write(new File(outDir, "mail/" + name + ".png").toPath(), parts.get("image"));
        c.out.add("OK " + name);
    }

    /**
     * cmd=print.image&symbol=&duration=&frequency=&scope=&host=, body {@code *image=<length>\n<png>}:
     * kept as {@code <outDir>/print/print-N.png} with those parameters in {@code print-N.txt}.
     * Replies the id N, or {@code ERROR: <text>}.
     */
    private void printImage(Call c, Map<String, byte[]> parts) throws IOException {
        if (!parts.containsKey("image")) {
            c.out.add("ERROR: expected a *image=<length> body");
            return;
        }
        StringBuilder about = new StringBuilder();
        for (String key : new String[] {"symbol", "duration", "frequency", "scope", "host"})
            about.append(key).append('|').append(c.param(key) == null ? "" : c.param(key).replaceAll("[\r\n]", " ")).append('\n');
        String name = keep("print", "print", ".txt", about.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(new File(outDir, "print/" + name + ".png").toPath(), parts.get("image"));
        c.out.add(name.substring("print-".length()));
    }

    /**
     * /applets/javachart/PrintDoc.jsp (print.script, note.script): a form POST of symbol, title,
     * note, width, height and image (a base64 PNG), as the note and save-chart dialog sends it, is
     * kept as {@code <outDir>/print/print-N.png} and {@code .txt} and answered {@code OK N}. A GET
     * with {@code id=N} is an HTML page that shows the kept chart N with its details and prints
     * itself; with {@code &part=image} it is the PNG. An unknown id is an error (status 500).
     */
    private void printDoc(Call c) throws IOException {
        if (c.method.equals("POST") && c.param("image") != null) {
            StringBuilder about = new StringBuilder();
            for (String key : new String[] {"symbol", "title", "note", "width", "height"})
                about.append(key).append('|').append(c.param(key) == null ? "" : c.param(key).replace("\r", "").replace("\n", "\\n")).append('\n');
            String name = keep("print", "print", ".txt", about.toString().getBytes(StandardCharsets.UTF_8));
            Files.write(new File(outDir, "print/" + name + ".png").toPath(), Base64.getMimeDecoder().decode(c.param("image")));
            c.out.add("OK " + name.substring("print-".length()));
            return;
        }
        String id = c.param("id") == null ? "" : c.param("id");
        File png = new File(outDir, "print/print-" + id + ".png");
        if (!id.matches("[0-9]+") || !png.isFile())
            throw new IllegalArgumentException("no printed chart " + id);
        if ("image".equals(c.param("part"))) {
            c.raw = Files.readAllBytes(png.toPath());
            c.type = "image/png";
        } else {
            StringBuilder page = new StringBuilder("<html><head><title>Chart " + id + "</title></head><body onload=\"window.print()\">\n");
            for (String line : Files.readAllLines(new File(outDir, "print/print-" + id + ".txt").toPath(), StandardCharsets.UTF_8))
                page.append("<div>").append(line.replace("&", "&amp;").replace("<", "&lt;").replace("|", ": ")).append("</div>\n");
            page.append("<img src=\"PrintDoc.jsp?id=").append(id).append("&amp;part=image\">\n</body></html>\n");
            c.raw = page.toString().getBytes(StandardCharsets.UTF_8);
            c.type = "text/html; charset=UTF-8";
        }
    }

    /**
     * /servlet/LogServer?action=log&service=JC&message=text: appends {@code time|service|action|
     * message} (line breaks in the message as "\n") to {@code <outDir>/log/LogServer.log}.
     */
    private void logLine(Call c) throws IOException {
        File f = new File(outDir, "log/LogServer.log");
        f.getParentFile().mkdirs();
        String message = c.param("message") == null ? "" : c.param("message").replace("\r", "").replace("\n", "\\n");
        String line = LocalDateTime.now().format(STAMP) + "|" + c.param("service") + "|" + c.param("action") + "|" + message + "\n";
        synchronized (this) {
            Files.write(f.toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        c.out.add("response.status|OK");
        c.out.add("response.end");
    }

    /**
     * Writes the bytes to {@code <outDir>/<dir>/<prefix>-N<suffix>} with the next free N and
     * returns {@code <prefix>-N}.
     */
    private synchronized String keep(String dir, String prefix, String suffix, byte[] data) throws IOException {
        File d = new File(outDir, dir);
        d.mkdirs();
        int n = 1;
        while (new File(d, prefix + "-" + n + suffix).exists())
            n++;
        Files.write(new File(d, prefix + "-" + n + suffix).toPath(), data);
        return prefix + "-" + n;
    }
}
