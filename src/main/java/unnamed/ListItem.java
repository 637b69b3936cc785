/*
 * Holds one list row's text and icon; rows start enabled and print as their text.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class ListItem {
	public int index;
	public String text;
	Image icon;
	boolean enabled;

	public ListItem(String s, Image image) {
		enabled = true;
		text = s;
		icon = image;
	}

	public String toString() {
		return text;
	}
}
