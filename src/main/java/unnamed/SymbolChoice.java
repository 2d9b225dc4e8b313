package unnamed;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * The study editor ("Apply Studies..."): edits the chart's study set. The choice at the top lists
 * the study sets, index 0 being the chart's own custom set. Below it is the working list of
 * studies, one "NAME,param,level,duration;vars" element of the set each, which can be added to,
 * changed and removed. Apply makes the selected set the controller's current set, or the list a
 * new custom set when it differs from the selected one, and has the chart lay out its studies
 * again. Named sets are saved to and deleted from the user's profile.
 */
public class SymbolChoice extends Dialog implements ActionListener, ItemListener {
    /** The study sets, in the controller's order. */
    public Choice choice;

    private ChartController controller;
    private Frame owner;
    /** Working list of study elements, without the set's PREFS= element. */
    private Vector specs = new Vector();
    /** The set's PREFS= element, kept as it is, or null. */
    private String prefs = null;

    private List studyList;
    private Choice kindChoice;
    private TextField paramField;
    private TextField levelField;
    private Button addButton;
    private Button updateButton;
    private Button removeButton;
    private Button saveButton;
    private Button deleteButton;
    private Button applyButton;
    private Button closeButton;

    public SymbolChoice(Frame owner, ChartController controller) {
        super(owner, "Apply Studies", false);
        this.owner = owner;
        this.controller = controller;
        buildLayout();
        refreshSets();
        if (controller.currentStudySet != null) {
            load(controller.currentStudySet);
        }
        pack();
    }

    private final void buildLayout() {
        setLayout(new BorderLayout());
        InsetPanel content = new InsetPanel(this);
        content.setLayout(new BorderLayout());

        Panel setRow = new Panel();
        setRow.setLayout(new BorderLayout());
        setRow.add("West", new Label("Study Set:"));
        this.choice = new WatchListChoice();
        this.choice.addItemListener(this);
        setRow.add("Center", this.choice);
        content.add("North", setRow);

        MarginPanel left = new MarginPanel(this);
        left.setLayout(new BorderLayout());
        left.add("North", new Label("Studies:"));
        this.studyList = new List(10, false);
        this.studyList.addItemListener(this);
        left.add("Center", this.studyList);
        content.add("Center", left);

        RightMarginPanel right = new RightMarginPanel(this);
        right.setLayout(new GridLayout(0, 1, 0, 2));
        right.add(new Label("Study:"));
        this.kindChoice = new WatchListChoice();
        for (int i = 0; i < CommandKind.registry.size(); i++) {
            this.kindChoice.addItem(((CommandKind) CommandKind.registry.elementAt(i)).title);
        }
        right.add(this.kindChoice);
        right.add(new Label("Parameter:"));
        this.paramField = new TextField(6);
        right.add(this.paramField);
        right.add(new Label("Level:"));
        this.levelField = new TextField(6);
        right.add(this.levelField);
        this.addButton = addButton(right, "Add");
        this.updateButton = addButton(right, "Update");
        this.removeButton = addButton(right, "Remove");
        content.add("East", right);
        add("Center", content);

        Panel buttons = new Panel();
        this.saveButton = addButton(buttons, "Save Set...");
        this.deleteButton = addButton(buttons, "Delete Set");
        this.applyButton = addButton(buttons, "Apply");
        this.closeButton = addButton(buttons, "Close");
        add("South", buttons);
    }

    private final Button addButton(Panel p, String label) {
        Button b = new Button(label);
        b.addActionListener(this);
        p.add(b);
        return b;
    }

    /**
     * Refills the set names and selects the controller's current set, or the custom set when the
     * current one is no longer listed.
     */
    private final void refreshSets() {
        this.choice.removeAll();
        int selected = 0;
        for (int i = 0; i < this.controller.app.getStudySetCount(); i++) {
            PaneEntry set = this.controller.getStudySetAt(i);
            this.choice.addItem(set.name);
            if (set == this.controller.currentStudySet) {
                selected = i;
            }
        }
        if (this.choice.getItemCount() > 0) {
            this.choice.select(selected);
        }
    }

    /**
     * Makes the set's elements the working list.
     */
    private final void load(PaneEntry set) {
        this.specs.removeAllElements();
        this.prefs = null;
        String definition = set.getStudySet();
        if (definition != null) {
            TokenReader tr = new TokenReader(definition, '|');
            while (tr.hasMoreTokens()) {
                addSpec(tr.nextToken());
            }
        }
        refreshList();
    }

    private final void addSpec(String spec) {
        if (spec.startsWith("PREFS=")) {
            this.prefs = spec;
        } else {
            this.specs.addElement(spec);
        }
    }

    /**
     * The working list as a study set definition, the PREFS= element first.
     */
    private final String definition() {
        StringBuffer sb = new StringBuffer();
        if (this.prefs != null) {
            sb.append(this.prefs);
        }
        for (int i = 0; i < this.specs.size(); i++) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append((String) this.specs.elementAt(i));
        }
        return sb.toString();
    }

    /**
     * A row reads "<study title> (<parameters>)", e.g. "Simple Moving Average (50)".
     */
    private final void refreshList() {
        this.studyList.removeAll();
        for (int i = 0; i < this.specs.size(); i++) {
            String[] fields = fields((String) this.specs.elementAt(i));
            CommandKind kind = CommandKind.findByName(fields[0]);
            StringBuffer row = new StringBuffer(kind != null ? kind.title : fields[0]);
            if (fields.length > 1) {
                row.append(" (");
                for (int j = 1; j < fields.length; j++) {
                    if (j > 1) {
                        row.append(',');
                    }
                    row.append(fields[j]);
                }
                row.append(')');
            }
            this.studyList.addItem(row.toString());
        }
    }

    /**
     * The comma fields of an element before its variables: name, parameter, level, duration.
     */
    private static final String[] fields(String spec) {
        int semi = spec.indexOf(';');
        String main = semi >= 0 ? spec.substring(0, semi) : spec;
        return DateUtil.split(main, ',');
    }

    /**
     * Shows the study of a row in the editing fields.
     */
    private final void showRow(int row) {
        String[] fields = fields((String) this.specs.elementAt(row));
        CommandKind kind = CommandKind.findByName(fields[0]);
        if (kind != null) {
            this.kindChoice.select(kind.title);
        }
        this.paramField.setText(fields.length > 1 ? fields[1] : "");
        this.levelField.setText(fields.length > 2 ? fields[2] : "");
    }

    /**
     * The element of the editing fields; null when a study of another symbol is given none. A
     * parameter that is not a number is left out as an empty one is, so the study takes its
     * default. The level is written only after a parameter, and the duration and variables of the
     * element it replaces are kept.
     */
    private final String buildSpec(String replaced) {
        CommandKind kind = CommandKind.findByTitle(this.kindChoice.getSelectedItem());
        StringBuffer sb = new StringBuffer(kind.name);
        String param = this.paramField.getText().trim();
        String level = this.levelField.getText().trim();
        if (!Double.isNaN(DateUtil.parseDouble(param, Double.NaN))) {
            sb.append(',').append(param);
            if (level.length() > 0) {
                sb.append(',').append(level);
                if (replaced != null) {
                    String[] old = fields(replaced);
                    if (old.length > 3) {
                        sb.append(',').append(old[3]);
                    }
                }
            }
        }
        if (replaced != null && replaced.indexOf(';') >= 0) {
            sb.append(replaced.substring(replaced.indexOf(';')));
            return sb.toString();
        }
        return withSymbol(kind, sb.toString());
    }

    /**
     * A study that compares the chart with another symbol asks for it, and the element names it
     * in its variables, e.g. "RATIO;MSFT"; null when no symbol is given. Other elements are kept.
     */
    private final String withSymbol(CommandKind kind, String spec) {
        if (!kind.name.equals("RATIO") && !kind.name.equals("SPREAD") && !kind.name.equals("CORREL")) {
            return spec;
        }
        TextInputDialog dlg = new TextInputDialog(this.owner, kind.title, "Symbol:", 20);
        dlg.show();
        String symbol = dlg.getText().trim();
        if (!dlg.confirmed || symbol.length() == 0) {
            return null;
        }
        return spec + ";" + symbol;
    }

    /**
     * Hands the working list to the chart. A list that differs from the selected set becomes the
     * chart's custom set.
     */
    public final void applyStudies() {
        String definition = definition();
        int index = this.choice.getSelectedIndex();
        PaneEntry selected = index >= 0 ? this.controller.getStudySetAt(index) : null;
        if (selected != null && definition.equals(selected.getStudySet())) {
            this.controller.currentStudySet = selected;
        } else {
            this.controller.addStudySet(null, definition, true);
            refreshSets();
        }
        this.controller.chart.applyLayout();
    }

    /**
     * Selects a study set by name and loads its studies; with apply they go on the chart at once,
     * otherwise when Apply is pressed. An unknown name changes nothing.
     */
    public final void select(String name, boolean apply) {
        refreshSets();
        int index = indexOf(name);
        if (index < 0) {
            return;
        }
        this.choice.select(index);
        load(this.controller.getStudySetAt(index));
        if (apply) {
            applyStudies();
        }
    }

    /**
     * Adds a study with its default parameters to the chart, e.g. one picked in the tree. A study
     * of another symbol asks for it first, and without one nothing is added.
     */
    public final void select(CommandKind kind) {
        String spec = withSymbol(kind, kind.name);
        if (spec == null) {
            return;
        }
        this.specs.addElement(spec);
        refreshList();
        applyStudies();
    }

    /**
     * Adds the studies of a study set definition, "NAME,param|NAME2,param", and applies them.
     */
    public final void apply(String tag) {
        TokenReader tr = new TokenReader(tag, '|');
        while (tr.hasMoreTokens()) {
            addSpec(tr.nextToken());
        }
        refreshList();
        applyStudies();
    }

    /**
     * Empties the working list. Nothing changes on the chart until the studies are applied.
     */
    public final void clear() {
        this.specs.removeAllElements();
        this.prefs = null;
        refreshList();
    }

    /**
     * Keeps the first count studies of the working list; with custom the list is shown as the
     * custom set. Nothing changes on the chart until the studies are applied.
     */
    public final void setStudyCount(int count, boolean custom) {
        while (this.specs.size() > count) {
            this.specs.removeElementAt(this.specs.size() - 1);
        }
        if (custom && this.choice.getItemCount() > 0) {
            this.choice.select(0);
        }
        refreshList();
    }

    public final String getSelectedStudySet() {
        return this.choice.getSelectedItem();
    }

    /**
     * Position of a study set in the choice, or -1.
     */
    public final int indexOf(String label) {
        for (int i = 0; i < this.choice.getItemCount(); i++) {
            if (this.choice.getItem(i).equals(label)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Selects the study whose chart label is given, so that it can be edited. The label starts
     * with the study's name or title.
     */
    public final void selectStudy(String label) {
        if (label == null) {
            return;
        }
        for (int i = 0; i < this.specs.size(); i++) {
            CommandKind kind = CommandKind.findByName(fields((String) this.specs.elementAt(i))[0]);
            if (kind != null && (label.startsWith(kind.name) || label.startsWith(kind.title))) {
                this.studyList.select(i);
                showRow(i);
                return;
            }
        }
    }

    /**
     * The set names are read again, since sets may have been saved since the last show.
     */
    public final synchronized void show() {
        if (isVisible()) {
            return;
        }
        String selected = getSelectedStudySet();
        refreshSets();
        if (selected != null && indexOf(selected) >= 0) {
            this.choice.select(selected);
        }
        super.show();
    }

    public final void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        int row = this.studyList.getSelectedIndex();
        if (source == this.addButton) {
            String spec = this.kindChoice.getItemCount() > 0 ? buildSpec(null) : null;
            if (spec != null) {
                this.specs.addElement(spec);
                refreshList();
                this.studyList.select(this.specs.size() - 1);
            }
        } else if (source == this.updateButton) {
            String spec = row >= 0 && this.kindChoice.getItemCount() > 0 ? buildSpec((String) this.specs.elementAt(row)) : null;
            if (spec != null) {
                this.specs.setElementAt(spec, row);
                refreshList();
                this.studyList.select(row);
            }
        } else if (source == this.removeButton) {
            if (row >= 0) {
                this.specs.removeElementAt(row);
                refreshList();
            }
        } else if (source == this.saveButton) {
            saveSet();
        } else if (source == this.deleteButton) {
            deleteSet();
        } else if (source == this.applyButton) {
            applyStudies();
        } else if (source == this.closeButton) {
            hide();
        }
    }

    /**
     * Saves the working list under a name in the user's profile; a set of the same name is
     * replaced. The saved set is applied as the chart's set.
     */
    private final void saveSet() {
        TextInputDialog dlg = new TextInputDialog(this.owner, "Save Study Set", "Name:", 50);
        if (this.choice.getSelectedIndex() > 0) {
            dlg.input.setText(this.choice.getSelectedItem());
        }
        dlg.show();
        String name = dlg.getText().trim();
        if (!dlg.confirmed || name.length() == 0) {
            return;
        }
        String definition = definition();
        if (!UserConfigService.saveStudySet(this.controller.app, name, definition)) {
            String err = UserConfigService.getLastError() != null ? UserConfigService.getLastError() : "Study set has not been saved";
            new MessageDialog(this.owner, "Server Error", err).show();
            return;
        }
        removeSet(name);
        this.controller.addStudySet(name, definition, false);
        select(name, true);
    }

    /**
     * Deletes the selected named set from the user's profile. Its studies stay in the working list
     * as the custom set.
     */
    private final void deleteSet() {
        int index = this.choice.getSelectedIndex();
        if (index <= 0) {
            return;
        }
        String name = this.choice.getItem(index);
        if (!UserConfigService.deleteStudySet(this.controller.app, name)) {
            String err = UserConfigService.getLastError() != null ? UserConfigService.getLastError() : "Study set has not been deleted";
            new MessageDialog(this.owner, "Server Error", err).show();
            return;
        }
        removeSet(name);
        this.controller.addStudySet(null, definition(), true);
        refreshSets();
    }

    /**
     * Removes a named set from the list of sets and from My Studies in the tree.
     */
    private final void removeSet(String name) {
        for (int i = this.controller.app.getStudySetCount() - 1; i > 0; i--) {
            if (this.controller.getStudySetAt(i).name.equals(name)) {
                this.controller.app.removeStudySet(i);
            }
        }
        if (this.controller.app.myStudiesList != null) {
            this.controller.app.removeFromTree(this.controller.app.myStudiesList, name);
        }
    }

    public final void itemStateChanged(ItemEvent e) {
        if (e.getSource() == this.choice) {
            load(this.controller.getStudySetAt(this.choice.getSelectedIndex()));
        } else if (e.getSource() == this.studyList && this.studyList.getSelectedIndex() >= 0) {
            showRow(this.studyList.getSelectedIndex());
        }
    }

    /**
     * The close box hides the editor; its working list is kept.
     */
    public final boolean handleEvent(Event e) {
        if (e.id == Event.WINDOW_DESTROY) {
            hide();
            return true;
        }
        return super.handleEvent(e);
    }
}
