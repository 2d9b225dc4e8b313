package unnamed;

import java.awt.Label;
import java.util.Date;

public class HourLabel extends Label {
	private Date date;
	private final DatePicker handler;

  public HourLabel(DatePicker handler, Date date, int hour) {
    // Hours below 10 get a leading space so labels keep equal length, e.g. 7 gives " 7".
    super((hour < 10) ? (" " + hour) : ("" + hour));
    this.handler = handler;
    this.date = date;
    addMouseListener(new HourClickListener(this, handler));
  }

	/**
	 * Static accessors let the click listener read the label's date and picker.
	 */
	public static final Date getDate(HourLabel label) {
		return label.date;
	}

	public static final DatePicker getHandler(HourLabel label) {
		return label.handler;
	}

}
