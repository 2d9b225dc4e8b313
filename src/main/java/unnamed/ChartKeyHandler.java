/*
 * Keyboard listener for a ChartPanel3. Up and Down arrows call move on chartExtras with the
 * Control state and are consumed, and any typed key sets the panel's controlFocused.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class ChartKeyHandler implements KeyListener	{
	final private ChartPanel3 chartPanel;
	
	public ChartKeyHandler(ChartPanel3 chartPanel) {
		this.chartPanel= chartPanel;
	}
	
	public final void keyPressed(KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.VK_DOWN) {
			// Down passes true as the second argument, and Up passes false.
			chartPanel.chartExtras.move(event.isControlDown(),true);
			event.consume();
		} else if (event.getKeyCode() == KeyEvent.VK_UP) {
			chartPanel.chartExtras.move(event.isControlDown(),false);
			event.consume();
		}
		
	}
	public final void keyReleased(KeyEvent event){}
	public final void keyTyped(KeyEvent event){
		chartPanel.controlFocused = true;
	}

}
