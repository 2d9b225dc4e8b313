/*
 * Each instance gets an id from a counter shared by all instances and names its thread from it. It
 * keeps the handler and saved settings taken from the load parameters. Completion is the finished
 * flag, which waitFor polls. close marks the worker stopped, interrupts its thread, and cancels
 * the watchdog and quote request.
 */
package unnamed;

/**
 * Base for a streaming worker. execute() wires the request and launches a thread that runs run();
 * subclasses signal completion through setDone.
 */
public abstract class StreamSucker implements RequestStarter, Request, Runnable {
  /**
   * Guards threadCounter so that two execute calls never get the same id; ids start at 1.
   */
  protected static Object counterLock = new Object();
  protected static int threadCounter = 1;

  protected int id = 0;
  protected SavedSettings settings = null;
  protected ParentApplet handler = null;
  protected boolean localOnly = false;

  protected Thread thread = null;
  protected boolean stopped = false;
  protected boolean finished = false;

  protected RequestWorker watchdog = null;
  protected Request quoteRequest = null;

  public StreamSucker(boolean localOnly) {
    this.localOnly = localOnly;
  }

  public final Request execute(LoaderParams req) {
    handler = (ParentApplet) req.parent;
    synchronized(counterLock) {
      id = threadCounter++;
    }
    settings = (SavedSettings) req.savedSettings;
    if (!localOnly) {
      Loader startHandler = RequestTask.createHandler(req.type, req);
      startHandler.setConnection(RequestTask.createConnection(req.type));
      startHandler.setConfig(BackoffPolicy.DEFAULT);
      watchdog = new RequestWorker(startHandler, this);
      watchdog.start();
      // Unless local-only, execute blocks up to the default backoff delay, or until setDone(true),
      // before the worker thread starts.
      waitFor(BackoffPolicy.DEFAULT.getDelay());
    }
    thread = new Thread(this, "StreamSucker-"+id);
    thread.start();
    return this;
  }

  public void close() {
    stopped = true;
    if (thread != null) {
      try {
        thread.interrupt();
      } catch (Exception ex) {
      }
    }
    if (watchdog != null) {
      watchdog.cancel();
    }
    watchdog = null;
    if (quoteRequest != null) {
      quoteRequest.close();
    }
    quoteRequest = null;
  }

  /**
   * Polls every 10 ms until finished is set or delay ms have passed, then returns finished; a
   * delay of zero or less returns the current flag at once.
   */
  public final boolean waitFor(long delay) {
    long start = System.currentTimeMillis();
    while (!finished && (System.currentTimeMillis() - start < delay)) {
      Utils.sleep(10);
    }
    return finished;
  }

  public final boolean isDone() {
    return finished;
  }

  public final void setDone(boolean value) {
    finished = value;
  }

  public abstract void run();

  public abstract Throwable getError();
}
