/*
 * Holds one account's state; sendBinary announces an avatar for each entry whose signedIn is set.
 */
package shm.mobile.shMessengerPlatinum;

import unnamed.CheckBox;

public final class Buddy {
    public int id;
    public String name = "";
    public String password = "";
    public boolean enabled;
    public boolean hidden;
    public boolean signedIn;
    public CheckBox checkBox;
}
