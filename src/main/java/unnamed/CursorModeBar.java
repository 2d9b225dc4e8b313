package unnamed;

import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * A row of icons of which exactly one is selected, like radio buttons: the crosshair modes 0 plain,
 * 1 vertical line, 2 horizontal line and 3 both. Clicking an icon selects its mode and sends an
 * ActionEvent with the bar as the source.
 */
public class CursorModeBar extends Canvas {
    /** Icons in mode order; all have the size of the first. */
    private Vector icons = new Vector();
    private int mode = 0;
    private ActionListener actionListener;

    public CursorModeBar() {
        enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK);
    }

    /**
     * Appends the icon of the next mode.
     */
    public final void addIcon(Image icon) {
        this.icons.addElement(icon);
        invalidate();
        repaint();
    }

    public final int getMode() {
        return this.mode;
    }

    /**
     * Selects a mode without sending an event.
     */
    public final void setMode(int mode) {
        this.mode = mode;
        repaint();
    }

    public final synchronized void addActionListener(ActionListener l) {
        this.actionListener = AWTEventMulticaster.add(this.actionListener, l);
    }

    public final synchronized void removeActionListener(ActionListener l) {
        this.actionListener = AWTEventMulticaster.remove(this.actionListener, l);
    }

    private final int iconWidth() {
        if (this.icons.size() > 0 && this.icons.elementAt(0) != null) {
            int w = ((Image) this.icons.elementAt(0)).getWidth(this);
            if (w > 0) {
                return w;
            }
        }
        return 22;
    }

    private final int iconHeight() {
        if (this.icons.size() > 0 && this.icons.elementAt(0) != null) {
            int h = ((Image) this.icons.elementAt(0)).getHeight(this);
            if (h > 0) {
                return h;
            }
        }
        return 24;
    }

    public final Dimension getPreferredSize() {
        return new Dimension(iconWidth() * Math.max(1, this.icons.size()), iconHeight());
    }

    public final Dimension getMinimumSize() {
        return getPreferredSize();
    }

    /**
     * A press on an icon selects its mode; pressing the mode already selected sends the event
     * too.
     */
    protected final void processMouseEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            int index = e.getX() / iconWidth();
            if (index >= 0 && index < this.icons.size()) {
                this.mode = index;
                repaint();
                if (this.actionListener != null) {
                    this.actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, String.valueOf(index)));
                }
            }
        }
        super.processMouseEvent(e);
    }

    public final void update(Graphics g) {
        paint(g);
    }

    /**
     * The selected icon is drawn one pixel down and right inside a dark frame, so it looks pressed.
     */
    public final void paint(Graphics g) {
        Dimension d = getSize();
        g.setColor(getBackground());
        g.fillRect(0, 0, d.width, d.height);
        int w = iconWidth();
        int h = iconHeight();
        for (int i = 0; i < this.icons.size(); i++) {
            Image icon = (Image) this.icons.elementAt(i);
            int x = i * w;
            if (i == this.mode) {
                if (icon != null) {
                    g.drawImage(icon, x + 1, 1, this);
                }
                g.setColor(Colors.buttonDarkShadow);
                g.drawRect(x, 0, w - 1, h - 1);
            } else if (icon != null) {
                g.drawImage(icon, x, 0, this);
            }
        }
    }
}
