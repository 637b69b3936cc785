package shm.mobile.shMessengerPlatinum;

import unnamed.CheckBox;

public final class Buddy {
    public int id;
    public String name = "";
    public String statusText = "";
    public boolean online;
    public boolean hidden;
    public boolean avatarRequested;
    public CheckBox avatar;
}
