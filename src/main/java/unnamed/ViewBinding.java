package unnamed;

/**
 * Plain holder tying a label and index to a ChartNode.
 */
public class ViewBinding {

	public String label;
	public int index;
	public ChartNode node;
}
