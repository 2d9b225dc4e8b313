package unnamed;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Panel;

/**
 * Base of the modal dialogs: subclasses lay out their inputs in panel, above a row with the OK and
 * Cancel buttons. OK calls save(), Cancel and the window's close box hide the dialog unconfirmed.
 * After a modal show() returns, confirmed tells whether the dialog was saved.
 */
public class BaseDialog extends Dialog {
    /** Content area; subclasses set its layout and add their components to it. */
    public Panel panel;
    public Button okButton;
    public Button cancelButton;
    /** True once save() has run; cleared each time the dialog is shown. */
    public boolean confirmed = false;

    public BaseDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);

        panel = new Panel();
        add("Center", panel);

        Panel buttons = new Panel();
        okButton = new Button("OK");
        cancelButton = new Button("Cancel");
        buttons.add(okButton);
        buttons.add(cancelButton);
        add("South", buttons);
    }

    /**
     * Marks the dialog confirmed and closes it. Subclasses store their input first and end with
     * super.save(); one that does not call it stays open.
     */
    public void save() {
        confirmed = true;
        hide();
    }

    /**
     * Called when Enter is pressed in an input field.
     */
    public void confirm() {
        save();
    }

    /**
     * Called by show() just before the dialog becomes visible, so a subclass can pick the
     * component that gets the focus. By default the dialog keeps whatever focus was requested
     * before show(), or AWT gives it to the first component.
     */
    public void focusInput() {
    }

    /**
     * Shows the dialog; when it is modal this returns only after the dialog is closed.
     */
    public void show() {
        confirmed = false;
        focusInput();
        super.show();
    }

    /**
     * Shows the dialog modally and returns true when it was saved.
     */
    public final boolean showDialog() {
        show();
        return confirmed;
    }

    /**
     * OK saves, Cancel and the close box hide the dialog without confirming. Subclasses that
     * handle events of their own pass the rest on to super.handleEvent().
     */
    public boolean handleEvent(Event ev) {
        if (ev.id == Event.WINDOW_DESTROY) {
            confirmed = false;
            hide();
            return true;
        }
        if (ev.id == Event.ACTION_EVENT) {
            if (ev.target == okButton) {
                save();
                return true;
            }
            if (ev.target == cancelButton) {
                confirmed = false;
                hide();
                return true;
            }
        }
        return super.handleEvent(ev);
    }
}
