package unnamed;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Static helpers of the socket quote streamer: line reading, logging and the streamer's version,
 * which the handshake sends and the feedback message shows.
 */
public class StreamerInfo {

    private static final String VERSION = "2.0";

    /**
     * Next line of the stream without its line end, or null at the end of the stream. Each line
     * read is shown in the debug log.
     */
    public static final String readLine(BufferedReader in) throws IOException {
        String line = in.readLine();
        if (line != null)
            Log.debug("stream< " + line);
        return line;
    }

    /**
     * Logs the message after the tag of the part that reports it, e.g. "QuoteParser: ...".
     */
    public static final void log(String tag, String message) {
        Log.log(tag + ": " + message);
    }

    public static final String getVersion() {
        return VERSION;
    }
}
