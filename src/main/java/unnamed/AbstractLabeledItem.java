/*
 * Base for chart shapes built with kind 14 that always report not ranged, not selected and not
 * interactive.
 */
package unnamed;

public abstract class AbstractLabeledItem extends ChartShape {

	public AbstractLabeledItem(ChartRenderer renderer) {
		super(14, renderer);
	}

	public final boolean isRanged() {
		return false;
	}
	
	public final boolean isSelected() {
		return false;
	}
	
	public final boolean isInteractive() {
		return false;
	}
	
	public abstract String getStudyLabel();

}
