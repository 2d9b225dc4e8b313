/*
 * Top-level AWT frame that hosts a chart. createFor sizes and places a new window from an existing
 * chart panel, and the constructor clamps those bounds to the screen. The move and resize
 * listeners report bounds to the owning controller and keep the window at least 250 pixels wide.
 * Window insets are learned on the first show() and kept statically, so later windows are grown by
 * them at construction. Events go to chartPanel when it is set and to the applet otherwise.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import prophet.chart.JavaChart;

/**
 * This class is the top level frame for a chart window. Its events go to the
 * attached chart panel if one is set, otherwise to the applet.
 **/
public class ChartWindow extends Frame implements Fonts, WindowListener, ComponentListener
{
    /**
     * Shared by every window and null until a window is first shown; after that the constructor
     * and createFor add these borders to the bounds they are given.
     */
    private static Insets windowInsets = null;

    public static final ChartWindow createFor(GlobalContext session, ChartPanel3 parent) {
        Dimension size = parent.getSize();

        // A parent narrower than 2 pixels is swapped for the panel of the most recent chart
        // controller, when that is a different panel, and that panel's size is used instead.
        if(size.width < 2 && session.charts.lastElement() != null && session.charts.lastElement() instanceof ChartController) {
            ChartPanel3 frame = ((ChartController)session.charts.lastElement()).frame;
            if(frame != null && frame != parent) {
                parent = frame;
                size = parent.getSize();
            }
        }

        // getLocationOnScreen needs a showing component, so a hidden parent, or one 1 pixel wide
        // or less, falls back to its stored frameX, frameY, frameWidth and frameHeight.
        if(!parent.isShowing() || size.width <= 1)
            return new ChartWindow(session, parent.frameX, parent.frameY, parent.frameWidth, parent.frameHeight);

        Point location = parent.getLocationOnScreen();
        if(windowInsets != null && parent.isDetached()) {
            location.x+= windowInsets.left;
            location.y+= windowInsets.top;
        }

        // Negative screen coordinates are replaced by the parent's frame position.
        if (location.x < 0 || location.y < 0) {
            location.x = parent.frameX;
            location.y = parent.frameY;
        }
        return new ChartWindow(session, location.x, location.y, size.width, size.height);
    }

    private GlobalContext session;
    public ChartPanel3 chartPanel;

    private int lastWidth;
    private int lastHeight;

    public ChartWindow(GlobalContext session, int x, int y, int width, int height) {
        if(windowInsets != null) {
            Log.debug(new StringBuffer().append("offsetting by windowInsets: ").append(windowInsets).toString());
            width+= windowInsets.left + windowInsets.right;
            height+= windowInsets.top + windowInsets.bottom;
        }
        this.session = session;

        String name = "";
        for(int i = 0; i < titleParts.length; i ++)
            name = new StringBuffer().append(name).append(titleParts[i]).toString();

        setTitle(name);

        try {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Example: on a 1280x1024 screen, a width of 1240 is at least 1230, so x becomes 25
            // and width 1230; a height of 1000 is at least 949, so y becomes 25 and height 949.
            if(width >= screenSize.width - 50) {
                x = 25;
                width = screenSize.width - 50;
            }

            if(height >= screenSize.height - 75) {
                y = 25;
                height = screenSize.height - 75;
            }
        }
        catch(Exception e) {
            Log.error("CF.01", e);
        }

        resize(width, height);
        setLayout(new BorderLayout());
        move(x, y);

        lastWidth = size().width;
        lastHeight = size().height;
        addWindowListener(this);
        addComponentListener(this);
    }

    /**
     * Runs on every move and resize: the controller captures the bounds first, then a window
     * narrower than 250 pixels is widened back to 250, and the size is only recorded once it is
     * wide enough.
     */
    private final void enforceMinimumWidth() {
        ChartController controller = session.findChartByFrame(this);
        if(controller != null)
            controller.captureWindowBounds();
        if(lastWidth == size().width && lastHeight == size().height)
            return;
        if(size().width < 250)
            resize(250, size().height);
        else {
            lastWidth = size().width;
            lastHeight = size().height;
        }
    }

    public final boolean handleEvent(Event event) {
        if(chartPanel != null)
            return chartPanel.handleEvent(event);
        return session.applet.handleEvent(event);
    }

    public final void show() {
        super.show();
        // This step runs only on the first show: the insets are captured for all later windows,
        // and this window is enlarged by them because it was built before they were known.
        if(windowInsets == null) {
            windowInsets = getInsets();
            Dimension size = getSize();
            setSize(size.width + windowInsets.left + windowInsets.right, size.height + windowInsets.top + windowInsets.bottom);
        }
    }

    public final void windowOpened(WindowEvent event) {}

    public final void windowClosing(WindowEvent event) {
        hide();
        // Beyond hiding, nothing happens unless detachletMode is 0 or 1; the else below belongs to
        // the chartPanel null check, so an attached panel is also torn down only in those modes.
        if(session.detachletMode == 0 || session.detachletMode == 1)
            if(chartPanel == null) {
                session.applet.handleEvent(new Event(this, 9101, null));
                // Only in mode 1 does closing stop the controller's streams and, when running as
                // an application, pause and destroy the controller's panel.
                if(session.detachletMode == 1) {
                    ChartController chart = session.findChartByFrame(this);
                    if(chart != null)
                        chart.stopStreamers();
                    if(JavaChart.isApplication() && chart != null) {
                        chart.frame.pause();
                        chart.frame.destroy();
                    }
                }
            } else {
                chartPanel.pause();
                chartPanel.destroy();
            }
    }

    public final void windowClosed(WindowEvent event) {}

    public final void windowIconified(WindowEvent event) {}

    public final void windowDeiconified(WindowEvent event) {}

    public final void windowActivated(WindowEvent event) {}

    public final void windowDeactivated(WindowEvent event) {}

    public final void componentResized(ComponentEvent event) {
        enforceMinimumWidth();
    }

    public final void componentMoved(ComponentEvent event) {
        enforceMinimumWidth();
    }

    public final void componentShown(ComponentEvent event) {}

    public final void componentHidden(ComponentEvent event) {}
}
