package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Single-line text input field with a cursor and an optional label.
 */
public class TextInputField extends Widget {

	/** Font used for actual characters. */
	protected Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	/** Font used for the field caption. */
	protected Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/** Number of lines to show. */
	private int lineCount = 1;

	/** Character being input, 0 if none. */
	protected char pendingChar = 0;
	/** Whether the cursor is shown. */
	protected boolean cursorShown;
	/** Cursor position in the current text. */
	protected int cursor = 0;
	/** Current text. */
	protected StringBuffer text = new StringBuffer();
	/** Current text scrolling, in pixels. */
	protected int scrollOffset;
	/** Label shown above the text, may be null. */
	protected String label = null;
	/** Not used. */
	private int firstVisibleLine = 0;

	public TextInputField(BaseWidget screen) {
		this(screen, null);
	}

	public TextInputField(BaseWidget screen, String inLabel) {
		super(screen);

		// Default padding
		paddingX = 5;
		paddingY = 4;

		label = inLabel;
		setDefaultCommand(new Command3(this, Strings.get("shGUICmdClear")));
	}

	/**
	 * Lay out this widget.
	 */
	protected final void layout(int inWidth, int inHeight) {
		width = inWidth;
		updateHeight();
		sized = true;
	}

	protected void paint(Graphics g, boolean windowHasFocus) {
		if (!sized)
			return;

		// The text sits inside a 4-pixel frame border plus padding on each side.
		int textX = x + 4 + paddingX;
		int textY = y + 4 + paddingY;
		int textWidth = width - 2 * (4 + paddingX);
		int textHeight = height - 2 * (4 + paddingY);

		g.clipRect(x + 2, y, width - 4, height);
		if (label != null) {
			// Draw a caption for the field
			if (windowHasFocus) {
				g.setFont(plainFont);
				g.setColor(30, 30, 30);
				g.drawString(label, x + 4, y + 3, Graphics.TOP | Graphics.LEFT);
			}

			// The caption takes one plain-font line above the text box.
			textY += plainFont.getHeight();
			textHeight -= plainFont.getHeight();
		}

		Screen.drawTiledFrame(g, ThemeResources.textFieldFrame, x + 4, textY - paddingY, width - 8, textHeight + 2 * paddingY);

		// Text pane
		g.setFont(boldFont);
		g.setColor(30, 30, 30);

		// Put the text cursor to the correct place
		int realCursor = 0;
		char[] temp = new char[cursor];
		try {
			text.getChars(0, cursor, temp, 0);
		} catch (Exception ex) {
		}
		// The cursor's screen x is the width of the text before it, shifted by the current scroll.
		realCursor = textX + boldFont.charsWidth(temp, 0, temp.length) + scrollOffset;

		// Scroll text right if we've moved the cursor past end
		if (realCursor + boldFont.charWidth(pendingChar) > textX + textWidth) {
			scrollOffset -= realCursor - textX - textWidth + boldFont.charWidth(pendingChar);
			realCursor = textX + boldFont.charsWidth(temp, 0, temp.length) + scrollOffset;
		}
		// Scroll text left if we've gone too far
		else if (realCursor < textX) {
			scrollOffset += textX - realCursor;
			realCursor = textX + boldFont.charsWidth(temp, 0, temp.length) + scrollOffset;
		}

		// Draw text cursor
		if (cursorShown) {
			g.setColor(0, 0, 0);
			g.drawLine(realCursor, textY, realCursor, textY + boldFont.getHeight());
		}

		// Draw text, possibly scrolled
		g.clipRect(textX, y, textWidth, height);
		g.drawString(text.toString(), textX + scrollOffset, textY + textHeight, Graphics.BOTTOM | Graphics.LEFT);
	}

	private void updateHeight() {
		// Height is one bold line per line, a 4-pixel border top and bottom, padding, and the
		// caption if present.
		height = (boldFont.getHeight() * lineCount) + (4 * 2) + (paddingY * 2);
		if (label != null)
			height += plainFont.getHeight();
	}

	protected final void setDirty(boolean inDirty) {
		super.setDirty(inDirty);

		if (inDirty)
			InputState.setField(this);
		else {
			cursorShown = false;
			InputState.setField(null);
		}
	}

	public final void setCursorShown(boolean flag) {
		cursorShown = flag;
		requestRepaint();
	}

	public final void insertChar(char c) {
		// While a character is pending, the character at the cursor is provisional and gets
		// replaced in place. The cursor only advances in commitChar.
		if (pendingChar != 0)
			text.setCharAt(cursor, c);
		else
			text.insert(cursor, c);
		pendingChar = c;
	}

	public final void commitChar() {
		if (pendingChar != 0) { // If there are uncommitted keypresses
			pendingChar = 0;
			cursor++;
		}
	}

	/**
	 * Get the text currently in this field.
	 * 
	 * @return Current text.
	 */
	public final String getText() {
		return text.toString();
	}

	/**
	 * Set the text in this field.
	 * 
	 * @param contents The text that will replace the current contents of the
	 *            input field.
	 */
	public final void setText(String contents) {
		text = new StringBuffer(contents);
		cursor = 0;
		pendingChar = 0;
		requestRepaint();
	}

	public final void insertText(String contents) {
		text.insert(cursor, contents);
		cursor += contents.length();
		requestRepaint();
	}

	/**
	 * Set the field label.
	 * 
	 * @param inLabel The new label for the field.
	 */
	public final void setLabel(String inLabel) {
		label = inLabel.toString();
		updateHeight();
		requestRepaint();
	}

	/**
	 * Process a keypress.
	 * 
	 * @param key A platform-dependent key code that has been pressed.
	 * @return True if the keypress was handled, false otherwise.
	 */
	protected final boolean handleKey(int key) {
		if (theme != null && theme.handleChatKey(key))
			return true;

		if (key == -3) { // Left
			if (text.length() == 0)
				return false;

			InputState.cancel();
			// With a pending character, the cursor is not moved left, so commitChar leaves it just
			// after that character. Without one, it wraps to the end.
			if (pendingChar == 0) {
				cursor--;
				if (cursor < 0)
					cursor = text.length();
			}

			commitChar();

			setCursorShown(true);
			return true;
		}

		else if (key == -4) { // Right
			if (text.length() == 0)
				return false;

			InputState.cancel();
			// Past the end, the cursor wraps to the start.
			if (pendingChar == 0) {
				cursor++;
				if (cursor > text.length())
					cursor = 0;
			}

			commitChar();

			setCursorShown(true);
			return true;
		}

		else if (key == -8 || key == -7 || key == 127 || key == 8) {
			// Delete the character before the cursor
			commitChar();
			if (cursor > 0)
				text.deleteCharAt(--cursor);

			InputState.cancel();
			return true;
		}

		else if (key == -1 || key == -2) { // Up or down
			// Returns false so focus can move to another widget.
			commitChar();
			return false;
		}

		else if (key == -5 || key == 13) { // Select or enter
			submit();
			return true;
		}

		else {
			// Other keys go to the key handler, but false is returned.
			InputState.keyPressed(key);
			return false;
		}
	}

	void submit() {
		String origlabel = label;
		// A null label becomes an empty title for the editing screen.
		if (origlabel == null)
			origlabel = "";

		// Open a text editing screen for this field
		TextInputScreen.show(this, origlabel, text.toString(), 0);
	}

	protected final void pointerPressed(int px, int py) {
		submit();
	}
}
