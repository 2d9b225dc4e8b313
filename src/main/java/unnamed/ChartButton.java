package unnamed;

import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

/**
 * Toolbar button drawn by hand: an image button, a text label button (optionally with a drop-down
 * mark), or a blank spacer. An active button shows a bevel, looks pressed while the mouse is down
 * on it, and sends an ActionEvent with itself as the source when the mouse is released over it.
 */
public class ChartButton extends Canvas {
    private Image image;
    private String label;
    private int width;
    private int height;
    /** Reacts to the mouse and sends action events. */
    private boolean active;
    /** Draws the raised or pressed bevel around the face. */
    private boolean bevel;
    private boolean dropDown = false;
    private boolean pressed = false;
    private ActionListener actionListener;

    /**
     * A blank spacer of the given size. It is painted in its background colour only.
     */
    public ChartButton(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * A text button of fixed size, e.g. the "Symbol:" button of the toolbar.
     */
    public ChartButton(String label, int width, int height, boolean active) {
        this.label = label;
        this.width = width;
        this.height = height;
        this.active = active;
        this.bevel = active;
        enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK);
    }

    /**
     * An image button with a bevel, sized to the image.
     */
    public ChartButton(Image image) {
        this(image, true, true);
    }

    /**
     * An image shown as it is when neither active nor bevelled, like the logo of the detached
     * window.
     */
    public ChartButton(Image image, boolean active, boolean bevel) {
        this.image = image;
        this.active = active;
        this.bevel = bevel;
        enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK);
    }

    public final synchronized void addActionListener(ActionListener l) {
        this.actionListener = AWTEventMulticaster.add(this.actionListener, l);
    }

    public final synchronized void removeActionListener(ActionListener l) {
        this.actionListener = AWTEventMulticaster.remove(this.actionListener, l);
    }

    /**
     * Adds a drop-down mark at the right end, telling that the button opens a menu.
     */
    public final void setDropDown(boolean dropDown) {
        this.dropDown = dropDown;
        repaint();
    }

    /**
     * Replaces the image, e.g. when the detach button turns into the attach button.
     */
    public final void setImage(Image image) {
        this.image = image;
        repaint();
    }

    /**
     * Image buttons take the image's size plus two pixels per side for the bevel; the others keep
     * the size given to the constructor.
     */
    public final Dimension getPreferredSize() {
        if (this.image != null) {
            int w = this.image.getWidth(this);
            int h = this.image.getHeight(this);
            int border = this.bevel ? 4 : 0;
            return new Dimension(Math.max(w, 1) + border, Math.max(h, 1) + border);
        }
        return new Dimension(this.width, this.height);
    }

    public final Dimension getMinimumSize() {
        return getPreferredSize();
    }

    protected final void processMouseEvent(MouseEvent e) {
        if (this.active) {
            switch (e.getID()) {
                case MouseEvent.MOUSE_PRESSED:
                    this.pressed = true;
                    repaint();
                    break;
                case MouseEvent.MOUSE_RELEASED:
                    boolean fire = this.pressed && contains(e.getX(), e.getY());
                    this.pressed = false;
                    repaint();
                    if (fire && this.actionListener != null) {
                        this.actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, this.label != null ? this.label : ""));
                    }
                    break;
                case MouseEvent.MOUSE_EXITED:
                    if (this.pressed) {
                        this.pressed = false;
                        repaint();
                    }
                    break;
            }
        }
        super.processMouseEvent(e);
    }

    public final void update(Graphics g) {
        paint(g);
    }

    /**
     * A pressed button draws its bevel inverted and its face one pixel down and right.
     */
    public final void paint(Graphics g) {
        Dimension d = getSize();
        g.setColor(getBackground());
        g.fillRect(0, 0, d.width, d.height);
        int shift = this.pressed ? 1 : 0;
        if (this.image != null) {
            int border = this.bevel ? 2 : 0;
            g.drawImage(this.image, border + shift, border + shift, this);
        }
        int markWidth = this.dropDown ? 8 : 0;
        if (this.label != null) {
            g.setColor(getForeground());
            g.setFont(getFont());
            FontMetrics fm = g.getFontMetrics();
            int x = Math.max(2, (d.width - markWidth - fm.stringWidth(this.label)) / 2);
            int y = (d.height + fm.getAscent() - fm.getDescent()) / 2;
            g.drawString(this.label, x + shift, y + shift);
        }
        // The mark, a small downward triangle at the right end, is drawn last, over a label too
        // long for the button.
        if (this.dropDown) {
            g.setColor(getBackground());
            g.fillRect(d.width - markWidth, 1, markWidth - 1, d.height - 2);
            int x = d.width - 7 + shift;
            int y = d.height / 2 - 1 + shift;
            g.setColor(getForeground());
            for (int i = 0; i < 3; i++) {
                g.drawLine(x + i, y + i, x + 4 - i, y + i);
            }
        }
        if (this.bevel) {
            g.setColor(this.pressed ? Colors.buttonShadow : Colors.buttonHighlight);
            g.drawLine(0, 0, d.width - 1, 0);
            g.drawLine(0, 0, 0, d.height - 1);
            g.setColor(this.pressed ? Colors.buttonHighlight : Colors.buttonShadow);
            g.drawLine(1, d.height - 1, d.width - 1, d.height - 1);
            g.drawLine(d.width - 1, 1, d.width - 1, d.height - 1);
        }
    }
}
