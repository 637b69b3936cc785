/*
 * A list entry that carries an id and a status. The label is stored in its own field and is also
 * copied into the inherited text.
 */
package shm.mobile.shMessengerPlatinum;

import javax.microedition.lcdui.Image;

import unnamed.ListItem;

public final class IconListItem extends ListItem {
    public int status;
    public int id;
    public String label;

    public IconListItem(int id, String label, Image icon) {
        super(label, icon);
        this.label = label;
        this.id = id;
        super.text = label;
    }
}
