package unnamed;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;

/**
 * Modal dialog that shows one line of text in a single-cell grid.
 */
public class MessageDialog extends BaseDialog {

    public MessageDialog(Frame owner, String title, String message) {
        super(owner, title, true);

        panel.setLayout(new GridLayout(1, 1));

        panel.add(new Label(message));

        pack();
    }

}
