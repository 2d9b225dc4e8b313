package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Picks the day of a calendar cell (HourLabel) in the cell's DatePicker when the cell is clicked.
 */
public class HourClickListener extends MouseAdapter {
    private final HourLabel label;

    /**
     * The picker is the label's own; it is read back from the label on each click.
     */
    public HourClickListener(HourLabel label, DatePicker picker) {
        this.label = label;
    }

    public final void mouseClicked(MouseEvent e) {
        HourLabel.getPicker(this.label).setDate(HourLabel.getDate(this.label));
    }
}
