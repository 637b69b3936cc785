/*
 * Draws a vertical scroll bar (two 8-pixel arrows, a tiled track and an accent-coloured thumb) and
 * turns pointer presses and drags into scrollBy calls on its listener. Call configure before
 * paint, press or drag, because it sets the range and thumb height they use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Vertical scroll bar with arrows and a draggable thumb.
 */
public final class ScrollBar {

	private int x;
	private int y;
	private int height;
	private int position;
	private int thumbHeight;
	private int dragY;
	private int range;
	private boolean dragging;
	private ScrollListener listener;

	public ScrollBar(ScrollListener listener) {
		this.listener = listener;
	}

	/**
	 * Set the scrollbar position and size.
	 */
	final void configure(int x, int y, int height, int rowCount, int entryCount, int position) {
		this.x = x;
		this.y = y;
		this.height = height;
		range = entryCount;
		this.position = position;

		// With height 100, 5 rows and 20 entries, the thumb is 5*84/20+1 = 22 pixels.
		thumbHeight = rowCount * (height - 2*8) / entryCount + 1;
	}

	final void setPosition(int newPosition) {
		position = newPosition;
	}

	final int getPosition() {
		return position;
	}

	final void paint(Graphics g) {
		int drawY = y;

		// Top arrow
		g.drawRegion(ThemeResources.scrollBarImage, 0, 0, 8, 8, 0, x, drawY, Graphics.TOP | Graphics.LEFT);
		drawY += 8;

		// Bar
		for (int i = height - 2 * 8; i > 0; ) {
			int h = (i > 60) ? 60 : i;
			g.drawRegion(ThemeResources.scrollBarImage, 0, 8, 8, h, 0, x, drawY, Graphics.TOP | Graphics.LEFT);
			drawY += h;
			i -= h;
		}

		// Bottom arrow
		g.drawRegion(ThemeResources.scrollBarImage, 0, 68, 8, 8, 0, x, drawY, Graphics.TOP | Graphics.LEFT);

		g.setColor(ThemeResources.colorAccent);
		g.fillRect(x + 1, this.y - (position * (height - 2*8) / range) + 8, 6, thumbHeight);
	}

	final void press(int py) {
		int py1 = y - (position * (height - 2*8) / range) + 8;

		dragging = false;
		if (py > py1 && py < py1 + thumbHeight) {
			dragY = py;
			dragging = true;
		} else {
			if (py > y && py < y + 8)
				listener.scrollBy(10);
			else if (py > y + height - 8)
				listener.scrollBy(-10);
		}
	}

	final void drag(int py) {
		// Moves of 10 pixels or fewer are ignored; 21 pixels on an 84-pixel track with 20 entries
		// scroll by 5.
		if (dragging && Math.abs(dragY - py) > 10) {
			listener.scrollBy((dragY - py) * range / (height - 2*8));
			dragY = py;
		}
	}
}
