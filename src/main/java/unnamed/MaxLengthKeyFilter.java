package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Restricts input of a {@link KeyTextField} to its maximum number of characters;
 * backspace and delete are always let through. Pressing enter marks the field's
 * dialog as accepted and calls its confirm() method.
 **/
public class MaxLengthKeyFilter extends KeyAdapter
{
    private final SaveStyleDialog panel;
    private final KeyTextField textField;

    public MaxLengthKeyFilter(KeyTextField textField, SaveStyleDialog panel) {
        this.textField = textField;
        this.panel = panel;
    }

    public final void keyTyped(KeyEvent e) {
        // The handler is marked accepted before confirm() runs, so confirm() already sees the
        // accepted flag.
        if(e.getKeyChar() == '\n') {
            ((BaseDialog)KeyTextField.getHandler(textField)).accepted = true;
            KeyTextField.getHandler(textField).confirm();
            return;
        }
        // textField.index acts as the limit, so the field holds at most index characters.
        // Backspace and delete always pass, and every other key at the limit is consumed.
        if(textField.getText().length() < textField.index || e.getKeyChar() == '\b' || e.getKeyChar() == '\177')
            return;
        e.consume();
    }
}
