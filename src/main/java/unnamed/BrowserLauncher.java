package unnamed;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Opens a URL in the system browser when the chart runs as an application.
 */
public class BrowserLauncher {

    /**
     * Uses java.awt.Desktop when it can browse, otherwise the platform's opener chosen by os.name.
     */
    public static final void openUrl(String url) throws IOException {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            try {
                Desktop.getDesktop().browse(new URI(url));
            } catch (java.net.URISyntaxException e) {
                throw new IOException("bad url: " + url);
            }
            return;
        }
        String os = System.getProperty("os.name", "").toLowerCase();
        String[] cmd;
        if (os.startsWith("windows"))
            cmd = new String[] {"rundll32", "url.dll,FileProtocolHandler", url};
        else if (os.startsWith("mac"))
            cmd = new String[] {"open", url};
        else
            cmd = new String[] {"xdg-open", url};
        Runtime.getRuntime().exec(cmd);
    }
}
