package prophet.plugin;

import java.applet.Applet;
import java.awt.Frame;
import java.util.Hashtable;

import unnamed.Log;
import unnamed.MailSender;

/**
 * "Send Feedback..." plug-in. Asks for the sender, subject and the user's comments, then mails them
 * to mailAddress through MailSender, followed by the diagnostic message the chart passes in.
 */
public class Feedback {
    public Feedback() {
    }

    /**
     * The command is not used; runPlugin passes null. The recipient is fixed to mailAddress.
     * Nothing is sent when the dialog is cancelled; failures are only logged.
     */
    public void execute(String command, Hashtable parameters) {
        try {
            String mailAddress = (String) parameters.get("mailAddress");
            MailDialog dialog = new MailDialog((Frame) parameters.get("frame"), "Send Feedback", mailAddress, "Feedback");
            dialog.toField.setEditable(false);
            if (!dialog.showDialog()) return;

            MailSender.sendMail((Applet) parameters.get("applet"),
                    dialog.fromField.getText(),
                    mailAddress,
                    dialog.subjectField.getText(),
                    dialog.messageArea.getText() + "\n\n" + parameters.get("message"));
        } catch (Exception e) {
            Log.error("FB.01: ", e);
        }
    }
}
