/*
 * Chained hash table keyed by long values, with a Long-keyed Dictionary interface that delegates
 * to the long-keyed methods. A key is also its own hash: its sign bit is masked off and the result
 * taken modulo the bucket count. When an insert of a new key finds count at the threshold, the
 * table grows to 2n+1 buckets and the insert is retried. Lookups, inserts, removals, enumerations,
 * cloning and toString synchronize on the table.
 */
package unnamed;

import java.util.Dictionary;
import java.util.Enumeration;

/*
 * Hashtable keyed by long values, with enumeration by keys or by values.
 */
public class LongKeyHashtable extends Dictionary implements Cloneable {

	/**
	 * Each bucket holds a singly linked chain of entries; new entries are pushed at the head.
	 */
	private LongHashEntry[] buckets;
	private int count, threshold;
	private float loadFactor;

	/**
	 * With the defaults, 101 buckets and factor 0.75 give a threshold of 75, since the cast
	 * truncates 75.75.
	 */
	public LongKeyHashtable(int bucketCount, float loadFactor) {
		if (bucketCount <= 0 || loadFactor <= 0.0)
			throw new IllegalArgumentException();
		this.loadFactor = loadFactor;
		buckets = new LongHashEntry[bucketCount];
		threshold = (int) (bucketCount * loadFactor);
	}

	public LongKeyHashtable() { this(101, 0.75f); }

	public final int size() { return count; }

	public final boolean isEmpty() { return count == 0; }

	public final synchronized Enumeration keys() { return new LongHashEnumerator(buckets, true); }

	public final synchronized Enumeration elements() { return new LongHashEnumerator(buckets, false); }

	public final synchronized Object getLong(long key) {

		LongHashEntry bucket[] = buckets;
		long hash = key;
		// For example, key 205 with 101 buckets lands in bucket 3; masking the sign bit keeps the
		// remainder non-negative for negative keys.
		int index = (int) ((hash & 0x7fffffffffffffffl) % bucket.length);
		LongHashEntry entry = bucket[index];
		for ( ; entry != null ; entry = entry.next) {
			if (entry.hash==hash && entry.key == key)
				return entry.value;
		}
		
		return null;
	}

	/**
	 * Keys other than Long throw InternalError instead of returning null.
	 */
	public final Object get(Object key) {
		if (!(key instanceof Long))
			throw new InternalError("key is not an Long");
		return getLong(((Long) key).longValue());
	}

	/**
	 * Capacity grows from n to 2n+1, so 101 becomes 203 with threshold 152. The existing entry
	 * objects are relinked into the new array, and each one is pushed at the head of its new
	 * chain.
	 */
	protected final void rehash() {
		int oldCapacity = buckets.length;
		LongHashEntry[] oldBuckets = buckets;

		int newCapacity = (oldCapacity * 2) + 1;

		LongHashEntry[] newBuckets = new LongHashEntry[newCapacity];

		threshold = (int) (newCapacity * loadFactor);
		buckets = newBuckets;

		// Re-hash old table - copy old nodes to new table.

		for (int i = oldCapacity ; i-- > 0 ; ) {

			for (LongHashEntry old = oldBuckets[i] ; old != null ; ) {

				LongHashEntry entry = old;
				old = old.next;
				int index = (int) ((entry.hash & 0x7fffffffffffffffl) % newCapacity);
				entry.next = newBuckets[index];
				newBuckets[index] = entry;
			}
		}
	}

	public final synchronized Object putLong(long key, Object value) {

		// Make sure the value is not null.

		if (value == null)
			throw new NullPointerException();

		LongHashEntry bucket[] = buckets;
		long hash = key;
		int index = (int) ((hash & 0x7fffffffffffffffl) % bucket.length);
		LongHashEntry entry = bucket[index];

		// Check if the key is in the bucket.

		for ( ; entry != null ; entry = entry.next) {

			if (entry.hash==hash && entry.key==key) {

				// If found, store the new value.

				Object oldValue = entry.value;
				entry.value = value;
				return oldValue;

			}
		}

		// Expand collision chain.

		if (this.count >= this.threshold) {  // no room for new value - enlarge backing array
			rehash();
			// The retry is needed because bucket and index still refer to the old array.
			return putLong(key, value);
		}

		LongHashEntry newEntry = new LongHashEntry();
		newEntry.hash = hash;
		newEntry.key = key;
		newEntry.value = value;
		newEntry.next = bucket[index];
		bucket[index] = newEntry;

		// Increase the count and return.

		count++;

		return null;
	}

	public final Object put(Object key, Object value) {
		if (!(key instanceof Long))
			throw new InternalError("key is not an Long");
		return putLong(((Long) key).longValue(), value);
	}

	/**
	 * Unlinks the matching entry by pointing its predecessor, or the bucket head, past it; a
	 * missing key returns null.
	 */
	public final synchronized Object removeLong(long key) {

		LongHashEntry bucket[] = buckets;
		long hash = key;
		int index = (int) ((hash & 0x7fffffffffffffffl) % bucket.length);
		LongHashEntry entry = bucket[index];
		LongHashEntry prev = null;
		for ( ; entry != null ; ) {
			if (entry.hash==hash && entry.key==key) {
				if (prev != null) {
					prev.next = entry.next;
				}
				else {
					bucket[index] = entry.next;
				}
				count--;
				return entry.value;
			}
			prev = entry;
			entry = entry.next;
		}

		return null;
	}

	public final Object remove(Object key) {
		if (!(key instanceof Long))
			throw new InternalError("key is not an Long    ");
		
		// The Long is auto-unboxed to call the long overload.
		return removeLong((Long)key);
	}

	/**
	 * Each chain head is cloned into a fresh bucket array, so the clone does not share the
	 * original's bucket array.
	 */
	public final synchronized Object clone() {
		try {
			LongKeyHashtable t = (LongKeyHashtable) super.clone();
			t.buckets = new LongHashEntry[buckets.length];
			for (int i=buckets.length; i-- > 0;) {
				t.buckets[i] = (buckets[i] != null)
					? (LongHashEntry) buckets[i].clone() : null;
			}
			return t;
		} catch (CloneNotSupportedException e) {

			throw new InternalError();
		}
	}

	/**
	 * Walks the key and value enumerations in parallel, which relies on both visiting entries in
	 * the same order.
	 */
	public final synchronized String toString() {
		
		// With an empty table max is -1, so the loop is skipped and the result is "{}".
		int max = size() - 1;
		StringBuffer buf = new StringBuffer();
		Enumeration keys = keys();
		Enumeration values = elements();
		buf.append("{");
		
		for (int i = 0; i <= max; i++) {
			String s1 = keys.nextElement().toString();
			String s2 = values.nextElement().toString();
			buf.append(s1 + "=" + s2);
			if (i < max)
				buf.append(", ");
		}
		buf.append("}");
		
		return buf.toString();
	}
	
}
