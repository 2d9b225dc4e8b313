package unnamed;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;
import java.util.Date;

/**
 * Picks one date of the custom range: a month and a year choice above a calendar of the month,
 * whose day cells (HourLabel) are clicked to pick the day. value is the picked day and date a
 * copy of it; after the user changes either, the owning DateRangePanel is asked to keep the range
 * in order.
 */
public class DatePicker extends Panel implements ItemListener {
    private static final String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    private static final String[] dayNames = {"S", "M", "T", "W", "T", "F", "S"};

    /** The picked day, at the start of the day. */
    public Date value;
    /** A copy of value, as of the last refresh. */
    public Date date;

    private DateRangePanel owner;
    private Choice monthChoice;
    private Choice yearChoice;
    private Panel dayGrid;

    /**
     * isStart tells the start picker from the end picker; both are built the same way.
     */
    public DatePicker(DateRangePanel owner, String label, Date initial, boolean isStart) {
        this.owner = owner;
        this.value = DateUtil.toDayStart(initial);
        setLayout(new BorderLayout());

        Panel top = new Panel();
        top.setLayout(new BorderLayout());
        top.add("North", new Label(label));
        Panel choices = new Panel();
        this.monthChoice = new WatchListChoice();
        for (int i = 0; i < monthNames.length; i++) {
            this.monthChoice.addItem(monthNames[i]);
        }
        this.monthChoice.addItemListener(this);
        choices.add(this.monthChoice);
        this.yearChoice = new WatchListChoice();
        for (int y = DateRangePanel.minYear; y <= DateRangePanel.maxYear; y++) {
            this.yearChoice.addItem(String.valueOf(y));
        }
        this.yearChoice.addItemListener(this);
        choices.add(this.yearChoice);
        top.add("Center", choices);
        add("North", top);

        this.dayGrid = new Panel();
        this.dayGrid.setLayout(new GridLayout(0, 7));
        this.dayGrid.setBackground(Colors.background);
        add("Center", this.dayGrid);
        refresh();
    }

    /**
     * Re-reads value: sets date, the two choices and the day cells of value's month, with the
     * picked day highlighted.
     */
    public final void refresh() {
        this.date = new Date(this.value.getTime());
        Calendar day = Calendar.getInstance();
        day.setTime(this.date);
        int picked = day.get(Calendar.DAY_OF_MONTH);
        this.monthChoice.select(day.get(Calendar.MONTH));
        this.yearChoice.select(String.valueOf(day.get(Calendar.YEAR)));

        this.dayGrid.removeAll();
        for (int i = 0; i < dayNames.length; i++) {
            this.dayGrid.add(new Label(dayNames[i], Label.CENTER));
        }
        day.set(Calendar.DAY_OF_MONTH, 1);
        // blank cells before the first of the month, Sunday first
        for (int i = Calendar.SUNDAY; i < day.get(Calendar.DAY_OF_WEEK); i++) {
            this.dayGrid.add(new Label(""));
        }
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            HourLabel cell = new HourLabel(this, day.getTime(), d);
            if (d == picked) {
                cell.setBackground(Colors.highlight);
                cell.setForeground(Colors.highlightText);
            }
            this.dayGrid.add(cell);
        }
        this.dayGrid.validate();
        validate();
    }

    /**
     * Picks the given day, as when its cell is clicked.
     */
    public final void setDate(Date picked) {
        changeValue(DateUtil.toDayStart(picked));
    }

    /**
     * A new month or year keeps the day of the month, cut to the length of the new month: Jan 31
     * moved to February gives Feb 28 or 29.
     */
    public final void itemStateChanged(ItemEvent e) {
        Calendar c = Calendar.getInstance();
        c.setTime(this.value);
        int day = c.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, 1);
        if (e.getSource() == this.monthChoice) {
            c.set(Calendar.MONTH, this.monthChoice.getSelectedIndex());
        } else if (e.getSource() == this.yearChoice) {
            c.set(Calendar.YEAR, Integer.parseInt(this.yearChoice.getSelectedItem()));
        }
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        changeValue(c.getTime());
    }

    /**
     * The picker takes a Date of its own, so a value the owner made both pickers share is not
     * changed behind the other one.
     */
    private final void changeValue(Date d) {
        this.value = d;
        refresh();
        this.owner.adjustDates(this);
    }
}
