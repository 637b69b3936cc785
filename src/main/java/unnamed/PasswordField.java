/*
 * Text input that draws each character as an asterisk, except the one at the cursor while
 * pendingChar is nonzero, which shows as typed. Editing opens the TextInputScreen with password
 * constraints. paint puts the label above a framed box and scrolls the text sideways to keep the
 * cursor visible.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class PasswordField extends TextInputField {
	private int constraints = TextField.PASSWORD;
	
	public PasswordField(BaseWidget parent, String label) {
		super(parent, label);
	}

	public PasswordField(BaseWidget parent) {
		super(parent);
	}

	final void submit() {
		// A missing label becomes an empty title for the input screen.
		TextInputScreen.show(this, label == null ? "" : label, getText(), constraints);
	}
	
	protected final void paint(Graphics g, boolean soft) {
		if (!sized) return;
		
		g.clipRect(x + 2, y, width - 4, height);
		
		int textFieldX = x + 4 + paddingX;
		int textFieldY = y + 4 + paddingY;
		
		int textFieldWidth = width - 2 * (4 + paddingX);
		int textFieldHeight = height - 2 * (4 + paddingY);
		
		if (label != null) {
			if (soft) {
				g.setColor(0x1e1e1e);
				g.setFont(plainFont);
				g.drawString(label, x + 4, y + 3, Graphics.TOP | Graphics.LEFT);
			}
			
			// The label takes one line of the plain font off the top of the box.
			textFieldY += plainFont.getHeight();
			textFieldHeight -= plainFont.getHeight();
		}
		
		Screen.drawTiledFrame(g, ThemeResources.textFieldFrame, x + 4, textFieldY - paddingY, width - 8, textFieldHeight + 2 * paddingY);
		g.setFont(boldFont);
		g.setColor(0x1e1e1e);
		
		char[] formattedText = new char[text.length()];
		String asText;
		
		for (int i = 0; i < formattedText.length; i++) {
			formattedText[i] = '*';
			if (i == cursor && pendingChar != 0) {
				formattedText[i] = text.charAt(cursor);
			}
		}
		
		// The cursor position is measured on the masked text, so scrolling follows the asterisks'
		// width.
		int cursorX = textFieldX + boldFont.charsWidth(formattedText, 0, cursor) + scrollOffset;
		
		// Scrolls left just enough to fit the pending character after the cursor. Example: a box
		// from 10 to 110 with the cursor at 115 and an 8 px character moves the scroll back by 13.
		if (cursorX + boldFont.charWidth(pendingChar) > (textFieldX + textFieldWidth)) {
			scrollOffset -= cursorX - textFieldX - textFieldWidth + boldFont.charWidth(pendingChar);
			
			cursorX = textFieldX + boldFont.charsWidth(formattedText, 0, cursor) + scrollOffset;
		} else if (cursorX < textFieldX) {
			scrollOffset += textFieldX - cursorX;
			
			cursorX = textFieldX + boldFont.charsWidth(formattedText, 0, cursor) + scrollOffset;
		}
		
		if (cursorShown) {
			g.setColor(0);
			g.drawLine(cursorX, textFieldY, cursorX, textFieldY + boldFont.getHeight());
		}
		
		g.clipRect(textFieldX, y, textFieldWidth, height);
		asText = new String(formattedText);
		
		g.drawString(asText, textFieldX + scrollOffset, textFieldY, Graphics.TOP | Graphics.LEFT);
	}
	
}
