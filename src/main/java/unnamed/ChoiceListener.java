package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class ChoiceListener implements ItemListener {
	private final FibonacciSettingsDialog owner;
	
	public ChoiceListener(FibonacciSettingsDialog owner) {
		this.owner = owner;
	}

	/**
	 * When the fields of the shown set are valid, they are kept and the chosen set is loaded.
	 * Otherwise the choice snaps back to the stored index.
	 */
	public final void itemStateChanged(ItemEvent e) {
    if (owner.validateValues()) {
      FibonacciSettingsDialog.setLevelSet(owner, FibonacciSettingsDialog.getLevelSetChoice(owner).getSelectedIndex());
      FibonacciSettingsDialog.reloadLevels(owner, false);
    } else {
      FibonacciSettingsDialog.getLevelSetChoice(owner).select(FibonacciSettingsDialog.getLevelSet(owner));
    }
  }

}
