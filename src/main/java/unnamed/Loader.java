package unnamed;

/**
 * A request handler: run() performs the request over its Connection, waiting as long as its
 * BackoffPolicy allows. Implemented by DataStreamLoader.
 */
public interface Loader extends Runnable {
    /**
     * Fills in a connection and config not set beforehand; a handler may start its own worker
     * thread here.
     */
    public void initDefaults();
    public void setConnection(Connection connection);
    public void setConfig(BackoffPolicy config);
    public Throwable getError();
    /**
     * Marks the handler finished; a null message stops it quietly.
     */
    public void clearWorker(String message);
    public boolean isFinished();
    public boolean hasStage(int stage);
}
