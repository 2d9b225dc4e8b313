package unnamed;

import java.util.Vector;

/**
 * Callback that keeps the item list delivered by a completed request.
 **/
public class ItemListCallback implements ParentApplet
{
	private Vector items = null;

	/**
	 * items is what getItems() gives until a request completes; null for none.
	 */
	public ItemListCallback(Vector items) {
		this.items = items;
	}

    public final Vector getItems() {
        return items;
    }

	/**
	 * The result must be a Vector. getItems() stays null until a request completes, and a failure
	 * only logs.
	 */
	public final void onDone(LoaderParams params) {
		items = (Vector)params.data;
	}

    public final void onError(LoaderParams params, Exception e) {
		Log.error("CACCC.02", e);
    }

}
