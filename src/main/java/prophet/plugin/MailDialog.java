package prophet.plugin;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;

import unnamed.BaseDialog;

/**
 * Modal dialog of the mail and feedback plug-ins: To, From and Subject fields above the message
 * text. After showDialog() returns true the fields hold what is to be sent.
 */
public class MailDialog extends BaseDialog {
    public TextField toField;
    public TextField fromField;
    public TextField subjectField;
    public TextArea messageArea;

    /**
     * The To field starts with to and the Subject field with subject; From and the message start
     * empty.
     */
    public MailDialog(Frame owner, String title, String to, String subject) {
        super(owner, title, true);

        toField = new TextField(to, 40);
        fromField = new TextField(40);
        subjectField = new TextField(subject, 40);
        messageArea = new TextArea(10, 50);

        Panel labels = new Panel(new GridLayout(3, 1));
        labels.add(new Label("To:"));
        labels.add(new Label("From:"));
        labels.add(new Label("Subject:"));

        Panel fields = new Panel(new GridLayout(3, 1));
        fields.add(toField);
        fields.add(fromField);
        fields.add(subjectField);

        Panel header = new Panel(new BorderLayout());
        header.add("West", labels);
        header.add("Center", fields);

        panel.setLayout(new BorderLayout());
        panel.add("North", header);
        panel.add("Center", messageArea);

        pack();
    }

    /**
     * Starts in the To field, or in the From field when the address is fixed.
     */
    public final void focusInput() {
        if (toField.isEditable()) {
            toField.requestFocus();
        } else {
            fromField.requestFocus();
        }
    }
}
