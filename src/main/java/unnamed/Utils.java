/*
 * Static helpers: image loading with a shared cache, AWT colouring, reading lines from the code
 * base or a stream, sorting, time zones, platform queries and opening URLs through the applet
 * context. Both image loaders go through imageCache, so repeated names return the same Image and
 * waitForImages can wait on every loaded image.
 */
package unnamed;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.TextField;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import prophet.chart.JavaChart;

public class Utils {
    /**
     * Maps an image name to the Image from either loader; entries are never removed.
     */
    private static final Hashtable imageCache = new Hashtable();

    /**
     * An application reads images from class resources; otherwise the applet fetches them relative
     * to codeBase. A null result is logged and still returned.
     */
    public static final Image loadImage(String imageName) {
        Image image = null;

        if (JavaChart.isApplication()) {
            image = loadResourceImage(imageName);
        } else {
            if (imageName == null) return null;

            image = (Image) imageCache.get(imageName);

            if (image == null) {
                try {
                    GlobalContext globalContext = GlobalContext.getInstance();
                    image = globalContext.applet.getImage(globalContext.codeBase, imageName);
                    if (image != null) imageCache.put(imageName, image);
                } catch (NullPointerException e) {
                    Log.write("U.01A: " + imageName + " " + e);
                } catch (Exception e) {
                    Log.write("U.01: " + imageName);
                }
            }
        }

        if (image == null) Log.write("unable to load image: " + imageName);

        return image;
    }


    public static final Image loadResourceImage(String imageName) {
        if (imageName == null) return null;

        Image image = (Image) imageCache.get(imageName);

        if (image == null) {
            try {
                // Resources resolve relative to the Utils class; a missing one gives a null
                // stream, so the read throws and the method logs and returns null.
                Class referenceClass = (new Utils()).getClass();

                if (Log.debugEnabled) Log.write(imageName + " " + referenceClass.getName());

                InputStream stream = referenceClass.getResourceAsStream(imageName);
                byte data[] = stream.readAllBytes();

                if (Log.debugEnabled) Log.write(imageName + " " + data.length);

                stream.close();

                image = Toolkit.getDefaultToolkit().createImage(data);
                if (image != null) imageCache.put(imageName, image);
            } catch (Exception e) {
                Log.write("U.02: " + imageName);
            }
        }

        return image;
    }

    /**
     * Registers every cached image with one MediaTracker and blocks until all have loaded or
     * failed; any problem is printed and ignored.
     */
    public static final void waitForImages(Component owner) {
        try {
            MediaTracker mediaTracker = new MediaTracker(owner);
            Enumeration keys = imageCache.keys();

            int i = 0;

            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                Image im = (Image) imageCache.get(key);
                mediaTracker.addImage(im, i++);
            }
            mediaTracker.waitForAll();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public static final void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }

    /**
     * Passes elapsed seconds to DateUtil.formatDuration, e.g. a start 2500 ms ago gives 2.5,
     * producing prefix=<formatted> with a trailing space.
     */
    public static final String formatElapsed(String prefix, long startTime) {
        return prefix + "=<" + DateUtil.formatDuration((System.currentTimeMillis() - startTime) / 1000.0) + "> ";
    }

    /**
     * Colours are picked by type, with ChartButton tested together with Button; every component,
     * themed or not, gets the default font.
     */
    public static final void applyTheme(Component component) {
        try {
            if (component instanceof Choice) {
                component.setBackground(Colors.choiceBackground);
                component.setForeground(Colors.choiceForeground);
            } else if (component instanceof Checkbox) {
                component.setBackground(Colors.checkboxBackground);
                component.setForeground(Colors.checkboxForeground);
            } else if (component instanceof ChartButton || component instanceof Button) {
                component.setBackground(Colors.buttonBackground);
                component.setForeground(Colors.buttonForeground);
            } else if (component instanceof TextField) {
                component.setBackground(Colors.fieldBackground);
                component.setForeground(Colors.fieldForeground);
            }

            component.setFont(Fonts.defaultFont);
        } catch (Exception e) {
            Log.writeError("U.05: " + component, e);
        }
    }

    /**
     * Sets the colour on the container and each child, repainting the children and descending into
     * nested containers.
     */
    public static final void setBackgroundRecursive(Container component, Color color) {
        component.setBackground(color);

        for (int i = 0; i < component.getComponents().length; i++) {
            component.getComponents()[i].setBackground(color);
            component.getComponents()[i].repaint();
            if (component.getComponents()[i] instanceof Container)
                setBackgroundRecursive((Container) component.getComponents()[i], color);
        }
    }

    /**
     * Reads a text file relative to codeBase line by line, dropping lines that are just "*"; on
     * any error it returns the lines read so far, possibly none.
     */
    public static final Vector fetchLines(String fileName) {
        Vector result = new Vector();

        try {
            GlobalContext globalContext = GlobalContext.getInstance();

            URL url = new URL(globalContext.codeBase, fileName);

            if (Log.debugEnabled) Log.write("Load data from " + url.toString());
            URLConnection connection = url.openConnection();

            DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
            String line = null;

            while ((line = in.readLine()) != null) {
                if (line.equals("*")) continue;

                result.addElement(line);
            }

            in.close();
        } catch (Exception e) {
            Log.writeError("U.06: ", e);
        }

        return result;
    }

    /**
     * Falls back to a fixed text when the property is missing or cannot be read.
     */
    public static final String osName() {
        String osName = "Unknown OS";

        try {
            osName = System.getProperty("os.name");
            if (osName == null) osName = "Unknown OS";
        } catch (Throwable e) {
        }

        return osName;
    }

    /**
     * Same fallback scheme as osName, for the Java version.
     */
    public static final String javaVersion() {
        String javaVersion = "Unknown Java";

        try {
            javaVersion = System.getProperty("java.version");
            if (javaVersion == null) javaVersion = "Unknown Java";
        } catch (Throwable e) {
        }

        return javaVersion;
    }

    public static final boolean isMacOs() {
        return Utils.osName().indexOf("Mac") >= 0;
    }

    /**
     * The presence of java.util.Map decides between region time zone IDs and the short ones below.
     */
    private static final boolean hasCollections() {
        try {
            Class.forName("java.util.Map");

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static final boolean isJava14() {
        return javaVersion().startsWith("1.4");
    }

    public static final TimeZone easternTimeZone() {
        if (hasCollections())
            return TimeZone.getTimeZone("America/New_York");
        else
            return TimeZone.getTimeZone("EST");
    }

    public static final TimeZone centralTimeZone() {
        if (hasCollections())
            return TimeZone.getTimeZone("America/Chicago");
        else
            return TimeZone.getTimeZone("CST");
    }

    /**
     * Walks up starting from the parent, so the component itself is never checked; returns null
     * when no ancestor is a Frame.
     */
    public static final Frame getParentFrame(Component component) {
        Component c = component;

        while ((c = c.getParent()) != null && (!(c instanceof Frame))) ;

        return (Frame) c;
    }

    /**
     * Reads byte by byte, each byte taken as one char; '\r' is dropped and '\n' ends the line, so
     * "ab\r\n" gives "ab". Returns null only at end of stream with nothing read; a last line
     * without '\n' is still returned.
     */
    public static final String readLine(InputStream inputStream, long timeout) throws IOException {
        StringBuffer result = new StringBuffer(120);

        while (true) {
            int c = inputStream.read();

            if (c == -1) {
                if (result.length() == 0) {
                    return null;
                } else {
                    break;
                }
            } else if (c == '\r') {
                continue;
            } else if (c == '\n') {
                break;
            } else {
                result.append((char) c);
            }
        }

        return result.toString();
    }

    /**
     * In-place bubble sort by compareTo; each pass moves the largest remaining string to position
     * i and a pass without swaps ends early, e.g. ["b","c","a"] becomes ["b","a","c"] after the
     * first pass and ["a","b","c"] after the second.
     */
    public static final void sortStrings(Vector vector) {
        for (int i = vector.size() - 1; i >= 0; i--) {
            boolean finished = true;

            for (int k = 0; k < i; k++) {
                String s1 = (String) vector.elementAt(k);
                String s2 = (String) vector.elementAt(k + 1);

                if (s1.compareTo(s2) > 0) {
                    vector.setElementAt(s2, k);
                    vector.setElementAt(s1, k + 1);

                    finished = false;
                }
            }

            if (finished) break;
        }
    }


    /**
     * Returns false without an applet context or on any logged error; otherwise opens the URL in a
     * new window through "_blank".
     */
    public static final boolean showUrl(GlobalContext globalContext, String url) {
        try {
            if (globalContext.applet.getAppletContext() == null) return false;

            URL u = new URL(url);
            globalContext.applet.getAppletContext().showDocument(u, "_blank");

            return true;
        } catch (Exception e) {
            Log.writeError("U.07: ", e);
        }

        return false;
    }


}
