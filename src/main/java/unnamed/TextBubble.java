/*
 * Draws one line of text in a themed bubble with an optional leading image, scrolling the text
 * sideways in 16-pixel steps when it is wider than the space. Text that contains a web address
 * becomes a link, opened by a tap or certain keys. A single BubbleScroller thread is started at
 * class load and shared by all bubbles. A bubble is registered with it when focused or no longer
 * dirty, and unregistered when blurred or dirty.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextBubble extends Widget {
	private static final Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static final Font underlinedFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
	private Image image;
	private String text;
	private String link;
	private int scrollOffset;
	private int textWidth;
	private static BubbleScroller scroller;
	int scrollState;

	static {
		scroller = new BubbleScroller();
		scroller.start();
	}

	public TextBubble(BaseWidget parent) {
		super(parent);
		scrollState = 0;
		paddingY = 4;
	}

	protected final void layout(int width, int indent) {
		this.width = width;
		// Height is the font height, at least 14, plus padding on both sides, so a 12-pixel font
		// with paddingY 4 gives 14 + 8 = 22.
		int maxHeight = plainFont.getHeight() > 14 ? plainFont.getHeight() : 14;
		height = maxHeight + paddingY * 2;
		sized = true;
	}

	protected final void setFocused(boolean focused) {
		super.setFocused(focused);
		if (focused) {
			scrollOffset = 0;
			scrollState = 1;
			scroller.register(this);
		}
		else {
			scroller.unregister(this);
		}
	}

	protected final void setDirty(boolean dirty) {
		super.setDirty(dirty);
		if (dirty)
			scroller.unregister(this);
		else
			scroller.register(this);
	}

	protected final void paint(Graphics g, boolean flag) {
		g.clipRect(x, y, width, height);
		Screen.drawTiledFrame(g, ThemeResources.textBubbleFrame, x + paddingX, (y + paddingY) - 2, width - paddingX * 2, (height - paddingY * 2) + 4);
		if (image != null)
			g.drawImage(image, x + 5, y + height / 2, 6);
		
		if (text != null) {
			int imageWidth = image != null ? image.getWidth() : 0;
			g.clipRect((x + paddingX + imageWidth) + 10, y + paddingY, width - 12 - paddingX * 2 - imageWidth, y + height);
			g.setFont(link == null ? plainFont : underlinedFont);
			g.setColor(ThemeResources.colorHeading);
			// Anchor 36 is BOTTOM | LEFT; scrollOffset is zero or negative and shifts the text
			// left.
			g.drawString(text, (x + paddingX + scrollOffset) + 10 + (image != null ? image.getWidth() : 0), (y + height) - paddingY, 36);
		}
	}

	final boolean scrollToStart() {
		if (scrollOffset < 0) {
			scrollOffset += 16;
			if (scrollOffset > 0)
				scrollOffset = 0;
			requestRepaint();
			return true;
		} else {
			return false;
		}
	}

	final boolean scrollToEnd() {
		// Keeps stepping while the text's right edge lies past the visible width. With width 100,
		// no image and paddingX 2, the visible width is 84; 120-pixel text steps to -16, -32, -48
		// and then stops, since 72 is not over 84.
		if (scrollOffset + textWidth > width - (image != null ? image.getWidth() : 0) - 12 - paddingX * 2) {
			scrollOffset -= 16;
			requestRepaint();
			return true;
		} else {
			return false;
		}
	}

	protected final boolean handleKey(int keyCode) {
		if (keyCode == -3) {
			scrollToStart();
			return true;
		}
		if (keyCode == -4) {
			scrollToEnd();
			return true;
		}
		if ((keyCode == -5 || keyCode == -42) && link != null) {
			canvas.openUrl(link);
			return true;
		} else {
			return false;
		}
	}

	protected final void pointerPressed(int x, int y) {
		if (link != null)
			canvas.openUrl(link);
	}

	public final void setText(String text) {
		link = null;
		// the first web address in the text, up to the next space, becomes the link
		int start;
		if ((start = text.indexOf("http://")) == -1)
			start = text.indexOf("www.");
		if (start != -1) {
			int end;
			if ((end = text.indexOf(' ', start)) == -1)
				link = text.substring(start);
			else
				link = text.substring(start, end);
		}

		this.text = text;
		textWidth = plainFont.stringWidth(text);
		scrollOffset = 0;
		scrollState = 1;
		requestRepaint();
	}

	public final void setImage(Image image) {
		this.image = image;
		requestRepaint();
	}
}
