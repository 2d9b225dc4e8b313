/*
 * Reset button listener for FibonacciSettingsDialog: reloads the shown set's controls from the
 * default arrays, leaving the working copies unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class StyleDialogAction implements ActionListener {
    private final FibonacciSettingsDialog owner;

    public StyleDialogAction(FibonacciSettingsDialog owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent event) {
        FibonacciSettingsDialog.reloadLevels(owner, true);
    }
}
