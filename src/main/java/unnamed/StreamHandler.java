package unnamed;

import java.util.Vector;

/**
 * Handler for every line-based request (all but quote data). It sends the request's path, or
 * {path, body} as a POST, keeps the reply lines as the request's data and reports to the
 * request's callback. In socket mode the reply ends at its response.end line rather than at the
 * end of the stream, since a socket may be kept open after it.
 */
public class StreamHandler extends DataStreamLoader {
    private boolean socketMode;
    // reply lines read so far
    private Vector lines = new Vector();

    public StreamHandler(LoaderParams params, boolean socketMode) {
        this.request = params;
        this.socketMode = socketMode;
        callback = (ParentApplet) params.parent;
        dataType = params.type;
        if (params.url instanceof String[]) {
            String[] parts = (String[]) params.url;
            path = parts[0];
            body = parts[1];
        } else {
            path = (String) params.url;
        }
    }

    /**
     * The thread running the request is its worker until it finishes or is stopped.
     */
    protected final boolean prepare() {
        worker = Thread.currentThread();
        return true;
    }

    /**
     * Every line is kept as read, blank lines and response.end included.
     */
    protected final boolean readData() {
        try {
            String line;
            while ((line = Utils.readLine(input, config.getDelay())) != null) {
                lines.addElement(line);
                if (socketMode && line.startsWith("response.end"))
                    break;
            }
            return true;
        } catch (Exception e) {
            failWithException("SH.server/load", "3#There was an error retreiving the data.", e);
            return false;
        }
    }

    /**
     * Stores the lines as the request's data and calls onDone, unless stopped before.
     */
    protected final boolean finish() {
        if (!isFinished()) {
            request.data = lines;
            if (callback != null)
                callback.onDone(request);
        }
        return true;
    }

    /**
     * Failures are logged; the callback hears of those with a user message while not stopped.
     */
    protected final void setFailure(String error, String detail, Exception e, boolean warn) {
        super.setFailure(error, detail, e, warn);
        Log.error(error + " type=" + dataType + " id=" + request.id + " transport=" + connection.getType()
                + " " + shownPath(), e);
        if (!isFinished() && detail != null) {
            request.errorMessage = detail;
            if (callback != null)
                callback.onError(request, e);
        }
    }
}
