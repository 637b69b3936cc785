package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Multi-paragraph text view widget with word wrapping and link support.
 *
 * <p>Stores a list of items: TextBuffer for text segments, which are laid out
 * sequentially positioned by character width. Supports partial-line rendering,
 * clickable link URLs (drawn in an underlined font). Inline ImageSlot supported.</p>
 */
public final class MessageView extends Widget {

	private Font plainFont;
	private Font linkFont;
	private Point layoutEnd;
	private Vector items;
	private Vector linkItems;
	private TextBuffer selectedItem;
	private int rowOffset;
	private int lineCount;
	private int lineHeight;
	private int selectedIndex;
	private Object lock;

	/**
	 * Create a message view inside the parent widget.
	 */
	public MessageView(BaseWidget parent) {
		super(parent);
		lineCount = 1;
		plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		linkFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
		lineHeight = linkFont.getHeight();
		items = new Vector();
		linkItems = new Vector();
		rowOffset = 0;
		selectedIndex = -1;
		lock = new Object();
		paddingX = 4;
	}

	protected final void layout(int width, int height) {
		this.width = width;
		layout();
		updateHeight();
		sized = true;
	}

	/**
	 * Update widget height based on wrapped content.
	 * Returns true if height changed or the width is too small to lay out.
	 */
	private boolean updateHeight() {
		synchronized (lock) {
			int oldH = height;
			if (width <= 16) {
				return true;
			}
			height = lineHeight * lineCount + 2 * paddingY;
			if (0 > height) {
				height = 0;
			}
			if (0 > width) {
				width = 0;
			}
			return oldH != height;
		}
	}

	/**
	 * Word-wrapping layout algorithm.
	 * Walks items, computes word breaks, sets y-offset per item.
	 * Char 0 marks a space turned into a line break, char 1 an inserted break.
	 */
	private void layout() {
		synchronized (lock) {
			lineCount = 1;
			if (width < 16) {
				return;
			}
			Point entryPos = new Point(0, 0);
			for (int i = 0; i < items.size(); i++) {
				if (items.elementAt(i) instanceof TextBuffer) {
					TextBuffer tb = (TextBuffer) items.elementAt(i);
					tb.top = (lineCount - 1) * lineHeight;
					tb.startX = entryPos.posX;
					wrapText(tb, entryPos, tb.link ? linkFont : plainFont);
					tb.bottom = lineCount * lineHeight;
				} else if (items.elementAt(i) instanceof ImageSlot) {
					ImageSlot img = (ImageSlot) items.elementAt(i);
					img.top = (lineCount - 1) * lineHeight;
					img.x = entryPos.posX;
					placeImage(img, entryPos);
				}
			}
			layoutEnd = entryPos;
		}
	}

	/**
	 * Word-wrap algorithm for a single text buffer.
	 * Breaks at the last space (marked with char 0) or inserts char 1
	 * where a word has to be split or moved to the next line.
	 */
	private void wrapText(TextBuffer buf, Point entryPos, Font fontToUse) {
		StringBuffer data = buf.text;
		buf.top = (lineCount - 1) * lineHeight;
		buf.startX = entryPos.posX;
		int cutPos = -1;
		int endPos = 0;
		int width = entryPos.posX + paddingX + paddingX;
		for (int j = 0; j < data.length(); j++) {
			char c = data.charAt(j);
			if (c == '\0') {
				data.setCharAt(j, ' ');
				c = ' ';
			} else if (c == '\001') {
				data.deleteCharAt(j);
				c = data.charAt(j);
			}
			if (c == ' ') {
				cutPos = j;
			} else if (c == '\n') {
				cutPos = -1;
				entryPos.posX = 0;
				lineCount++;
				width = paddingX + paddingX;
				continue;
			}
			width += fontToUse.charWidth(c);
			if (width > this.width) {
				if (cutPos == -1) {
					if (entryPos.posX != 0) {
						data.insert(0, '\001');
						j = endPos;
					} else {
						data.insert(j, '\001');
					}
				} else {
					data.setCharAt(cutPos, '\0');
					j = cutPos;
				}
				width = paddingX + paddingX;
				cutPos = -1;
				entryPos.posX = 0;
				lineCount++;
			}
		}
		entryPos.posX = width - paddingX - paddingX;
	}

	private void placeImage(ImageSlot mvItem, Point place) {
		Image image = mvItem.image;
		if (place.posX + image.getWidth() + (paddingX << 1) > width) {
			lineCount++;
			place.posX = 0;
		}
		mvItem.top = (lineCount - 1) * lineHeight;
		mvItem.x = place.posX;
		place.posX += image.getWidth() + 1;
	}

	/**
	 * Render all visible items at current scroll offset.
	 */
	protected final void paint(Graphics g, boolean repaint) {
		if (!sized) {
			return;
		}
		synchronized (lock) {
			int top = g.getClipY();
			int bottom = g.getClipY() + g.getClipHeight();
			Point cursor = new Point(0, y + paddingY);
			for (int i = 0; i < items.size() && cursor.posY <= bottom; i++) {
				Object item = items.elementAt(i);
				if (item instanceof TextBuffer) {
					TextBuffer tb = (TextBuffer) item;
					if (y + tb.bottom < top || y + tb.top >= bottom) {
						continue;
					}
					cursor.posX = tb.startX;
					cursor.posY = y + paddingY + tb.top;
					drawText(g, tb, cursor, tb.link ? linkFont : plainFont);
				} else if (item instanceof ImageSlot) {
					ImageSlot img = (ImageSlot) item;
					if (y + img.top + img.image.getHeight() < top || y + img.top >= bottom) {
						continue;
					}
					cursor.posX = img.x;
					cursor.posY = y + paddingY + img.top;
					placeImage(g, img, cursor);
				}
			}
		}
	}

	/**
	 * Draw text with link highlighting on selection.
	 */
	private void drawText(Graphics g, TextBuffer fields, Point cursor, Font font) {
		g.setFont(font);
		g.setColor(fields.color);
		StringBuffer data = fields.text;
		int start = 0;
		int limit = g.getClipY() + g.getClipHeight();
		for (int i = 0; i < data.length(); i++) {
			if (data.charAt(i) != '\n' && data.charAt(i) != '\0' && data.charAt(i) != '\001') {
				continue;
			}
			char[] ch = new char[i - start];
			data.getChars(start, i, ch, 0);
			if (cursor.posY >= limit) {
				return;
			}
			if (fields == selectedItem && dirty) {
				g.setColor(0xD8EBFB);
				g.fillRect(x + cursor.posX + paddingX, cursor.posY,
					font.charsWidth(ch, 0, ch.length), lineHeight);
				g.setColor(fields.color);
			}
			g.drawChars(ch, 0, ch.length, x + cursor.posX + paddingX, cursor.posY + lineHeight,
				Graphics.BOTTOM | Graphics.LEFT);
			cursor.posY += lineHeight;
			cursor.posX = 0;
			start = i + 1;
		}
		if (start < data.length()) {
			char[] ch2 = new char[data.length() - start];
			data.getChars(start, data.length(), ch2, 0);
			if (cursor.posY < limit) {
				if (fields == selectedItem && dirty) {
					g.setColor(0xD8EBFB);
					g.fillRect(x + cursor.posX + paddingX, cursor.posY,
						font.charsWidth(ch2, 0, ch2.length), lineHeight);
					g.setColor(fields.color);
				}
				g.drawChars(ch2, 0, ch2.length, x + cursor.posX + paddingX, cursor.posY + lineHeight,
					Graphics.BOTTOM | Graphics.LEFT);
			}
			cursor.posX += font.charsWidth(ch2, 0, ch2.length);
		}
	}

	/**
	 * Draw an image at cursor position and advance cursor.
	 */
	private void placeImage(Graphics g, ImageSlot img, Point cursor) {
		Image anImage = img.image;
		g.drawImage(anImage, x + cursor.posX + paddingX, cursor.posY + lineHeight / 2,
			Graphics.LEFT | Graphics.VCENTER);
		cursor.posX += anImage.getWidth() + 1;
	}

	/**
	 * Handle key navigation through links and open the selected URL.
	 */
	protected final boolean handleKey(int key) {
		if (theme != null) {
			if (theme.handleChatKey(key)) {
				return true;
			}
		}
		switch (key) {
			case -2:
			case -39: {
				// next link
				if (selectedIndex >= linkItems.size() - 1) {
					return false;
				}
				TextBuffer fields = (TextBuffer) linkItems.elementAt(selectedIndex + 1);
				if (y + fields.top >= y + height) {
					return false;
				}
				selectedIndex++;
				selectedItem = fields;
				if (parent != null) {
					parent.requestRepaint();
				}
				return true;
			}
			case -5:
			case -42: {
				// open the selected link
				if (selectedItem != null) {
					// Strip the wrap markers (char 0 and 1) before opening
					StringBuffer sb = new StringBuffer(selectedItem.text.toString());
					for (int i = 0; i < sb.length(); i++) {
						if (sb.charAt(i) == '\0' || sb.charAt(i) == '\001') {
							sb.deleteCharAt(i--);
						}
					}
					String urlLink = sb.toString();
					if (!urlLink.startsWith("http://")) {
						urlLink = "http://" + urlLink;
					}
					canvas.openUrl(urlLink);
				}
				break;
			}
			case -1:
			case -38: {
				// previous link
				if (selectedIndex <= 0) {
					return false;
				}
				TextBuffer prev = (TextBuffer) linkItems.elementAt(selectedIndex - 1);
				if (y + prev.top < y) {
					return false;
				}
				selectedIndex--;
				selectedItem = prev;
				if (parent != null) {
					parent.requestRepaint();
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Append text in color 0, parsing links.
	 */
	public final void append(String string) {
		synchronized (lock) {
			appendParsed(string, 0);
		}
	}

	/**
	 * Append text, parsing links starting with "www." or "http://".
	 */
	public final void appendParsed(String text, int color) {
		synchronized (lock) {
			while (text.length() > 0) {
				int start = text.indexOf("www.");
				int httpStart = text.indexOf("http://");
				if (start == -1 || (httpStart != -1 && httpStart < start)) {
					start = httpStart;
				}
				if (start == -1) {
					break;
				}
				if (start > 0) {
					addSegment(text.substring(0, start), color, false);
					text = text.substring(start);
				}
				int spcPos = text.indexOf(" ");
				if (spcPos == -1) {
					spcPos = text.length();
				}
				addSegment(text.substring(0, spcPos), 0, true);
				if (spcPos != text.length()) {
					text = text.substring(spcPos);
				} else {
					text = "";
				}
			}
			if (text.length() > 0) {
				addSegment(text, color, false);
			}
		}
	}

	/**
	 * Add a text segment as a TextBuffer and re-layout.
	 * Link segments get color 0xFF and become the selected link.
	 */
	private void addSegment(String string, int color, boolean isLink) {
		StringBuffer buf = new StringBuffer(string);
		TextBuffer fields = new TextBuffer(this);
		if (isLink) {
			color = 0xFF;
			selectedItem = fields;
			selectedIndex++;
		}
		fields.text = buf;
		fields.link = isLink;
		fields.color = color;
		items.addElement(fields);
		if (isLink) {
			linkItems.addElement(fields);
		}
		if (sized && width >= 16) {
			wrapText(fields, layoutEnd, isLink ? linkFont : plainFont);
			fields.bottom = lineCount * lineHeight;
			if (updateHeight()) {
				parent.onShow();
			}
		}
		if (parent != null) {
			parent.requestRepaint();
		}
	}

	/**
	 * Append an image inline in the message.
	 */
	public final void appendImage(Image image) {
		synchronized (lock) {
			ImageSlot img = new ImageSlot();
			img.image = image;
			items.addElement(img);
			if (sized && width >= 16) {
				placeImage(img, layoutEnd);
				if (updateHeight()) {
					parent.onShow();
				}
			}
		}
		if (parent != null) {
			parent.requestRepaint();
		}
	}

	/**
	 * Replace all content with plain text and re-layout.
	 */
	public final void setText(String text) {
		synchronized (lock) {
			items.removeAllElements();
			linkItems.removeAllElements();
			selectedItem = null;
			selectedIndex = -1;
			TextBuffer fields = new TextBuffer(this);
			fields.text = new StringBuffer(text);
			items.addElement(fields);
			if (sized) {
				layout();
				if (updateHeight()) {
					parent.onShow();
				}
			}
		}
		if (parent != null) {
			parent.requestRepaint();
		}
	}

	/**
	 * Set line height and re-layout.
	 */
	public final void setLineHeight(int i) {
		lineHeight = i;
		layout();
		if (sized && updateHeight()) {
			parent.onShow();
		}
		if (parent != null) {
			parent.requestRepaint();
		}
	}

	/**
	 * Return the current line height.
	 */
	public final int getLineHeight() {
		return lineHeight;
	}

	/**
	 * Set the font and re-layout.
	 */
	public final void setFont(Font font) {
		plainFont = font;
		linkFont = Font.getFont(font.getFace(), font.getStyle() | Font.STYLE_UNDERLINED, font.getSize());
		lineHeight = linkFont.getHeight();
		layout();
		if (sized) {
			updateHeight();
			parent.onShow();
		}
		if (parent != null) {
			parent.requestRepaint();
		}
	}

	/**
	 * Return true if the message list is empty.
	 */
	public final boolean isEmpty() {
		if (items.size() != 0) {
			return false;
		}
		return true;
	}

}
