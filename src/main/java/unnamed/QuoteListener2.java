package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The "turbo" quote streamer. It opens a socket to the streaming server on the first of the
 * streaming ports that answers, asks for the symbols with the auth key, and hands the lines that
 * come back to QuoteLoader2.parseQuotes on its own thread. The source name is the host, the
 * arguments are the ports and the context is the auth key.
 */
public class QuoteListener2 extends RequestThread {

    // how long the server may take to answer the request with its field header
    private static final int HEADER_TIMEOUT = 10000;

    private boolean bars = false;
    private boolean running = true;
    private Socket socket = null;
    private BufferedReader input = null;
    // the server's field header, "name|tag|type" triples
    private String fields = null;

    /**
     * Quote and bar streamer: quotes and bars of the given interval in minutes for each symbol of
     * the map, whose values are the symbols' IndicatorParams.
     */
    public QuoteListener2(KeyedDataListener listener, Hashtable symbolMap, Integer intervalMinutes,
            String host, Vector ports, String authKey) throws StreamException {
        super(listener, symbolMap, intervalMinutes, -1, host, ports, authKey);
        this.bars = true;
        open();
    }

    /**
     * Quote streamer for the symbols of the vector.
     */
    public QuoteListener2(DataListener listener, Vector symbols, String host, Vector ports,
            String authKey) throws StreamException {
        super(listener, symbols, -1, host, ports, authKey);
        open();
    }

    /**
     * Tries the ports in order. A port answers when it takes the connection and replies to the
     * request line with a non-empty field header within HEADER_TIMEOUT.
     */
    private final void open() throws StreamException {
        setName("QuoteListener2");
        String host = getSourceName();
        Vector ports = getArguments();
        String request = buildRequest();
        String reason = "no streaming port";
        for (int i = 0; i < ports.size(); i++) {
            String port = (String) ports.elementAt(i);
            try {
                socket = new Socket(host, Integer.parseInt(port));
                socket.setSoTimeout(HEADER_TIMEOUT);
                OutputStream out = socket.getOutputStream();
                out.write((request + "\r\n").getBytes("8859_1"));
                out.flush();
                input = new BufferedReader(new InputStreamReader(socket.getInputStream(), "8859_1"));
                fields = StreamerInfo.readLine(input);
                if (fields == null || fields.equals(""))
                    throw new IOException("no field header");
                // quotes may be minutes apart
                socket.setSoTimeout(0);
                StreamerInfo.log("QuoteListener2", "Streaming from " + host + ":" + port);
                return;
            } catch (Exception e) {
                reason = host + ":" + port + " " + Log.describe(e);
                StreamerInfo.log("QuoteListener2", "No stream from " + reason);
                closeSocket();
            }
        }
        throw new StreamException("Streaming failed: " + reason);
    }

    /**
     * The request line, e.g.
     * "symbol=IBM,MSFT&authkey=K&bar.interval=5&content=quote,bar&version=2.0". As with the
     * polling servlets the values are not encoded.
     */
    private final String buildRequest() {
        StringBuffer request = new StringBuffer("symbol=");
        Vector keys = getKeys();
        for (int i = 0; i < keys.size(); i++) {
            if (i > 0)
                request.append(',');
            request.append(keys.elementAt(i));
        }
        request.append("&authkey=").append(getContext());
        if (bars)
            request.append("&bar.interval=").append(getIndex()).append("&content=quote,bar");
        else
            request.append("&content=quote");
        request.append("&version=").append(StreamerInfo.getVersion());
        return request.toString();
    }

    public final void run() {
        execute();
    }

    /**
     * Reads the stream until it ends. If it failed while the streamer was still wanted, the
     * listener hears of it as a quote error, which switches the chart to polling.
     */
    public final void execute() {
        boolean ok = QuoteLoader2.parseQuotes(input, this, getListener(), fields);
        closeSocket();
        boolean wanted;
        synchronized (this) {
            wanted = running;
            running = false;
        }
        if (!wanted)
            return;
        if (ok) {
            StreamerInfo.log("QuoteListener2", "Stream ended by the server");
        } else {
            getListener().receiveQuoteError("The quote stream was interrupted.");
        }
    }

    /**
     * Closing the socket ends the read in execute; a stream ended this way is not reported.
     */
    public final void shutdown() {
        synchronized (this) {
            running = false;
        }
        closeSocket();
    }

    private final void closeSocket() {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
        }
    }
}
