package unnamed;

/**
 * Abstract ChartShape that adds nothing beyond passing its arguments up.
 */
public abstract class BaseDrawing extends ChartShape {

    public BaseDrawing(final int icon_id, final int handles, final boolean sticky_notes, final ChartRenderer panel) {
        super(icon_id, handles, sticky_notes, panel);
    }
}
