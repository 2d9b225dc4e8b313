package unnamed;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;

public class TextInputDialog extends BaseDialog {
    public MaxLengthTextField input;

    /**
     * layout is passed on as the text field's maximum length.
     */
    public TextInputDialog(Frame owner, String title, String message, int layout) {
        super(owner, title, true);
        buildInput(message, layout);
    }

    private final void buildInput(String message, int layout) {
        input = new MaxLengthTextField(this, 60, layout);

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

    public final void save() {
        // Keeps only the first maxLength characters: with 10, "abcdefghijkl" becomes "abcdefghij".
        if (input.getText().length() > input.maxLength) {
            input.setText(input.getText().substring(0, input.maxLength));
        }

        super.save();
    }

}
