package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Holds an image together with its width and height, set directly.
 */
final class ImageSlot {
	Image image;
	int width;
	int height;
	
	ImageSlot() {
	}
}
