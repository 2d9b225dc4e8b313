/*
 * Text field carrying a maxLength limit; it registers a MaxLengthKeyFilter built from itself and
 * its owning TextInputDialog, which getOwner exposes.
 */
package unnamed;

import java.awt.TextField;

public class MaxLengthTextField extends TextField {
    public int maxLength;

    private final TextInputDialog owner;

    public MaxLengthTextField(TextInputDialog owner, int width, int maxLength) {
        super(width);
        this.owner = owner;

        this.maxLength = maxLength;
        addKeyListener(new MaxLengthKeyFilter(this, owner));
    }

    public static final TextInputDialog getOwner(MaxLengthTextField t) {
        return t.owner;
    }

}
