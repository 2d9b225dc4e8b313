package prophet.plugin;

import java.applet.Applet;
import java.awt.Frame;
import java.awt.Image;
import java.util.Hashtable;

import unnamed.Log;
import unnamed.MailSender;

/**
 * "Mail Chart..." plug-in. Asks for the recipient, sender, subject and message, then mails the
 * message with the chart image through MailSender. A closing line names the symbol and the site
 * the chart comes from.
 */
public class ChartMailer {
    public ChartMailer() {
    }

    /**
     * The command is not used; runPlugin passes null. Nothing is sent when the dialog is
     * cancelled; failures are only logged.
     */
    public void execute(String command, Hashtable parameters) {
        try {
            String symbol = (String) parameters.get("chart.symbol");
            MailDialog dialog = new MailDialog((Frame) parameters.get("frame"), "Mail Chart", "", "Chart of " + symbol);
            if (!dialog.showDialog()) return;

            String message = dialog.messageArea.getText() + "\n\n"
                    + symbol + " chart from " + parameters.get("chart.scope") + " (" + parameters.get("chart.host") + ")\n";
            MailSender.sendMail((Applet) parameters.get("applet"),
                    dialog.fromField.getText(),
                    dialog.toField.getText(),
                    dialog.subjectField.getText(),
                    message,
                    ImageEncoder.encode((Image) parameters.get("chart.image")));
        } catch (Exception e) {
            Log.error("CML.01: ", e);
        }
    }
}
