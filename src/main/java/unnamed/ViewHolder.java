package unnamed;

import java.awt.BorderLayout;
import java.awt.Panel;

/**
 * Base of the panels bound to one chart's controller: the navigation tree (ChartView) and the
 * wizard panels (DateRangePanel, ContractChooser, OptionsPanel). It lays out its children with a
 * BorderLayout.
 */
public class ViewHolder extends Panel {
    public ChartController controller;
    /** The controller's application context. */
    public GlobalContext context;

    public ViewHolder(ChartController controller) {
        this.controller = controller;
        this.context = controller.app;
        setLayout(new BorderLayout());
    }

    /**
     * Applies the panel's choice to the chart; WizardDialog calls it when OK is pressed. A panel
     * that is not shown in a wizard has nothing to apply.
     */
    public void apply() {
    }
}
