/*
 * Holds an empty formulas table and entries vector; the public constructor ignores its StudyLoader
 * argument.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class StudyRegistry {
	public Hashtable formulas;
	public Vector entries;

	private StudyRegistry() {
		formulas = new Hashtable();
		entries = new Vector();
	}

	public StudyRegistry(StudyLoader studyloader) {
		this();
	}
}
