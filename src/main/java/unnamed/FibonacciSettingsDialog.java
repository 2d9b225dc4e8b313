/*
 * Edits three sets of Fibonacci levels (retracements, arcs and fans, in chooser order), each
 * holding a value, a shown flag and a line style per level. The constructor clones the
 * FibonacciDefaults arrays into working copies, and the controls show one set at a time.
 * validateValues parses the fields back into the current set. save copies all three sets into
 * FibonacciDefaults and stores them through UserConfigService. The static accessors give other
 * classes, such as the Reset listener, a way to change levelSet and reload the controls.
 */
package unnamed;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.text.DecimalFormat;

public class FibonacciSettingsDialog extends BaseDialog {
    /**
     * Index of the set the controls currently show, 0 to 2.
     */
    private int levelSet;
    public DecimalFormat format = new DecimalFormat("##0.##");

    /**
     * Working copies indexed [set][level]; they reach FibonacciDefaults only in save.
     */
    private double[][] values = new double[3][];
    private boolean[][] flags = new boolean[3][];
    /**
     * Each entry is an index into a style chooser: 0 Normal, 1 Bold, 2 Dotted.
     */
    private int[][] lineStyles = new int[3][];

    private TextField[] valueFields;
    private Checkbox[] levelBoxes;
    private Choice[] styleChoices;

    private Choice levelSetChoice;
    private Button resetButton;
    private GlobalContext host;

    public FibonacciSettingsDialog(GlobalContext host, Frame owner) {
        super(owner, "Fibonacci Settings", true);

        this.host = host;

        for (int i = 0; i < 3; i++) {
            values[i] = (double[]) FibonacciDefaults.levels[i].clone();
            flags[i] = (boolean[]) FibonacciDefaults.levelVisible[i].clone();
            lineStyles[i] = (int[]) FibonacciDefaults.levelStyle[i].clone();
        }

        buildUi();
    }

    private final void buildUi() {
        levelSet = 0;

        // Control arrays are sized from set 0, and save copies that many entries of every set, so
        // each set needs at least as many levels as set 0.
        valueFields = new TextField[values[levelSet].length];
        levelBoxes = new Checkbox[flags[levelSet].length];
        styleChoices = new Choice[lineStyles[levelSet].length];

        // Two extra rows hold the chooser and Reset row and the column headings; each level then
        // adds a row of checkbox, value field and style chooser.
        panel.setLayout(new GridLayout(valueFields.length + 2, 3));

        levelSetChoice = new Choice();
        levelSetChoice.addItem("Retracements");
        levelSetChoice.addItem("Arcs");
        levelSetChoice.addItem("Fans");
        levelSetChoice.select(levelSet);
        levelSetChoice.addItemListener(new ChoiceListener(this));

        resetButton = new Button("Reset");

        panel.add(levelSetChoice);
        panel.add(new Label(""));
        panel.add(resetButton);
        resetButton.addActionListener(new StyleDialogAction(this));

        panel.add(new Label("Show Level"));
        panel.add(new Label("Value (%)"));
        panel.add(new Label("Line Style"));

        for (int i = 0; i < valueFields.length; i++) {
            levelBoxes[i] = new Checkbox("Level " + (i + 1) + ":");
            panel.add(levelBoxes[i]);

            valueFields[i] = new TextField();
            panel.add(valueFields[i]);


            styleChoices[i] = new Choice();
            styleChoices[i].addItem("Normal");
            styleChoices[i].addItem("Bold");
            styleChoices[i].addItem("Dotted");
            panel.add(styleChoices[i]);
        }

        loadLevels(false);

        pack();
    }

    /**
     * With withDefaults (used by Reset) the controls are filled from the default arrays instead of
     * the working copies; neither source is changed here, and the working copies are updated only
     * by validateValues.
     */
    private final void loadLevels(boolean withDefaults) {
        boolean[] boxes;
        double[] valuesDouble;
        int[] valuesInt;

        if (!withDefaults) {
            boxes = flags[levelSet];
            valuesDouble = values[levelSet];
            valuesInt = lineStyles[levelSet];
        } else {
            boxes = FibonacciDefaults.defaultLevelVisible[levelSet];
            valuesDouble = FibonacciDefaults.defaultLevels[levelSet];
            valuesInt = FibonacciDefaults.defaultLineStyles[levelSet];
        }

        for (int i = 0; i < valueFields.length; i++) {
            // A level counts as unused when its default style is STYLE_NONE, whichever source is
            // read; its box is cleared, its style set to Normal and its controls disabled, but its
            // value is still shown.
            boolean disabled = FibonacciDefaults.defaultLineStyles[levelSet][i] == FibonacciDefaults.STYLE_NONE;

            if (!disabled) {
                levelBoxes[i].setState(boxes[i]);
                styleChoices[i].select(valuesInt[i]);
            } else {
                levelBoxes[i].setState(false);
                styleChoices[i].select(0);
            }

            valueFields[i].setText(String.valueOf(valuesDouble[i]));

            levelBoxes[i].setEnabled(!disabled);
            valueFields[i].setEnabled(!disabled);
            styleChoices[i].setEnabled(!disabled);
        }

        panel.repaint();
    }


    public final void focusInput() {
        okButton.requestFocus();
    }

    /**
     * First pass: every field must parse, with a comma accepted as decimal point, and is rewritten
     * through format, e.g. "12,3456" becomes 12.35. The first bad field is reported, selected and
     * focused, and false is returned before anything is stored.
     */
    public final boolean validateValues() {
        for (int i = 0; i < valueFields.length; i++) {
            try {
                Double d = new Double(valueFields[i].getText().replace(',', '.'));
                valueFields[i].setText(format.format(d));
            } catch (Exception e) {
                Frame parent = Utils.getParentFrame(this);

                (new MessageDialog(parent, "Incorrect Value", "Incorrect value: " + valueFields[i].getText())).show();
                valueFields[i].select(0, valueFields[i].getText().length());
                valueFields[i].requestFocus();
                return false;
            }
        }

        // Second pass stores only the current set; the replace again handles a comma that the
        // default-locale format may have written.
        for (int i = 0; i < valueFields.length; i++) {
            values[levelSet][i] = (new Double(valueFields[i].getText().replace(',', '.'))).doubleValue();
            flags[levelSet][i] = levelBoxes[i].getState();
            lineStyles[levelSet][i] = styleChoices[i].getSelectedIndex();
        }

        return true;
    }

    /**
     * Invalid input stops here and leaves the dialog open; otherwise all three working sets are
     * copied, not only the shown one.
     */
    public final void save() {
        if (!validateValues()) return;

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < valueFields.length; j++) {
                FibonacciDefaults.levels[i][j] = values[i][j];
                FibonacciDefaults.levelVisible[i][j] = flags[i][j];
                FibonacciDefaults.levelStyle[i][j] = lineStyles[i][j];
            }
        }

        // A failed store shows the service's last error when there is one, else a generic message;
        // super.save still runs afterwards.
        if (!UserConfigService.saveUserPrefString(host, FibonacciDefaults.serializeLevels())) {
            Frame parent = Utils.getParentFrame(this);

            String message = "Fibonacci settings have not been saved";
            if (UserConfigService.getLastError() != null) message = UserConfigService.getLastError();
            (new MessageDialog(parent, "Server Error", message)).show();
        }

        super.save();
    }

    /**
     * Only changes the index; the controls keep showing the old set until reloadLevels is called.
     */
    public static final int setLevelSet(FibonacciSettingsDialog dialog, int levelSet) {
        dialog.levelSet = levelSet;
        return levelSet;
    }

    public static final Choice getLevelSetChoice(FibonacciSettingsDialog dialog) {
        return dialog.levelSetChoice;
    }

    public static final void reloadLevels(FibonacciSettingsDialog dialog, boolean withDefaults) {
        dialog.loadLevels(withDefaults);
    }

    public static final int getLevelSet(FibonacciSettingsDialog dialog) {
        return dialog.levelSet;
    }

}
