package unnamed;

import java.awt.TextField;

public class KeyTextField extends TextField {

	private final SaveStyleDialog handler;
	public int index;

	/**
	 * i is the column width given to TextField; j is stored as index.
	 */
	public KeyTextField(SaveStyleDialog savestyledialog, int i, int j) {
		super(i);
		handler = savestyledialog;
		index = j;
		addKeyListener(new MaxLengthKeyFilter(this, savestyledialog));
	}

	/**
	 * Static accessor for the private handler.
	 */
	public static final SaveStyleDialog getHandler(KeyTextField keytextfield) {
		return keytextfield.handler;
	}

}
