package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An image in a MessageView, with the x and the line top where layout placed it.
 */
final class ImageSlot {
	Image image;
	int x;
	int top;
	
	ImageSlot() {
	}
}
