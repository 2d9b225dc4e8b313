package unnamed;

import java.awt.TextField;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Restricts input of a {@link KeyTextField} or {@link MaxLengthTextField} to its maximum number of characters;
 * backspace and delete are always let through. Pressing enter marks the field's
 * dialog as accepted and calls its confirm() method.
 **/
public class MaxLengthKeyFilter extends KeyAdapter
{
    private final BaseDialog panel;
    private final TextField textField;
    private final int limit;

    public MaxLengthKeyFilter(KeyTextField textField, SaveStyleDialog panel) {
        this.textField = textField;
        this.limit = textField.maxLength;
        this.panel = panel;
    }

    public MaxLengthKeyFilter(MaxLengthTextField textField, TextInputDialog panel) {
        this.textField = textField;
        this.limit = textField.maxLength;
        this.panel = panel;
    }

    public final void keyTyped(KeyEvent e) {
        // The handler is marked accepted before confirm() runs, so confirm() already sees the
        // accepted flag.
        if(e.getKeyChar() == '\n') {
            panel.confirmed = true;
            panel.confirm();
            return;
        }
        // The field's maxLength acts as the limit, so the field holds at most that many characters.
        // Backspace and delete always pass, and every other key at the limit is consumed.
        if(textField.getText().length() < limit || e.getKeyChar() == '\b' || e.getKeyChar() == '\177')
            return;
        e.consume();
    }
}
