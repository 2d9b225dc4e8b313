/*
 * Abstract base that hands type, style, filled flag and renderer straight to ChartShape.
 */
package unnamed;

public abstract class BaseDrawing extends ChartShape {

    public BaseDrawing(final int type, final int style, final boolean filled, final ChartRenderer renderer) {
        super(type, style, filled, renderer);
    }
}
