/*
 * Either deletes a user chart style or saves the current chart style under a new or existing name,
 * depending on the constructor flag. Delete mode shows only the style chooser and leaves group
 * null, which save uses to tell the modes apart. In save mode two grouped checkboxes choose
 * between a typed name and an existing style. itemStateChanged enables the matching input, and
 * save passes the chosen name to the controller.
 */
package unnamed;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

public class SaveStyleDialog extends BaseDialog implements ItemListener {
    private Label label;
    private Choice styleChoice;
    private KeyTextField nameField;
    private CheckboxGroup group;
    private Checkbox saveNewBox;
    private Checkbox saveExistingBox;
    private Checkbox includeStudySetBox;
    /**
     * Set by refreshStyleChoice when lastStyleName is among the styles; save mode resets it to
     * false before building, so "Save As New" always starts selected.
     */
    private boolean styleExists = false;
    private ChartController controller;

    public SaveStyleDialog(ChartController controller, Frame frame, boolean deleteDialog) {
        super(frame, deleteDialog ? "Delete Style" : "Save Style", true);
        this.controller = controller;

        buildLayout(deleteDialog);
    }

    private final void refreshStyleChoice() {
        Vector styles = controller.app.getUserStyleNames();

        styleChoice.removeAll();
        for (int i = 0; i < styles.size(); i++) {
            String style = (String) styles.elementAt(i);

            styleChoice.addItem(style);
            // Preselects the entry equal to lastStyleName, which save() sets to the last saved name.
            if (controller.app.lastStyleName != null && controller.app.lastStyleName.equals(style)) {
                styleChoice.select(i);
                styleExists = true;
            }
        }

        // An empty style list leaves the chooser disabled.
        styleChoice.setEnabled(styleChoice.getItemCount() > 0);
    }

    private final void buildLayout(boolean deleteDialog) {
        styleChoice = new Choice();
        refreshStyleChoice();

        if (deleteDialog) {
            super.panel.setLayout(new GridLayout(2, 1));

            label = new Label("Select Style to Delete:");

            super.panel.add(label);
            super.panel.add(styleChoice);

            okButton.setLabel("Delete");
            okButton.setEnabled(styleChoice.getItemCount() > 0);

            cancelButton.setLabel("Close");
        } else {
            styleExists = false;

            // Seven rows: new-name checkbox, name field, spacer, existing-style checkbox, chooser,
            // spacer and study-set checkbox.
            panel.setLayout(new GridLayout(7, 1));

            group = new CheckboxGroup();

            saveNewBox = new Checkbox("Save As New Chart Style:", group, !styleExists);
            saveNewBox.addItemListener(this);

            nameField = new KeyTextField(this, 50, 50);
            nameField.setEnabled(!styleExists);

            styleChoice.setEnabled(styleExists);

            saveExistingBox = new Checkbox("Save As Existing Chart Style:", group, styleExists);
            // With no stored styles the existing-style option cannot be picked.
            saveExistingBox.setEnabled(styleChoice.getItemCount() > 0);
            saveExistingBox.addItemListener(this);

            panel.add(saveNewBox);
            panel.add(nameField);

            panel.add(new Label(""));

            panel.add(saveExistingBox);
            panel.add(styleChoice);

            panel.add(new Label(""));

            includeStudySetBox = new Checkbox("Include Study Set");
            panel.add(includeStudySetBox);
        }

        pack();
    }

    /**
     * Delete mode has no saveNewBox, so nothing is focused there.
     */
    public final void focusInput() {
        if (saveNewBox != null) {
            if (saveNewBox.getState()) {
                nameField.requestFocus();
            } else {
                styleChoice.requestFocus();
            }
        }
    }


    public final void save() {
        // Cuts the typed text down to nameField.maxLength characters before it is used.
        if (nameField != null && nameField.getText().length() > nameField.maxLength) {
            nameField.setText(nameField.getText().substring(0, nameField.maxLength));
        }

        // Delete mode removes the selected style and refreshes the list, keeping the dialog open
        // for further deletions; Delete is disabled once no styles remain.
        if (group == null) {
            controller.app.deleteUserStyle(getStyleName());
            refreshStyleChoice();
            okButton.setEnabled(styleChoice.getItemCount() > 0);
        } else {
            // An empty name saves nothing, but super.save still runs. Storing lastStyleName makes
            // the next refresh preselect this style.
            if (!getStyleName().equals("")) {
                controller.saveStyle(getStyleName(), includeStudySetBox.getState(), true);
                controller.app.lastStyleName = getStyleName();
            }

            super.save();
        }
    }


    /**
     * Ignored while already visible; the width is fixed at 300, the packed height is kept, and the
     * dialog is placed at 50, 50.
     */
    public final synchronized void show() {
        if (isVisible()) return;

        resize(300, getSize().height);
        move(50, 50);

        super.show();
    }


    /**
     * A typed name gets '|', '&' and '=' replaced by spaces, e.g. "a|b=c" becomes "a b c"; delete
     * mode and the existing-style option return the chooser's selection.
     */
    public final String getStyleName() {
        if (saveExistingBox != null && !saveExistingBox.getState())
            return nameField.getText().replace('|', ' ').replace('&', ' ').replace('=', ' ');
        else
            return styleChoice.getSelectedItem();
    }

    public final void itemStateChanged(ItemEvent ie) {
        if (saveNewBox.getState()) {
            nameField.setEnabled(true);
            nameField.requestFocus();

            styleChoice.setEnabled(false);
        } else {
            nameField.setEnabled(false);

            styleChoice.setEnabled(true);
            styleChoice.requestFocus();
        }
    }
}
