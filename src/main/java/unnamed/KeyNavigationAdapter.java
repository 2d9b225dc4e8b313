/*
 * Turns Down and Up arrow presses into moves on the watchlist panel's owner, passing whether
 * Control is held, and consumes them so the component's default handling skips them.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class KeyNavigationAdapter extends KeyAdapter {
	private final WatchlistPanel owner;
	
	public KeyNavigationAdapter(WatchlistPanel owner) {
		this.owner = owner;
	}
	
	public final void keyPressed(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_DOWN) {
      WatchlistPanel.getOwner(owner).move(e.isControlDown(), true);
      e.consume();
    } else if (e.getKeyCode() == KeyEvent.VK_UP) {
      WatchlistPanel.getOwner(owner).move(e.isControlDown(), false);
      e.consume();
    }
  }

}
