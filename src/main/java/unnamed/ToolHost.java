/*
 * Callbacks a tool uses toward its host: hit testing and descriptions against a scale, selection,
 * text and status updates, removal, lookups and the action panel.
 */
package unnamed;

public interface ToolHost {

    String describeAt(final ChartScale scale);

    boolean isHit(final int index, final ChartScale scale);

    void select();

    void deselect();

    void setIndex(final int index);

    void setText(final String text);

    void remove();

    String lookup(final String key);

    void setStatus(final String status);

    ActionPanel getPanel();
}
