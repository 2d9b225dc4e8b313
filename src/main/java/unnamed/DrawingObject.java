/*
 * Contract for a drawable chart object. It is bound to a ChartScale, paints itself from flag bits
 * and a collisions vector, and exposes style, selection, id and text.
 */
package unnamed;

import java.awt.Graphics;
import java.util.Vector;

public interface DrawingObject {

    void setScale(final ChartScale scale);

    ChartScale getScale();

    void draw(final Graphics g, final int flags, final Vector collisions);

    String getLabel();

    int getStyle();

    boolean isSelected();

    void setTag(final String tag);

    int getId();

    String getTextValue();

    boolean isVisible();

    void setStyle(final int style);

    String getDescription();
}
