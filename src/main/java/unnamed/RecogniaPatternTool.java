package unnamed;

import java.awt.Graphics;
import java.util.Vector;

/**
 * Draws nothing at all; it only supplies a fixed description.
 */
public class RecogniaPatternTool extends ChartShape {

	/**
	 * Type code 12, the pattern code that ChartStudyPanel.isCommandEnabled never enables.
	 */
	public RecogniaPatternTool(final ChartRenderer renderer) {
		super(12, renderer);
	}

	@Override
	public final void draw(final Graphics g, final int flags, final Vector collisions) {
	}

	@Override
	public final String getDescription() {
		return "Recognia Pattern";
	}
	
}
