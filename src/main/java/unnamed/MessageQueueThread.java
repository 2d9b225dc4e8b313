/*
 * Delivers queued Message objects one at a time on its own thread, taking the head of queue under
 * the vector's lock and passing it to deliver, which is empty here and meant for subclasses. Each
 * pass sleeps 50 ms, so at most about 20 messages go out per second. instanceCount rises with
 * every construction and, once it is zero, governs shutdown.
 */
package unnamed;

import java.util.Vector;

public class MessageQueueThread extends Thread {
    /**
     * Holds Message objects in arrival order; reads and removals in run lock on this vector.
     */
    protected Vector queue = new Vector();

    protected long timeoutMillis = 0;
    protected int sentCount = 0;
    protected int queueSize = 0;

    public static int instanceCount = 0;

    public MessageQueueThread() {
        instanceCount++;
    }

    public final void run() {
        while (true) {
            // Once no instances remain, stop when the queue is empty or the grace period has run out
            if (instanceCount == 0) {
                boolean noMessages = false;
                synchronized (queue) {
                    if (queue.size() == 0) noMessages = true;
                }

                if (noMessages) {
                    queue.removeAllElements();
                    break;
                }

                // The first pass after instanceCount reaches zero sets a deadline 5000 ms ahead;
                // once it has passed, any remaining messages are dropped and the thread ends.
                if (timeoutMillis == 0) {
                    timeoutMillis = System.currentTimeMillis() + 1000 * 5;
                } else if (System.currentTimeMillis() > timeoutMillis) {
                    queue.removeAllElements();
                    break;
                }
            }

            try {
                Message m = null;
                synchronized (queue) {
                    if (queue.size() > 0) {

                        queueSize = queue.size();
                        sentCount++;

                        m = (Message) queue.elementAt(0);
                        queue.removeElementAt(0);
                    }
                }

                // Delivery runs outside the lock, so the queue is not held while deliver works; an
                // exception from it is logged and the loop goes on.
                if (m != null) {
                    if (Log.debugEnabled) Log.write(m.sender + "|" + m.text);
                    deliver(m.destination, m.type, m.sender, m.text);
                }

                Utils.sleep(50);
            } catch (Exception e) {
                Log.write("Error of delivering of message. " + Log.describe(e));
            }
        }
    }

    protected void deliver(String destination, String type, String sender, String text) {
    }

}
