/*
 * Extends DataListener with a callback for one IndicatorParams value and its key.
 */
package unnamed;

public interface KeyedDataListener extends DataListener
{
	public void receiveKeyed(String key, IndicatorParams value);
}
