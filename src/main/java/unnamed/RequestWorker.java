package unnamed;

/**
 * Thread that runs a request's handler off the caller's thread and marks the owning Request done
 * when the handler is through. cancel() stops the handler quietly.
 */
public class RequestWorker extends Thread {
    private Loader handler;
    private Request owner;

    public RequestWorker(Loader handler, Request owner) {
        super("RequestWorker");
        this.handler = handler;
        this.owner = owner;
    }

    /**
     * A handler that starts its own worker thread in initDefaults (QuoteLoader) is waited for until
     * it reaches its last stage or is stopped; any other handler runs on this thread. The owner is
     * marked done only when the handler got through without an exception and was not stopped, so
     * a failed request leaves its waitFor to time out.
     */
    public final void run() {
        handler.initDefaults();
        if (!(handler instanceof QuoteLoader)) {
            handler.run();
        } else {
            while (!handler.isFinished() && !handler.hasStage(3))
                Utils.sleep(10);
        }
        if (!handler.isFinished() && handler.getError() == null)
            owner.setDone(true);
    }

    /**
     * The handler stops quietly: no callback follows, and the owner is not marked done.
     */
    public final void cancel() {
        handler.clearWorker(null);
    }
}
