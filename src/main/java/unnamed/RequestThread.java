/*
 * Abstract thread holding the parameters of one request (listener, keys, request id, source name,
 * arguments and an opaque context) for a subclass's execute to act on. The keyed constructor
 * copies a table of IndicatorParams into a key vector and a lookup table, trimming and
 * upper-casing each key so lookup can match without regard to case.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class RequestThread extends Thread 
{
	private DataListener listener = null;
	private Vector keys = null;
	private Hashtable valuesByKey = null;
	private int requestId = -1;
	private int index = 0;
	private String sourceName = null;
	private Vector arguments = null;
	private Object context = null;
	
	public RequestThread(DataListener l, Vector k, int i, String source, Vector args, Object o)
	{
		super();
		this.listener = l;
		this.keys = k;
		this.requestId = i;
		this.sourceName = source;
		this.arguments = args;
		this.context = o;
	}
	public RequestThread(KeyedDataListener l, Hashtable keyedValues, Integer i, int rid, String source, Vector args, Object o)
	{
		super();
		this.listener = l;
		this.requestId = rid;
		this.sourceName = source;
		this.arguments = args;
		this.context = o;
		// Unboxes the Integer, so a null argument throws here.
		this.index = i;
		this.keys = new Vector(keyedValues.size());
		this.valuesByKey = new Hashtable(keyedValues.size() * 2);
		Enumeration e = keyedValues.keys();
		while(e.hasMoreElements()) 
		{
			String key = (String)e.nextElement();
			IndicatorParams value = (IndicatorParams)keyedValues.get(key);
			String trimmed = key.trim().toUpperCase();
			this.keys.addElement(trimmed.trim().toUpperCase());
			this.valuesByKey.put(trimmed, value);
		}
	}
	public final DataListener getListener()
	{
		return this.listener;
	}
	public final Vector getKeys()
	{
		return this.keys;
	}
	public final boolean hasRequestId()
	{
		// A negative id, the default -1, means none was given; getRequestId then reports 0.
		return this.requestId >= 0;
	}
	public final int getRequestId()
	{
		return this.requestId < 0 ? 0 : this.requestId;
	}
	public final String getSourceName()
	{
		return this.sourceName;
	}
	public final Vector getArguments()
	{
		return this.arguments;
	}
	public final Object getContext()
	{
		return this.context;
	}
	public final IndicatorParams lookup(String index)
	{
		try
		{
			// Upper-cases but does not trim the argument; a null argument or a table built by the
			// unkeyed constructor throws inside the try and yields null, as does an absent key.
			return (IndicatorParams)this.valuesByKey.get(index.toUpperCase());
		}
		catch(Exception e)
		{
			return null;
		}
	}
	public final int getIndex()
	{
		return this.index;
	}
	
	public abstract void execute();
}
