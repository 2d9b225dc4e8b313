/*
 * An AWT Choice that passes itself to Utils.applyTheme right after construction.
 */
package unnamed;

public class WatchListChoice extends java.awt.Choice 
{
	public WatchListChoice() 
	{
		super();
		Utils.applyTheme(this);
	}
}
