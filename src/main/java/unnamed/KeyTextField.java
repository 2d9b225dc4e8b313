package unnamed;

import java.awt.TextField;

public class KeyTextField extends TextField {

	private final SaveStyleDialog handler;
	public int maxLength;

	/**
	 * width is the column width given to TextField; maxLength is stored as is.
	 */
	public KeyTextField(SaveStyleDialog owner, int width, int maxLength) {
		super(width);
		handler = owner;
		this.maxLength = maxLength;
		addKeyListener(new MaxLengthKeyFilter(this, owner));
	}

	/**
	 * Static accessor for the private handler.
	 */
	public static final SaveStyleDialog getHandler(KeyTextField field) {
		return field.handler;
	}

}
