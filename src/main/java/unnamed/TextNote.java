/*
 * Text annotation pinned to one chart point, optionally with a small triangular arrow pointing at
 * the point. draw places the text to the right of the anchor, or to the left when it would overrun
 * the clip's right edge and there is room on the left. It records whether the text was cut off so
 * getDescription can include the full text, and it adds a hit region. Text is stored with commas,
 * pipes and backslashes written as backslash plus three decimal digits, so the comma-separated
 * entry read by the parsing constructor stays splittable.
 */
package unnamed;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class TextNote extends AnchoredShape {

	/**
	 * One font object is shared by every note.
	 */
	static Font labelFont = new Font("Helvetica", Font.PLAIN, 9);
	
	ChartPoint anchor;
	String text;
	boolean showArrow;
	
	/**
	 * Constructed from the style and a stored line of comma-separated fields.
	 */
	TextNote(int style, boolean filled, String entry, TimeZone timeZone, ChartRenderer renderer) {
		
		super("Text Note", 4, style, false, renderer);
		
		// The filled flag passed in is used as the arrow setting.
		showArrow = filled;
		
		StringTokenizer tokens = new StringTokenizer(entry, ",");
		anchor = ChartPoint.parse(tokens, timeZone);

		// skip the next three fields
		tokens.nextToken();
		tokens.nextToken();
		tokens.nextToken();
		
		text = unescape(tokens.nextToken());
		
		if (tokens.hasMoreTokens())
			parseLabel(tokens.nextToken());
		
	}

	public TextNote(String label, int style, ChartPoint anchor, String text, boolean drawArrow, ChartRenderer renderer) { 
		super("Text Note", 4, label, style, false, renderer);
		this.anchor = anchor;
		this.text = text;
		showArrow = drawArrow;
	}

	public final String getText() { return text; }
	public final boolean isShowArrow() { return showArrow; }
	public final boolean isInteractive() { return false; }

	public final void setShowArrow(boolean showArrow) { this.showArrow = showArrow; }
	public final void setText(String text) { this.text = text; }
	
	public final void draw(Graphics graphics, int flags, Vector hits) {
		
		
		// Passing the anchor as both ends yields its pixel position in coord[0] and coord[1].
		int coord[] = this.computeLinePixels(this.view, this.anchor, this.anchor, false);
		
		if (coord == null)  // off screen
			return;
		
		int startX = coord[0];
		int startY = coord[1];

		Rectangle clip = graphics.getClipBounds();
		
		graphics.setFont(labelFont);
		
		FontMetrics fm = graphics.getFontMetrics();
		
		int width = fm.stringWidth(text);
		
		int height = fm.getHeight();

		int hitWidth = width;

		int textX = startX;
		// The text flips left only when it overruns the clip's right edge and more than width plus
		// height pixels are free to the left of the anchor. Without an arrow, textX stays at
		// startX even in this case.
		if ((startX + width + (height/2)) > (clip.x + clip.width) && (startX - clip.x) > (width + height)) {
			if (showArrow) {
				// Triangle whose tip is at the anchor and whose base lies height/2 pixels to the
				// left; for example, height 12 gives corners (x,y), (x-6,y+6) and (x-6,y-6).
				int xpix[] = { startX, startX - height/2, startX - height/2, startX};
				int ypix[] = { startY, startY + height/2, startY - height/2, startY};
			
				graphics.fillPolygon(xpix, ypix, xpix.length);
			
				// The text ends 2 pixels before the triangle's base.
				textX = startX - (height/2 + width + 2);

				// text sits left of the anchor, so the hit region extends leftwards
				hitWidth = -(hitWidth + (height/2 + 2));
			}
		}
		else {
			if (showArrow) {
				int xpix[] = { startX, startX + height/2, startX + height/2, startX};
				int ypix[] = { startY, startY + height/2, startY - height/2, startY};
			
				graphics.fillPolygon(xpix, ypix, xpix.length);
			
				textX = startX + height/2 + 2;

				hitWidth += height/2 + 2;
			}
		}

		// The baseline sits height/2 below the anchor.
		graphics.drawString(text, textX, startY + height/2);

		// Uses the same height/2 offset as the arrow, even when no arrow is drawn.
		this.clipped = (textX + height/2 + width) > (clip.x + clip.width);
		
		// Bit 1 of flags underlines the text 2 pixels below its baseline.
		if ((flags & 1) != 0)
			graphics.drawLine(textX, startY + height/2 + 2, textX + width, startY + height/2 + 2);

		// add the hit region
		if (hits != null)
			hits.addElement(new HitRegion(2, startX, startY - height/2, hitWidth, height, null, this));
		
	}

	boolean clipped;
	
	public final String getDescription() {
		String description = this.getName() + "\n" + this.anchor.describe(this.view);
		if (clipped)
			description += "\n" + text;
		return description;
	}
	
	/**
	 * A backslash followed by three decimal digits becomes the character with that code, for
	 * example "a\044b" becomes "a,b". The i < length - 3 test ensures all three digits exist.
	 */
	private static final String unescape(String text) {
		String result = "";
		for (int i=0; i < text.length(); i++) {
			if (text.charAt(i) == '\\' && i < text.length() - 3 && Character.isDigit(text.charAt(i + 1)) && Character.isDigit(text.charAt(i + 2)) && Character.isDigit(text.charAt(i + 3))) {
				result += (char) Integer.parseInt(text.substring(i + 1, i + 4));
				i += 3;
			}
			else {
				result += text.charAt(i);
			}
		}
		return result;
	}

	private static final boolean needsEscape(char ch) {
 		return (ch == ',' || ch == '|' || ch == '\\');
	}

	/**
	 * Pads the decimal code to three digits: ',' is 44 and becomes "\044", '|' is 124 and becomes
	 * "\124".
	 */
	private static final String escapeChar(char ch) {
		String text = "" + (int) ch;
		
		if (text.length() == 1)
			return "\\00" + text;
		else if (text.length() == 2)
			return "\\0" + text;
		else
			return "\\" + text;
	}
	
	private static final String escapeText(String text) {
		String result = "";
		for (int i=0; i < text.length(); i++) {
			if (needsEscape(text.charAt(i))) {
				result += escapeChar(text.charAt(i));
			} else {
				result += text.charAt(i);
			}
		}
		return result;
	}
	
	/**
	 * The anchor is written twice, ahead of the flags, the escaped text and the label.
	 */
	public final String toString() {
		
		return anchor.toString() + "," +
			anchor.toString() + "," +
			encodeFlags() + "," +
			escapeText(text) + "," + 
			encodeLabel();
	}

	protected final String encodeFlags() {
		super.encodeFlags();
		// The result is type with bit 0x80 set when there is no arrow and the style shifted into
		// bits 8 and up; for example, style 3 without an arrow adds 0x80 | 0x300.
		int encoding = type;
		if (!showArrow)
			encoding |= 0x80;
		
		if (style != 0)
			encoding |= (style << 8);
		return "" + encoding;
	}
	
}
