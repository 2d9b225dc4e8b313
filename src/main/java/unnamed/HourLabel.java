package unnamed;

import java.awt.Label;
import java.util.Date;

public class HourLabel extends Label {
	private Date date;
	private final DatePicker picker;

  public HourLabel(DatePicker picker, Date date, int day) {
    // Days below 10 get a leading space so labels keep equal length, e.g. 7 gives " 7".
    super((day < 10) ? (" " + day) : ("" + day));
    this.picker = picker;
    this.date = date;
    addMouseListener(new HourClickListener(this, picker));
  }

	/**
	 * Static accessors let the click listener read the label's date and picker.
	 */
	public static final Date getDate(HourLabel label) {
		return label.date;
	}

	public static final DatePicker getPicker(HourLabel label) {
		return label.picker;
	}

}
