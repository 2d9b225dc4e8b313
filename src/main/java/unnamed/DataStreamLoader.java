/*
 * Base for one remote data request that run() carries out. run() calls prepare(), opens connection
 * against GlobalContext.mainHost, polls the stream until bytes arrive, then calls readData() and
 * finish(), which subclasses supply. stage climbs from 0 to 3 as connect, wait and read succeed.
 * The timing fields hold a start time while their step runs and elapsed milliseconds afterwards.
 * initDefaults() must run before run() unless a connection and config were set, since run() uses
 * both directly.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;

/**
 * This object wraps all communication with a remote server into a single
 * set of generic operations that track the stage and timing of a request.
 **/
public abstract class DataStreamLoader implements Loader
{
    // supplies the delay used for connecting and waiting
    protected BackoffPolicy config = null;
    // data request parameters
    protected LoaderParams request = null;
    // network connection
    protected Connection connection = null;
    // completion callback and worker thread
    protected ParentApplet callback = null;
    protected Thread worker = null;

    // current stage
    protected int stage = 0;
    // any exception thrown in the last stage
    protected Throwable error = null;

    // input stream, path, body and data type for the current request
    protected DataInputStream input = null;

    protected String path;
    protected String body;
    protected String dataType;

    // timing fields
    protected long totalTime = 0L;
    protected long connectTime = 0L;
    protected long waitTime = 0L;
    protected long loadTime = 0L;

    /**
     * Fills in an HTTP connection and the default backoff policy only where none is set, so
     * earlier setConnection and setConfig calls are kept.
     */
    public void initDefaults() {
        if(connection == null)
            connection = new HttpConnection();
        if(config == null)
            config = BackoffPolicy.DEFAULT;
    }

	public void clearWorker(String message) {
		worker = null;
	}

	/**
	 * The path as the log shows it, with the auth key it sends hidden.
	 */
	protected final String shownPath() {
		// Example: with authKey k, a path containing '&authkey=k&x=1' is shown as
		// '&authkey=***&x=1'; a path without that exact text comes back unchanged.
		return path.replace("&authkey=" + GlobalContext.authKey, "&authkey=***");
	}

	public final boolean isFinished() {
		return worker == null;
	}

    /**
     * stage is 1 after connecting, 2 once data is waiting, and 3 after reading or any exit through
     * the finally block, so hasStage(2) is true after a success or a failure.
     */
    public final boolean hasStage(int s) {
        return stage >= s;
    }

    public final BackoffPolicy getConfig() {
        return config;
    }

    public final void setConfig(BackoffPolicy config) {
        this.config = config;
    }

    public final void setConnection(Connection connection) {
        this.connection = connection;
    }

    public final Throwable getError() {
        return error;
    }

    /**
     * Runs before connecting, so path and body must be ready when it returns true; false ends
     * run() without connecting or calling finish().
     */
    protected abstract boolean prepare();

    protected abstract boolean readData();

    protected abstract boolean finish();

    public final void run() {
        totalTime = System.currentTimeMillis();
        try {
            if(!prepare())
                return;
            connectTime = System.currentTimeMillis();
            try {
                connection.open(GlobalContext.mainHost, path, body, config.getDelay());
                input = new DataInputStream(new BufferedInputStream(connection.getStream()));
            }
            catch(FileNotFoundException e) {
                failWithException("BRL.not found ", "4#There was an error retreiving the data for your symbol.", e);
                return;
            }
            catch(Exception e) {
                failWithException("BRL.connect: " + config, "1#There was an error retreiving the data for your symbol.", e);
                return;
            }
            connectTime = System.currentTimeMillis() - connectTime;
            stage = 1;
            waitTime = System.currentTimeMillis();

            // wait until data arrives or the delay runs out
            waitForData: {
                try {
                    // Busy-polls input.available() until a byte is ready or more than
                    // config.getDelay() milliseconds have passed; the labelled break skips the
                    // timeout report.
                    do {
                        if(input.available() > 0)
                            break waitForData;
                    } while(System.currentTimeMillis() - waitTime <= config.getDelay());
                    fail("BRL.server/busy", "2#There was an error retreiving the data for your symbol.");
                    return;
                }
                catch(Exception e) {
                    failWithException("BRL.server/work", "3#There was an error retreiving the data for your symbol.", e);
                    return;
                }
            }
            waitTime = System.currentTimeMillis() - waitTime;
            stage = 2;
            loadTime = System.currentTimeMillis();
            boolean result;
            try {
                result = readData();
            }
            catch(Exception e) {
                failWithException("BRL.server/load", "3#There was an error retreiving the data for your symbol.", e);
                return;
            }
            loadTime = System.currentTimeMillis() - loadTime;
            stage = 3;
            // The early returns above still pass through finally, which closes the connection and
            // sets stage to 3, but they skip the total time and finish(); finish() runs only after
            // readData() returned true or after an exception reached the outer catch.
            if(!result)
                return;
        }
        catch(Exception e) {
            failWithException("BRL.general", null, e);
        }
        finally {
            try {
                if(connection != null)
                    connection.close();
            }
            catch(Exception e) { }

            stage = 3;
        }

        totalTime = System.currentTimeMillis() - totalTime;
        finish();
        try {
            // After a general exception input may still be null; then there is nothing to close.
            if(input != null)
                input.close();
        }
        catch(Exception e) {
            failWithException("BRL.close", null, e);
        }
    }

    /**
     * Warnings pass warn=true, so they leave SocketChecker.connected alone, but they still reset
     * error to null.
     */
    protected final void warn(String warning) {
        setFailure(warning, warning, null, true);
    }

    protected final void warnWithDetail(String warning, String detail) {
        setFailure(warning, detail, null, true);
    }

    protected final void fail(String error, String detail) {
        setFailure(error, detail, null, false);
    }

    protected final void failWithException(String error, String detail, Exception e) {
        setFailure(error, detail, e, false);
    }

    /**
     * Only failures clear SocketChecker.connected. The base version keeps only the exception, so
     * error becomes null when none is given; the error and detail strings are not stored here.
     */
    protected void setFailure(String error, String detail, Exception e, boolean warn) {
        if(!warn)
            SocketChecker.connected = false;
        this.error = e;
    }
}
