/*
 * Walks a bucket array from its last index down to 0 and follows each bucket's next chain. Keys
 * are returned boxed as Long, or else the values are returned.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A hashtable enumerator class. It enumerates either the keys or the values
 * of the given buckets.
 */
class LongHashEnumerator implements Enumeration {
    boolean returnKeys;
    int bucket;
    LongHashEntry[] buckets;
    LongHashEntry nextEntry;

    LongHashEnumerator(LongHashEntry[] buckets, boolean returnKeys) {
        this.buckets = buckets;
        this.returnKeys = returnKeys;
        // Starts at the array length, so the first post-decrement lands on the last bucket.
        bucket = buckets.length;
    }

    public final boolean hasMoreElements() {
        if (nextEntry != null) {
            return true;
        }
        // The post-decrement leaves bucket pointing at the bucket just taken, so the next scan
        // continues below it. On exhaustion it ends at -1.
        while (bucket-- > 0) {
            if ((nextEntry = buckets[bucket]) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works without a prior hasMoreElements call, because it runs the same bucket scan itself.
     * When no entries are left, it throws NoSuchElementException.
     */
    public final Object nextElement() {
        if (nextEntry == null) {
            while (bucket-- > 0) {
                if ((nextEntry = buckets[bucket]) != null) {
                    break;
                }
            }
        }
        if (nextEntry != null) {
            LongHashEntry e = nextEntry;
            nextEntry = e.next;
            return returnKeys ? new Long(e.key) : e.value;
        }
        throw new NoSuchElementException("LongHashtableEnumerator");
    }
}
