package unnamed;

import java.util.Vector;

/**
 * Callback that keeps the item list delivered by a completed request.
 **/
public class ItemListCallback implements ParentApplet
{
	private Vector items = null;

    public final Vector getItems() {
        return items;
    }

	/**
	 * The result must be a Vector. getItems() stays null until a request completes, and a failure
	 * only logs.
	 */
	public final void onComplete(LoaderParams params) {
		items = (Vector)params.result;
	}

    public final void onFailure(LoaderParams params, Exception e) {
		Log.error("CACCC.02", e);
    }

}
