package unnamed;

import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.TextField;

/**
 * One row of the spread builder in SpreadDialog: an amount, a futures market and the operator
 * that joins this term to the next row's term.
 */
public class FormulaRow extends Panel {
    public TextField amount;
    public Choice market;
    public Choice operator;

    /**
     * The last row has nothing after it, so its operator is created for the dialog's reset but
     * not shown.
     */
    public FormulaRow(boolean isLastRow) {
        setLayout(new FlowLayout(FlowLayout.LEFT));
        amount = new TextField("1", 4);
        market = new Choice();
        String[] names = SpreadDialog.getMarketNames();
        for (int i = 0; i < names.length; i++)
            market.addItem(names[i]);
        operator = new Choice();
        String[] operators = SpreadDialog.getOperators();
        for (int i = 0; i < operators.length; i++)
            operator.addItem(operators[i]);
        add(amount);
        add(market);
        if (!isLastRow)
            add(operator);
    }
}
