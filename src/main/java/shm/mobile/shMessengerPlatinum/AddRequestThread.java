/*
 * Asks the user, on its own thread, whether to accept a contact's add request for one account. The
 * request message is shown only when it is non-null and non-empty. The answer is sent back
 * whatever it is. Only on 0 (accept), and only if getEntryStatus returns -1 for that contact, a
 * second prompt offers to add the contact back.
 */
package shm.mobile.shMessengerPlatinum;

import unnamed.MainController;

final class AddRequestThread extends Thread
{

    AddRequestThread(Main main, String s, String s1, int i)
    {
        contact = s;
        message = s1;
        accountId = i;
    }

    public final void run()
    {
        int i = MainController.ask((new StringBuffer(String.valueOf(contact))).append(" wants to add you to his/her buddy list.").append(message != null && !message.equals("") ? (new StringBuffer("\nMessage: \"")).append(message).append("\"").toString() : "").append("\nAccept?").toString());
        Main.connection.sendAddResponse(accountId, contact, i);
        if(i == 0 && MainController.contacts.getEntryStatus(accountId, contact) == -1 && MainController.ask((new StringBuffer("Add ")).append(contact).append(" to your buddy list?").toString()) == 0)
            MainController.showAddBuddy(MainController.contacts.getGroups(), contact, accountId);
    }

    private final String contact;
    private final String message;
    private final int accountId;
}
