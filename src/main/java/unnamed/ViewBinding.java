package unnamed;

/**
 * Plain holder tying a label and id to a ChartNode.
 */
public class ViewBinding {

	public String label;
	public int id;
	public ChartNode node;
}
