package unnamed;

import java.util.Vector;

/**
 *
 * A RequestTask runs a request on a separate worker thread.
 *
 * For convenience of use, we provide a static method (request) to initiate
 * a task and wait for the result, as well as methods to create a custom task.
 *
 */
public class RequestTask implements RequestStarter, Request {
	// Assign each request task a unique identifier
	
	private static Object lock = new Object();
	/**
	 * Ids come from a shared counter under the static lock, so concurrent executes get distinct
	 * ids starting at 1.
	 */
	private static int nextId = 1;
	private int id = 0;

	private RequestWorker worker;
	private Loader handler;
	private BackoffPolicy backoffPolicy;
	private volatile boolean done = false;

	public RequestTask() {
		this(BackoffPolicy.DEFAULT);
	}

	public RequestTask(BackoffPolicy backoffPolicy) {
		this.backoffPolicy = backoffPolicy;
	}

	/**
	 * Runs the request on a new RequestWorker thread and returns at once. Completion is reported
	 * through setDone.
	 */
	public final Request execute(LoaderParams request) {
		synchronized (lock) {
			this.id = nextId++;
		}
		// Initiate retrieval operation in separate thread of execution

		request.owner = this;
		// The handler, its connection and its backoff policy are all set before the worker thread
		// starts.
		handler = createHandler(request.type, request);
		handler.setConnection(createConnection(request.type));
		handler.setConfig(backoffPolicy);
		worker = new RequestWorker(handler,this);
		worker.start();
		
		return this;
	}

	/**
	 * Repeated calls are harmless because the worker is cleared after cancelling.
	 */
	public final void close() {
		if (worker != null) {
			worker.cancel();
		}
		worker = null;
	}

	/**
	 * Polls every 10 ms. It returns whether the request was done when the loop stopped, so a 30000
	 * ms timeout means about 3000 checks at most.
	 */
	public final boolean waitFor(long timeout) throws InterruptedException {
		long started = System.currentTimeMillis();
		while (!done && System.currentTimeMillis() - started < timeout) {
			Thread.sleep(10);
		}
		return done;
	}

	public final boolean isDone() {
		return done;
	}

	public final void setDone(boolean done) {
		this.done = done;
	}
		
	public final Throwable getError() {
		// handler is null until execute has run.
		return handler.getError();
	}

	// Creates the handler for the request type

	public static final Loader createHandler(String type, LoaderParams request) {
		// Stream requests use the socket-mode handler only while a socket is connected. Every
		// other type except quote and preload data gets the non-socket handler.
		if (type.equals("quotedata") || type.equals("preloaddata")) {
			return new QuoteLoader(request);
		} else if (type.equals("streamdata") && SocketChecker.connected) {
			return new StreamHandler(request, true);
		} else {
			return new StreamHandler(request, false);
		}
	}

	// Creates the connection for the request type

	public static final Connection createConnection(String type) {
		// Status requests always use StatusConnection, whatever the socket state.
		if (SocketChecker.connected || type.equals("status"))
			return new StatusConnection();

		return new HttpConnection();
	}

	// Static method to fetch a response from the server

	public static final Vector fetch(String path) {
		return request(path, null);
	}

	// Sends a request and waits up to 30 seconds for its items

	public static final Vector request(String path, String body) {
	
		ItemListCallback callback = new ItemListCallback(null);
		// With a body the data is a two-element array, otherwise the path string alone.
		Object data = (body != null) ? new String[] {path, body} : path;
		Request request = new RequestTask().execute(new LoaderParams(0, "default", data, null, callback));

		try 
		{
			// Gives null on timeout or any exception while waiting. Otherwise it gives the items
			// the callback collected.
			if (!request.waitFor(30000))
			{
				Log.error("Request timeout: " + path);
				request.close();
				return null;
			}
		} 
		catch (Exception e) 
		{
			Log.logError("DP.002: " + path, e);
			request.close();
			return null;
		}

		return callback.getItems();
	}
}
