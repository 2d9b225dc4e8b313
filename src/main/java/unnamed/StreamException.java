package unnamed;

/**
 * Thrown when the socket quote streamer cannot open its stream on any of the streaming ports.
 * The controller then falls back to polling.
 */
public class StreamException extends Exception {

    public StreamException(String message) {
        super(message);
    }
}
