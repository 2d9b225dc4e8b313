package unnamed;

import java.applet.Applet;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Mail message sender.
 */
public class MailSender {
    /**
     * Send mail.
     */
    public static final void sendMail(Applet applet,
                                      String sender,
                                      String to,
                                      String subject,
                                      String message) {
        sendMail(applet, sender, to, subject, message, null);
    }

    /**
     * Send mail with an image: after the message the body carries a second part, "*image=<len>\n"
     * and the image bytes. A null image sends the message alone.
     */
    public static final void sendMail(Applet applet,
                                      String sender,
                                      String to,
                                      String subject,
                                      String message,
                                      byte[] image) {
        try {
            sender = URLEncoder.encode(sender);
            to = URLEncoder.encode(to);
            subject = URLEncoder.encode(subject);
            String hostname = getServerHost(applet);
            // Sender, recipient and subject travel in the query string, each encoded once. The
            // message itself goes in the request body.
            StringBuffer script = new StringBuffer()
                    .append("http://")
                    .append(hostname).append("/servlet/UploadServer?cmd=mail.message")
                    .append("&from=").append(sender)
                    .append("&to=").append(to)
                    .append("&subject=").append(subject);

            URL url = new URL(script.toString());
            URLConnection urlc = url.openConnection();
            urlc.setDoInput(true);
            urlc.setDoOutput(true);
            urlc.setUseCaches(false);
            urlc.setRequestProperty("Content-Type", "text/html");
            DataOutputStream output = new DataOutputStream(urlc.getOutputStream());
            // send byte size
            output.writeBytes("*message=" + message.length() + "\n");
            // send message
            output.writeBytes(message);
            // send image
            if (image != null) {
                output.writeBytes("*image=" + image.length + "\n");
                output.write(image);
            }
            output.close();

            DataInputStream input = new DataInputStream(urlc.getInputStream());
            // read error message
            String errorMessage = input.readLine();
            if (errorMessage != null && errorMessage.startsWith("ERROR:"))
                Log.warn("M.01: " + errorMessage);
            // read data from server
            String s;
            while ((s = input.readLine()) != null)
                Log.warn("line: " + s);
            input.close();
        } catch (Exception e) {
            // Every failure is only logged, never thrown to the caller.
            Log.warn("M.02: " + message + "|" + to + "|" + subject + "|" + e);
        }
    } // end-sendMail

    /**
     * Get hostname.
     * @return server hostname
     */
    public static final String getServerHost(Applet applet) {
        // This fallback host is used when there is no applet or the codebase lookup fails.
        String hostname = "www.quotes.example";
        try {
            if (applet != null) {
                hostname = applet.getCodeBase().getHost().toLowerCase();
            }
        } catch (Exception ignore) { }
        return hostname;
    }
}
// end-MailSender class
