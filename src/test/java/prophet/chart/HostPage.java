package prophet.chart;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Example host page: what the page that holds the applet does, and no more. It gives JavaChart its
 * parameters and code base through an applet stub, shows it in a frame, starts it, and calls its
 * public methods as the page's script would. Pages the chart asks to show are printed and kept in
 * shownDocuments. Run: java -cp target/classes:target/test-classes prophet.chart.HostPage
 * [codebase=http://localhost/] [USERNAME=demo] [symbol=IBM] ...
 */
public class HostPage implements AppletStub, AppletContext {
    public final JavaChart chart = new JavaChart();
    public final Frame frame = new Frame("Host page");
    public final Vector shownDocuments = new Vector();
    private final Hashtable parameters = new Hashtable();
    private URL codeBase;

    public HostPage(String[] args) throws Exception {
        parameters.put("codebase", "http://localhost/");
        parameters.put("USERNAME", "demo");
        for (int i = 0; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq > 0) parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        codeBase = new URL((String) parameters.get("codebase"));
        chart.setStub(this);
    }

    /** Shows the applet in the frame and runs init and start, as the browser does. */
    public final void start() {
        frame.add(chart);
        frame.setSize(760, 560);
        frame.setVisible(true);
        chart.init();
        chart.start();
        frame.validate();
    }

    /** Polls isReady() as a page script does before it calls the chart. */
    public final boolean waitReady(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!"true".equals(chart.isReady())) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(100);
        }
        return true;
    }

    public final void stop() {
        chart.stop();
        chart.destroy();
        frame.dispose();
    }

    public static void main(String[] args) throws Exception {
        HostPage page = new HostPage(args);
        page.start();
        if (!page.waitReady(30000)) {
            System.out.println("chart not ready");
            return;
        }
        JavaChart c = page.chart;
        // The duration and frequency apply to the next load; the price style is an index.
        c.setDuration("6m");
        c.setFrequency("w");
        c.loadSymbol("MSFT");
        System.out.println("symbol=" + c.getSymbol() + " duration=" + c.getDuration() + " frequency=" + c.getFrequency());
        c.setChartStyle("1");
        c.setShowVolume("false");
        System.out.println("style=" + c.getStyle());
        System.out.println("study sets=" + c.getExternalStudySetList() + " clonable=" + c.isClonable());
    }

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return codeBase; }
    public URL getCodeBase() { return codeBase; }
    public String getParameter(String name) { return (String) parameters.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { frame.setSize(width, height); }

    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public Applet getApplet(String name) { return null; }
    public Enumeration getApplets() { return new Vector().elements(); }
    public void showDocument(URL url) { showDocument(url, "_self"); }
    public void showDocument(URL url, String target) {
        System.out.println("show " + url + " in " + target);
        shownDocuments.addElement(url.toString());
    }
    public void showStatus(String status) { System.out.println(status); }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator getStreamKeys() { return new Vector().iterator(); }
}
