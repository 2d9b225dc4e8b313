/*
 * Modal dialog asking for one line of text under a message label in a MaxLengthTextField;
 * focusInput selects the current text for replacement.
 */
package unnamed;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;

public class TextInputDialog extends BaseDialog {
    public MaxLengthTextField input;

    public TextInputDialog(Frame owner, String title, String message, int maxLength) {
        super(owner, title, true);
        buildInput(message, maxLength);
    }

    private final void buildInput(String message, int maxLength) {
        input = new MaxLengthTextField(this, 60, maxLength);

        panel.setLayout(new GridLayout(2, 1));

        panel.add(new Label(message));
        panel.add(input);

        pack();
    }

    public final String getText() {
        return input.getText();
    }

    public final void focusInput() {
        input.selectAll();
        input.requestFocus();
    }

    /**
     * Text longer than maxLength is cut before the dialog completes, e.g. 12 characters with a
     * limit of 10 keep the first 10.
     */
    public final void save() {
        if (input.getText().length() > input.maxLength) {
            input.setText(input.getText().substring(0, input.maxLength));
        }

        super.save();
    }

}
