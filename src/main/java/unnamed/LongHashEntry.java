/*
 * Chain node of a hashtable with long keys. clone recursively copies the rest of the chain but
 * shares the value objects.
 */
package unnamed;

class LongHashEntry {
	long hash;
	long key;
	Object value;
	LongHashEntry next;

	protected final Object clone() {
		LongHashEntry o = new LongHashEntry();
		o.hash = hash;
		o.key = key;
		o.value = value;
		o.next = (next != null ? (LongHashEntry) next.clone() : null);
		return o;
	}
}
