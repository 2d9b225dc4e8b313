package unnamed;

/**
 * A rectangle of the chart in pixels, with its edges and the baseline of the text drawn in it:
 * the plot area, the info strip, and the label rows of the panes and indicators.
 */
public class ChartArea {
    public int left, top, right, bottom;
    public int width, height;
    /**
     * Text in the area is drawn 3 pixels above this y, which is the bottom edge. In the label
     * rows of the panes, width is that of the value the info strip writes at the plot's right end.
     */
    public int baseline;

    public final void setBounds(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.right = left + width;
        this.bottom = top + height;
        this.baseline = bottom;
    }
}
