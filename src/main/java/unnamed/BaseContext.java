package unnamed;

import java.util.Hashtable;

/**
 * A named store of settings. A context made with a parent (a chart under the global context)
 * looks up every key it does not hold itself in its parent.
 */
public class BaseContext {
    private final String name;
    private final BaseContext parent;

    private Hashtable values = new Hashtable();

    public BaseContext(String name) {
        this(name, null);
    }

    public BaseContext(String name, BaseContext parent) {
        this.name = name;
        this.parent = parent;
    }

    /**
     * Stores a value of any kind in this context; it replaces the parent's value for this context.
     */
    public final void setValue(String key, Object value) {
        values.put(key, value);
    }

    public final void setBoolean(String key, boolean value) {
        setValue(key, new Boolean(value));
    }

    public final void setInt(String key, int value) {
        setValue(key, new Integer(value));
    }

    /**
     * The String form of the stored value, so an int stored with setInt(…, 40) reads "40".
     * Returns null when neither this context nor a parent holds the key.
     */
    public final String getSetting(String key) {
        Object value = values.get(key);
        if (value == null) {
            return parent != null ? parent.getSetting(key) : null;
        }
        return value.toString();
    }

    /**
     * True when the key holds true, either set with setBoolean or stored as "true" or "1".
     * A missing key counts as false.
     */
    public final boolean hasOption(String key) {
        return DateUtil.parseBoolean(getSetting(key), false);
    }
}
