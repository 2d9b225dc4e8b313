package prophet.plugin;

import java.applet.Applet;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Hashtable;

import unnamed.Log;
import unnamed.MailSender;

/**
 * "Print Chart" plug-in. The chart image goes to the server's UploadServer together with the
 * symbol, duration, frequency, partner and host; the server keeps it and answers with its id. The
 * print page, print.script followed by that id, is then opened in the browser, which prints it.
 */
public class ChartPrinter {
    public ChartPrinter() {
    }

    /**
     * The command is not used; runPlugin passes null. Failures are only logged.
     */
    public void execute(String command, Hashtable parameters) {
        try {
            Applet applet = (Applet) parameters.get("applet");
            String id = upload(applet,
                    ImageEncoder.encode((Image) parameters.get("chart.image")),
                    (String) parameters.get("chart.symbol"),
                    (String) parameters.get("chart.duration"),
                    (String) parameters.get("chart.frequency"),
                    (String) parameters.get("chart.scope"),
                    (String) parameters.get("chart.host"));
            if (id == null) return;

            // Opened like Utils.showUrl does; in application mode the applet is its own context
            // and hands the page to BrowserLauncher.
            URL page = new URL((String) parameters.get("print.script") + id);
            applet.getAppletContext().showDocument(page, "_blank");
        } catch (Exception e) {
            Log.error("PRT.01: ", e);
        }
    }

    /**
     * POSTs the PNG to /servlet/UploadServer?cmd=print.image on the code-base host, with the chart
     * settings in the query string and the body framed like MailSender's: "*image=<len>\n" and the
     * bytes. The first reply line is the id, or null when it is missing or starts with "ERROR:".
     */
    private final String upload(Applet applet, byte[] image, String symbol, String duration,
                                String frequency, String scope, String host) throws Exception {
        StringBuffer script = new StringBuffer()
                .append("http://")
                .append(MailSender.getServerHost(applet)).append("/servlet/UploadServer?cmd=print.image")
                .append("&symbol=").append(URLEncoder.encode(symbol))
                .append("&duration=").append(URLEncoder.encode(duration))
                .append("&frequency=").append(URLEncoder.encode(frequency))
                .append("&scope=").append(URLEncoder.encode(scope))
                .append("&host=").append(URLEncoder.encode(host));

        URLConnection urlc = new URL(script.toString()).openConnection();
        urlc.setDoInput(true);
        urlc.setDoOutput(true);
        urlc.setUseCaches(false);
        urlc.setRequestProperty("Content-Type", "application/octet-stream");
        DataOutputStream output = new DataOutputStream(urlc.getOutputStream());
        output.writeBytes("*image=" + image.length + "\n");
        output.write(image);
        output.close();

        BufferedReader input = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
        String reply = input.readLine();
        input.close();

        if (reply == null || reply.startsWith("ERROR:")) {
            Log.warn("PRT.02: " + reply);
            return null;
        }
        return reply.trim();
    }
}
