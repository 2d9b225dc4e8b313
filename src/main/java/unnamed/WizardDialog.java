package unnamed;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Non-modal dialog around one wizard panel: the custom date range (DateRangePanel), the futures
 * wizard (ContractChooser) or the options wizard (OptionsPanel). OK applies the panel's choice to
 * the chart and closes the dialog; Cancel and the close box only close it.
 */
public class WizardDialog extends Dialog implements ActionListener {
    public ChartController controller;
    public ViewHolder panel;
    public Button okButton;
    public Button cancelButton;

    public WizardDialog(Frame owner, ChartController controller, ViewHolder panel, String title) {
        super(owner, title, false);
        this.controller = controller;
        this.panel = panel;
        setLayout(new BorderLayout());
        add("Center", panel);
        Panel buttons = new Panel();
        this.okButton = new Button("OK");
        this.okButton.addActionListener(this);
        buttons.add(this.okButton);
        this.cancelButton = new Button("Cancel");
        this.cancelButton.addActionListener(this);
        buttons.add(this.cancelButton);
        add("South", buttons);
        pack();
    }

    /**
     * A dialog already showing keeps its place. A hidden one gives the panel back if another
     * dialog took it, and opens 50 pixels from the owner's corner.
     */
    public final synchronized void show() {
        if (isVisible()) {
            return;
        }
        if (this.panel.getParent() != this) {
            add("Center", this.panel);
        }
        pack();
        if (getParent() != null && getParent().isShowing()) {
            java.awt.Point p = getParent().getLocationOnScreen();
            setLocation(p.x + 50, p.y + 50);
        }
        super.show();
    }

    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.okButton) {
            hide();
            this.panel.apply();
        } else if (e.getSource() == this.cancelButton) {
            hide();
        }
    }

    /**
     * The close box hides the dialog without applying.
     */
    public final boolean handleEvent(Event e) {
        if (e.id == Event.WINDOW_DESTROY) {
            hide();
            return true;
        }
        return super.handleEvent(e);
    }
}
