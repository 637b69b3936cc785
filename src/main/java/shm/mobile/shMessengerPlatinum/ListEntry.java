/*
 * A labeled list item that also keeps its label text and an online counter.
 */
package shm.mobile.shMessengerPlatinum;

import unnamed.LabeledItem;

public final class ListEntry extends LabeledItem
{

    public ListEntry(String s)
    {
        super(s);
        label = s;
    }

    public int onlineCount;
    public String label;
}
