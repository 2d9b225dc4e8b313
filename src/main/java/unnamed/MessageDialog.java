package unnamed;

import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.StringTokenizer;

/**
 * Modal dialog that shows a message, one label per line of text. It is a plain message with an
 * OK button, a Yes/No question, or a question with a checkbox whose state is kept in checked.
 */
public class MessageDialog extends BaseDialog implements ItemListener {
    /** State of the checkbox; for dialogs without one it stays false. */
    public boolean checked;

    private Checkbox checkbox;

    public MessageDialog(Frame owner, String title, String message) {
        this(owner, title, message, false);
    }

    /**
     * With yesNo the buttons read Yes and No, and confirmed tells which one was pressed.
     * Otherwise only the OK button is shown.
     */
    public MessageDialog(Frame owner, String title, String message, boolean yesNo) {
        super(owner, title, true);

        if (yesNo) {
            okButton.setLabel("Yes");
            cancelButton.setLabel("No");
        } else {
            cancelButton.setVisible(false);
        }
        buildLayout(message);
    }

    /**
     * Adds a checkbox below the message, initially in the given state, with OK and Cancel.
     */
    public MessageDialog(Frame owner, String title, String message, String checkboxLabel, boolean checked) {
        super(owner, title, true);

        this.checked = checked;
        checkbox = new Checkbox(checkboxLabel, checked);
        checkbox.addItemListener(this);
        buildLayout(message);
    }

    private final void buildLayout(String message) {
        StringTokenizer lines = new StringTokenizer(message, "\n");

        panel.setLayout(new GridLayout(lines.countTokens() + (checkbox != null ? 1 : 0), 1));

        while (lines.hasMoreTokens()) {
            panel.add(new Label(lines.nextToken()));
        }
        if (checkbox != null) {
            panel.add(checkbox);
        }

        pack();
    }

    public final void itemStateChanged(ItemEvent e) {
        checked = checkbox.getState();
    }

}
