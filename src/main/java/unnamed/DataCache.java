/*
 * Holds cached entries with a timestamp; invalidate empties them only when given a strictly later
 * time, which then becomes lastUpdated.
 */
package unnamed;

import java.util.Vector;

public class DataCache 
{
	public Vector entries;
	public long lastUpdated;

	private final BaseContext source;
	
	public DataCache(BaseContext source)
	{
		this.source = source;
		this.entries = new Vector(10, 10);
		this.lastUpdated = 0;
	}
	public final void invalidate(long newLastUpdatedDate)
	{
		if(this.lastUpdated < newLastUpdatedDate)
		{
			this.lastUpdated = newLastUpdatedDate;
			this.entries.removeAllElements();
		}
	}
}
