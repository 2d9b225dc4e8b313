package unnamed;

/**
 * Describes one server request: its type, the path (or path and POST body) to send, the callback
 * to report to, and the reply data once it has been read.
 */
public class LoaderParams {
    // number given by the caller
    public int id;
    // request type, e.g. "preconfig", "config", "default", "status", "streamdata", "quotedata"
    public String type;
    // the path with its query, or a String[] {path, postBody}
    public Object url;
    // the reply lines (a Vector), or data given up front
    public Object data;
    // the ParentApplet told when the request completes or fails
    public Object parent;
    // SavedSettings of a quote request
    public Object savedSettings = null;
    // HistoricalSeries a quote request fills
    public Object series = null;
    // the Request that runs this request
    public Request owner = null;
    // message left by the handler: the failure text, or the load summary on success
    public String errorMessage = null;

    public LoaderParams(int id, String type, Object url, Object data, ParentApplet parent) {
        this.id = id;
        this.type = type;
        this.url = url;
        this.data = data;
        this.parent = parent;
    }
}
