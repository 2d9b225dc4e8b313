/*
 * A handle on a running operation: wait for it with a timeout, poll or set its done flag, close
 * it, or read its error.
 */
package unnamed;

public interface Request {
	public void close();
	public boolean waitFor(long ms) throws InterruptedException;
	public boolean isDone();
	public void setDone(boolean done);
	public Throwable getError();
}
