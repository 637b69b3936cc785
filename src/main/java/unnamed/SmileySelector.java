/*
 * A popup grid for picking a smiley, shown over a screen by setListener and removed by close. The
 * selection is an index from 0 to 53 in columns of 8, where index / 8 is the column and index % 8
 * the row. paint scrolls the grid image so the 20 px focus box stays inside the widget, and
 * choosing reports a number to the ChatScreen listener.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SmileySelector extends Widget {
	private Screen screen;
	
	/**
	 * Static, so only the first selector loads the image; a failed load leaves it null and the
	 * exception is ignored.
	 */
	private static Image selectorImage;
	
	private ChatScreen listener;
	
	private int selected = 0;
	
	/**
	 * Grid scroll, zero or negative, kept between paints.
	 */
	private int offsetX, offsetY;
	
	private int cellWidth, cellHeight;
	
	public SmileySelector(Screen screen) {
		super(screen);
		this.screen = screen;
		
		try {
			if (selectorImage != null) return;
			selectorImage = Image.createImage(getClass().getResourceAsStream("/res/img/smileySelector.png"));
		} catch (Exception ex) {
		}
	}
	
	protected final void layout(int width, int height) {
		this.width = width;
		this.height = height;
		
		cellWidth = selectorImage.getWidth() + 8;
		cellHeight = selectorImage.getHeight() + 8;
		
		sized = true;
	}

	protected final void setPosition2(int x, int y) {
		if (cellHeight < height) {
			// Anchors the popup at the bottom of its area when the image is shorter than the area.
			y += height - cellHeight;
		}
		super.setPosition2(x, y);
	}

	public final void paint(Graphics g, boolean soft) {
		if (!sized) return;
		
		g.clipRect(x, y, width, height);
		
		int focusX = x + offsetX + 4 + (selected / 8) * 20;
		int focusY = y + 4 + offsetY + (selected % 8) * 20;
		
		// Example: x 0 and width 100 with selected 40 give column 5 and an unscrolled focusX of
		// 104, so offsetX becomes -28 and the box ends at the right edge.
		if (focusX + 24 > x + width) offsetX -= focusX + 24 - x - width;
		if (focusX - 4 < x) offsetX += x - focusX + 4;
		
		if (focusY + 24 > y + height) offsetY -= focusY + 24 - y - height;
		if (focusY - 4 < y) offsetY += y - focusY + 4;
		
		focusX = x + offsetX + 4 + (selected / 8) * 20;
		focusY = y + 4 + offsetY + (selected % 8) * 20;
		
		Screen.drawTiledFrame(g, ThemeResources.popupFrame, x + offsetX, y + offsetY, cellWidth, cellHeight);
		g.drawImage(selectorImage, x + 4 + offsetX, y + 4 + offsetY, 20);
		g.setColor(ThemeResources.colorAccent);
		g.drawRect(focusX, focusY, 20, 20);
		
		screen.paintSoftKeys(g, false, Strings.get("shGUICmdSelect"), Strings.get("shGUICmdCancel"));
	}
	
	protected final boolean handleKey(int keyCode) {
		switch (keyCode) {
		case -7:
			close();
			return true;
		case -6:
		case -5:
		case 13:
		case Canvas.KEY_NUM5:
			// Indices past 47 jump by 34 before the 1-based number is sent: 47 sends 48, and 48
			// sends 83.
			if (selected > 47) {
				selected += 34;
			}
			listener.insertSmiley(selected + 1);
			close();
			return true;
		case -1:
		case Canvas.KEY_NUM2:
			selected--;
			break;
		case -2:
		case Canvas.KEY_NUM8:
			selected++;
			break;
		case -3:
		case Canvas.KEY_NUM4:
			selected -= 8;
			break;
		case -4:
		case Canvas.KEY_NUM6:
			selected += 8;
			break;
		}
		
		// Moving past either end wraps. Going left from column 0, row 3 gives -5, which also
		// becomes 53 rather than the same row.
		if (selected < 0) {
			selected = 53;
		}
		
		if (selected >= 54) {
			selected = 0;
		}

		requestRepaint();
		return true;
	}
	
	protected final void pointerPressed(int x, int y) {
		// Column times 8 plus row, counted from the scrolled grid inside its 4 px margin: unscrolled,
		// a tap 45 px right and 30 px down gives 2 * 8 + 1 = 17. Tapping the selected cell picks it.
		int smiley = ((x - this.x - offsetX - 4) / 20 << 3) + (y - this.y - offsetY - 4) / 20;
		
		if (smiley == selected) {
			// -5 takes the same path as the other select keys.
			handleKey(-5);
		} else if (smiley >= 0 && smiley < 54) {
			selected = smiley;
		}
		
		requestRepaint();
	}
	
	public final void setListener(ChatScreen listener) {
		this.listener = listener;
		screen.pushScreen(this);
	}
	
	private void close() {
		screen.popScreen(this);
	}
}
