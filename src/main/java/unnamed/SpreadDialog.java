/*
 * Non-modal dialog that builds a spread formula from four rows, each an amount times a market
 * joined by an operator, and graphs, saves or deletes it. Create Formula builds the text once for
 * storage in formula and once with line breaks for display; Save and Delete use that stored text.
 * Saved spreads are written through UserConfigService and kept in controller.app.symbolMap by
 * name, and the presets choice lists them after its placeholder at index 0. Graph passes the
 * formula wrapped in "${...}" to the controller's quote cache. Closing only hides the dialog, so
 * its fields survive.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class SpreadDialog extends Dialog implements ActionListener,
		ItemListener {

	/**
	 * Aligned with marketNames: index i of the market choice picks code i. Both arrays have 42
	 * entries; the placeholder and separator positions hold null, which buildFormula skips.
	 */
	private static String marketCodes[] = { null, "AD", "BP", "CD", "DM", "JY",
			"SF", "DX", null, "CL", "HO", "NG", "HU", null, "ED", "TU", "FV",
			"TY", "US", null, "C", "O", "S", "SM", "BO", "W", null, "NQ", "ES",
			"NQ", "SP", null, "FC", "LC", "LH", "PB", null, "HG", "GC", "PA",
			"PL", "SI" };
	private static String marketNames[] = { "Choose Market...", "Aust. Dollar",
			"British Pound", "Can. Dollar", "German Mark", "Japan. Yen",
			"Swiss Franc", "US Dollar", "-------------------------",
			"Crude Oil", "Heating Oil", "Natural Gas", "Unleaded Gas",
			"-------------------------", "Eurodollar", "2-Year Note",
			"5-Year Note", "10-Year Note", "30-Year Bond",
			"-------------------------", "Corn", "Oats", "Soybeans",
			"Soy Meal", "Soy Oil", "Wheat", "-------------------------",
			"E-Mini NASD", "E-Mini S&P", "NASDAQ", "S&P 500",
			"-------------------------", "Feeder Cattle", "Live Cattle",
			"Live Hogs", "Pork Bellies", "-------------------------", "Copper",
			"Gold", "Palladium", "Platinum", "Silver" };
	/**
	 * buildFormula indexes this array with the operator choice's selected index, so the choice
	 * must list operators in this order.
	 */
	private static String operators[] = { "+", "-", "*", "/" };
	public FormulaRow rows[];
	public Button formulaButton;
	public Choice presets;
	public TextArea formulaArea;
	public TextField nameField;
	public Button saveButton;
	public Button deleteButton;
	public Button graphButton;
	public Button resetButton;
	public Button closeButton;
	public String formula;
	public Frame owner;
	public ChartController controller;

	public SpreadDialog(Frame frame, ChartController controller) {
		super(frame, false);
		// Four rows; loops elsewhere count to 4 literally, so this size and those loops must
		// change together.
		rows = new FormulaRow[4];
		owner = frame;
		this.controller = controller;
		setResizable(false);
		buildLayout();
	}

	private final void buildLayout() {
		setTitle("Customize Spreads");
		rows[0] = new FormulaRow(false);
		rows[1] = new FormulaRow(false);
		rows[2] = new FormulaRow(false);
		rows[3] = new FormulaRow(true);
		Container container = new Panel();
		container.setLayout(new GridLayout(7, 1));
		container.add(new Label(""));
		container.add(rows[0]);
		container.add(rows[1]);
		container.add(rows[2]);
		container.add(rows[3]);
		Container container1 = new Panel();
		formulaButton = new Button("Create Formula --->");
		formulaButton.addActionListener(this);
		container1.add(formulaButton);
		container.add(container1);
		Container container2 = new Panel();
		container2.setLayout(new BorderLayout());
		presets = new Choice();
		presets.add("Pre-Defined Spreads...");
		presets.addItemListener(this);
		formulaArea = new TextArea(5, 10);
		formulaArea.setEditable(false);
		formulaArea.setFont(Fonts.fixed);
		formulaArea.setBackground(Color.white);
		Container container3 = new Panel();
		nameField = new TextField(15);
		saveButton = new Button("Save");
		saveButton.addActionListener(this);
		deleteButton = new Button("Delete");
		deleteButton.addActionListener(this);
		container3.add(new Label("Name:"));
		container3.add(nameField);
		container3.add(saveButton);
		container3.add(deleteButton);
		container2.add(presets, "North");
		container2.add(formulaArea, "Center");
		container2.add(container3, "South");
		Container container4 = new Panel();
		container4.add(container);
		container4.add(container2);
		Container container5 = new Panel();
		graphButton = new Button("Graph");
		graphButton.addActionListener(this);
		resetButton = new Button("Reset");
		resetButton.addActionListener(this);
		closeButton = new Button("Close");
		closeButton.addActionListener(this);
		container5.add(graphButton);
		container5.add(resetButton);
		container5.add(closeButton);
		setLayout(new BorderLayout());
		add(container4, "Center");
		add(container5, "South");
		pack();
	}

	public final synchronized void show() {
		// Returns early when already visible so the window is not moved or refocused while in use.
		if (isVisible()) {
			return;
		}
		// Selecting each amount lets the user type over it straight away.
		for (int i = 0; i < rows.length; i++)
			rows[i].amount.selectAll();

		move(50, 50);
		super.show();
		rows[0].amount.requestFocus();
	}

	public final boolean handleEvent(Event event) {
		// The dialog is hidden, not disposed, so it can be shown again with its fields intact.
		if (event.id == Event.WINDOW_DESTROY) {
			hide();
			return true;
		} else {
			return false;
		}
	}

	private final void resetFields() {
		clearFields();
		for (int i = 0; i < 4; i++) {
			rows[i].amount.setText("1");
			// Index 0 of the market choice has a null code, so reset rows drop out of the formula
			// until a market is picked.
			rows[i].market.select(0);
			rows[i].operator.select(0);
		}

	}

	private final void clearFields() {
		presets.select(0);
		formulaArea.setText("");
		nameField.setText("");
		// Clearing formula makes Graph show its message and Save and Delete do nothing until a
		// formula is built or a preset chosen.
		formula = null;
	}

	/**
	 * Rows without a market are skipped. An unparsable amount counts as 1.0. The operator written
	 * before a term is the one chosen on the previous included row, so the last included row's
	 * operator is never used. Example: amount 2 Crude Oil "-", then amount 1 Heating Oil gives "(
	 * 2.0 * CL ) -( 1.0 * HO )"; with lineBreaks set, a CRLF follows the "-".
	 */
	private final String buildFormula(boolean lineBreaks) {
		StringBuffer buffer = new StringBuffer();
		int previousMarket = 0;
		int previousOperator = 0;
		for (int k = 0; k < 4; k++) {
			double amount = DateUtil.parseDouble(rows[k].amount.getText(), 1.0D);
			int market = rows[k].market.getSelectedIndex();
			int operator = rows[k].operator.getSelectedIndex();
			if (market == 0 || marketCodes[market] == null)
				continue;
			// previousMarket stays 0 until a row is included, since market 0 is skipped, so no
			// operator is written before the first term.
			if (previousMarket != 0) {
				buffer.append(" ");
				buffer.append(operators[previousOperator]);
				if (lineBreaks)
					buffer.append("\r\n");
			}
			buffer.append("( ");
			buffer.append(amount);
			buffer.append(" * ");
			buffer.append(marketCodes[market]);
			buffer.append(" )");
			previousMarket = market;
			previousOperator = operator;
		}

		return buffer.toString();
	}

	@Override
	public final void actionPerformed(ActionEvent actionevent) {
		Component component = (Component) actionevent.getSource();
		if (component == formulaButton) {
			// The new formula no longer matches a saved preset, so the choice returns to its
			// placeholder.
			presets.select(0);
			formula = buildFormula(false);
			formulaArea.setText(buildFormula(true));
		} else if (component == saveButton) {
			String name = nameField.getText();
			// Both the name and a built or loaded formula are needed to save.
			if (!DateUtil.isBlank(name) && !DateUtil.isBlank(formula)) {
				UserConfigService.saveSpreadFormula(controller.app, name,
						formula);
				// The name is added to the choice only once; saving an existing name overwrites
				// its formula in symbolMap and selects it.
				if (!controller.app.symbolMap.containsKey(name))
					presets.add(name);
				presets.select(name);
				controller.app.symbolMap.put(name, formula);
			}
		} else if (component == deleteButton) {
			int index = presets.getSelectedIndex();
			// Index 0 is the placeholder and is never deleted; a formula must also be loaded,
			// which choosing a preset does.
			if (index > 0) {
				String name = presets.getItem(index);
				if (!DateUtil.isBlank(name) && !DateUtil.isBlank(formula)) {
					UserConfigService
							.deleteSpreadFormula(controller.app, name);
					presets.remove(name);
					controller.app.symbolMap.remove(name);
					clearFields();
				}
			}
		} else if (component == graphButton) {
			if (formula != null)
				controller.quoteCache.loadSpread((new StringBuffer("${"))
						.append(formula).append("}").toString(), nameField
						.getText(), controller.frame.isVisible());
			else {
				MessageDialog messagedialog = new MessageDialog(owner,
						"No Formula to Graph",
						"Please click Create Formula first, and then you can Graph your spread.");
				Point point = getLocationOnScreen();
				// The message is placed 75 pixels right and 50 down from the dialog's top-left
				// corner on screen.
				point.translate(75, 50);
				messagedialog.setLocation(point);
				messagedialog.show();
			}
		} else if (component == resetButton)
			resetFields();
		else if (component == closeButton)
			hide();
	}

	public final void itemStateChanged(ItemEvent itemevent) {
		Component component = (Component) itemevent.getSource();
		if (component == presets) {
			int index = presets.getSelectedIndex();
			if (index > 0) {
				String name = presets.getItem(index);
				// formula keeps the stored text unchanged; only the displayed copy is reformatted.
				String text = (String) controller.app.symbolMap.get(name);
				nameField.setText(name);
				formula = text;
				// Double spaces are collapsed and a CRLF is put after each operator that follows a
				// closing parenthesis, so each term shows on its own line as with Create Formula.
				text = DateUtil.replaceAll(text, "  ", " ");
				text = DateUtil.replaceAll(text, ") +", ") +\r\n");
				text = DateUtil.replaceAll(text, ") /", ") /\r\n");
				text = DateUtil.replaceAll(text, ") -", ") -\r\n");
				text = DateUtil.replaceAll(text, ") *", ") *\r\n");
				formulaArea.setText(text);
			}
		}
	}

	public static final String[] getMarketNames() {
		return marketNames;
	}

	public static final String[] getOperators() {
		return operators;
	}

}
