/*
 * Runs one chat tab: a status bar, a scrolling list of message bubbles and a text input, plus
 * commands to send, buzz, show or hide avatars, send images or files, insert smileys and close.
 * Every shown message goes through appendMessage, which groups lines into TitledPanel bubbles and
 * calls renderText to swap smiley codes for images. The static tables are filled once by the
 * static block and map each code to an image index in a resource pack. Those images load on first
 * use and are shared by every chat. Outgoing text and buzzes are also passed to Main.connection,
 * and a captured camera image comes back through onData to be sent as a file.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import shm.mobile.shMessengerPlatinum.Buddy;
import shm.mobile.shMessengerPlatinum.IconListItem;
import shm.mobile.shMessengerPlatinum.Main;
import shm.mobile.shMessengerPlatinum.Networks;

public final class ChatScreen extends ItemList implements DataCallback, CommandListener2, Networks {
	/**
	 * Receives any image setAvatar gets that is not a 32-px-wide avatar, or any image at all while
	 * avatars are turned off.
	 */
	public Image displayImage=null;
	public Image avatarImage=null;
	/**
	 * These arrays are indexed by smiley image index, so that index must stay below 93. smileyOrder
	 * lists registered indexes in call order, and smileyCount of its slots are filled.
	 */
	private static Image smileyImages[]=new Image[93];
	private static String smileyCodes[]=new String[93];
	private static byte smileyOrder[]=new byte[93];
	private static byte smileyCount=0;
	/**
	 * Used only to reach a Class for getResourceAsStream.
	 */
	private static Object resourceAnchor=new Object();
	/**
	 * Holds the message bubbles. setAvatar and the avatar loops cast every item to TitledPanel, so
	 * only bubbles belong here.
	 */
	private final ItemList messageList=new ThumbnailOverlay(this, this, new ItemLayout());
	private final TextInputField inputField=new TextInputField(this);
	private final TextBubble statusBar=new TextBubble(this);
	private final Command3 closeCommand=new Command3(this, Strings.get("shGUICmdClose"));
	private final Command3 sendCommand=new Command3(this, Strings.get("imCmdSend"));
	private final Command3 insertSmileyCommand=new Command3(this, Strings.get("imCmdInsertSmiley"));
	private final Command3 buzzCommand=new Command3(this, Strings.get("imCmdBuzz"));
	private final Command3 groupAvatarCommand=new Command3(this, Strings.get("imCmdGrpAvatar"));
	private final Command3 avatarShowCommand=new Command3(this, Strings.get("imCmdAvatarShow"));
	private final Command3 avatarHideCommand=new Command3(this, Strings.get("imCmdAvatarHide"));
	private final Command3 groupTransfersCommand=new Command3(this, Strings.get("imCmdGrpTransfers"));
	private final Command3 sendImageCommand=new Command3(this, Strings.get("imCmdSendImage"));
	private final Command3 sendFileCommand=new Command3(this, Strings.get("imCmdSendFile"));
	private IconListItem contactInfo;
	private Buddy account;
	/**
	 * One picker shared by all chats. The insert-smiley command points its listener at the chat
	 * that asked.
	 */
	private static SmileySelector smileyPicker=new SmileySelector(canvas);
	/**
	 * Each call takes the next smileyOrder slot, so more than 93 calls overflow the array.
	 */
	private static void shSetSmileyText(String code, byte index) {
		smileyOrder[smileyCount++]=index;
		smileyCodes[index]=code;
	}
	static {
		shSetSmileyText("\\:d/", (byte)69);
		shSetSmileyText("3:-o", (byte)50);
		shSetSmileyText("@};-", (byte)53);
		shSetSmileyText(":(|)", (byte)51);
		shSetSmileyText("**==", (byte)55);
		shSetSmileyText("(~~)", (byte)56);
		shSetSmileyText(">:d<", (byte)6);
		shSetSmileyText(":\">", (byte)9);
		shSetSmileyText("[-o<", (byte)63);
		shSetSmileyText(":)>-", (byte)67);
		shSetSmileyText("^:)^", (byte)77);
		shSetSmileyText(":-??", (byte)89);
		shSetSmileyText("<:-p", (byte)36);
		shSetSmileyText("<):)", (byte)48);
		shSetSmileyText("*-:)", (byte)58);
		shSetSmileyText("#:-s", (byte)18);
		shSetSmileyText("o:-)", (byte)25);
		shSetSmileyText(":-ss", (byte)42);
		shSetSmileyText(":-*", (byte)11);
		shSetSmileyText(";;)", (byte)5);
		shSetSmileyText(":-/", (byte)7);
		shSetSmileyText("~x(", (byte)85);
		shSetSmileyText("=((", (byte)12);
		shSetSmileyText(":-s", (byte)17);
		shSetSmileyText(":((", (byte)20);
		shSetSmileyText(":))", (byte)21);
		shSetSmileyText("/:)", (byte)23);
		shSetSmileyText("=))", (byte)24);
		shSetSmileyText(":-&", (byte)31);
		shSetSmileyText(":-$", (byte)32);
		shSetSmileyText("[-(", (byte)33);
		shSetSmileyText(":o)", (byte)34);
		shSetSmileyText("8-}", (byte)35);
		shSetSmileyText("(:|", (byte)37);
		shSetSmileyText("=p~", (byte)38);
		shSetSmileyText(":-?", (byte)39);
		shSetSmileyText("#-o", (byte)40);
		shSetSmileyText("=d>", (byte)41);
		shSetSmileyText("@-)", (byte)43);
		shSetSmileyText(":^o", (byte)44);
		shSetSmileyText("i-)", (byte)28);
		shSetSmileyText("8-|", (byte)29);
		shSetSmileyText("l-)", (byte)30);
		shSetSmileyText(":-b", (byte)26);
		shSetSmileyText(":-w", (byte)45);
		shSetSmileyText("x-(", (byte)81);
		shSetSmileyText(":-<", (byte)46);
		shSetSmileyText(":->", (byte)82);
		shSetSmileyText(">:p", (byte)47);
		shSetSmileyText(":@>", (byte)49);
		shSetSmileyText("~:>", (byte)52);
		shSetSmileyText("%%-", (byte)54);
		shSetSmileyText("~o)", (byte)57);
		shSetSmileyText("8-x", (byte)59);
		shSetSmileyText("=:)", (byte)60);
		shSetSmileyText(">-)", (byte)61);
		shSetSmileyText(":-l", (byte)62);
		shSetSmileyText("b-(", (byte)66);
		shSetSmileyText("$-)", (byte)64);
		shSetSmileyText("[-x", (byte)68);
		shSetSmileyText(">:/", (byte)70);
		shSetSmileyText(";))", (byte)71);
		shSetSmileyText("o->", (byte)72);
		shSetSmileyText("o=>", (byte)73);
		shSetSmileyText("o-+", (byte)74);
		shSetSmileyText("(%)", (byte)75);
		shSetSmileyText(":-\"", (byte)65);
		shSetSmileyText(":-@", (byte)76);
		shSetSmileyText(":-j", (byte)78);
		shSetSmileyText("(*)", (byte)79);
		shSetSmileyText(":)]", (byte)83);
		shSetSmileyText(":-c", (byte)84);
		shSetSmileyText(":-h", (byte)86);
		shSetSmileyText(":-lastBalloon", (byte)87);
		shSetSmileyText("8->", (byte)88);
		shSetSmileyText("%-(", (byte)90);
		shSetSmileyText(":o3", (byte)91);
		shSetSmileyText("b-)", (byte)16);
		shSetSmileyText(">:)", (byte)19);
		shSetSmileyText(":-o", (byte)13);
		shSetSmileyText(":-p", (byte)80);
		shSetSmileyText(":x", (byte)8);
		shSetSmileyText(":p", (byte)10);
		shSetSmileyText(":|", (byte)22);
		shSetSmileyText(":>", (byte)15);
		shSetSmileyText("x(", (byte)14);
		shSetSmileyText(":)", (byte)1);
		shSetSmileyText(":(", (byte)2);
		shSetSmileyText(";)", (byte)3);
		shSetSmileyText(":d", (byte)4);
		shSetSmileyText("=;", (byte)27);
	}
	/**
	 * Transfer sub-commands are added only for the capabilities Main reports. The transfers group
	 * itself is added only when it holds at least one.
	 */
	public ChatScreen(BaseWidget parent, IconListItem contactInfo, Buddy account) {
		super(parent, new ItemLayout(0));
		this.contactInfo=contactInfo;
		this.account=account;
		setPaddingY(0);
		setPaddingX(0);
		inputField.setCommandListener(this);
		addCommand(sendCommand);
		addCommand(buzzCommand);
		addCommand(groupAvatarCommand);
		groupAvatarCommand.addSubCommand(avatarShowCommand);
		groupAvatarCommand.addSubCommand(avatarHideCommand);
		if (Main.snapshotSupported) groupTransfersCommand.addSubCommand(sendImageCommand);
		if (Main.fileApiSupported) groupTransfersCommand.addSubCommand(sendFileCommand);
		if (Main.fileApiSupported || Main.snapshotSupported) addCommand(groupTransfersCommand);
		addCommand(insertSmileyCommand);
		addCommand(closeCommand);
		// onLayout sizes the message list to the height that the status bar and input field leave.
		addItem(statusBar);
		addItem(messageList);
		addItem(inputField);
		focusItem(inputField);
		setCommandListener(this);
	}
	// Splits the text at smiley codes and adds the text parts and smiley images to the bubble
	private static void renderText(String text, TitledPanel bubble, int color) {
		int i=0;
		// Each pass of the while loop takes the first code in smileyOrder that occurs anywhere in
		// the text. The text before it is rendered by a recursive call, the image is appended, and
		// matching resumes after the code. The loop ends when a pass finds no code, which leaves i
		// at -1. For "a:)b", the call renders "a", then image 1, then the plain text "b".
		while (i!=-1) {
			for (int f=0; f<smileyCount; f++) {
				byte index=smileyOrder[f];
				// Positions come from a lowercased copy, but the substrings cut from text keep the
				// original casing. Both strings have the same length, so the positions line up.
				i=text.toLowerCase().indexOf(smileyCodes[index]);
				if (i!=-1) {
					if (i!=0) renderText(text.substring(0, i), bubble, color);
					// Each image is decoded from the pack once and cached in the static array for
					// every chat. If the read fails, the slot stays null and the next use tries
					// again.
					if (smileyImages[index]==null) {
						try {
							InputStream is=resourceAnchor.getClass().getResourceAsStream("/res/img/smileys.pak");
							smileyImages[index]=ImageReader.readImageIndexed(is, index);
							is.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					bubble.appendImage(smileyImages[index]);
					text=text.substring(i+smileyCodes[index].length());
					break;
				}
			}
		}
		if (!text.equals("")) bubble.appendText(text, color);
	}
	/**
	 * The bubble that later messages join while the sender and subtitle stay the same.
	 */
	private TitledPanel currentBubble;
	/**
	 * -1 matches no sender, so the first message always opens a bubble.
	 */
	private int lastSenderType=-1;
	private String lastTime="";
	/**
	 * Messages from the same sender under the same canvas subtitle share one bubble; a new sender
	 * or subtitle value starts a new bubble. lastTime holds that subtitle, the clock's time.
	 */
	public synchronized final void appendMessage(String text, int senderType, int color) {
		// Sender 1 is the user and takes the account name. Any other value takes the contact's
		// label.
		String fromLabel=(senderType==1?account.name:contactInfo.label);
		String time=canvas.getSubtitle();
		boolean addOne=(lastSenderType!=senderType) || !lastTime.equals(time) || currentBubble==null;
		if (addOne) {
			// The header is the time in parentheses followed by the sender's name, for example
			// "(14:05) " plus the label.
			currentBubble=new TitledPanel(messageList, new StringBuffer("(").append(time).append(") ").append(fromLabel).toString(), senderType);
			if (currentBubble.getLineHeight()<18) currentBubble.setLineHeight(18);
			if (Main.settings.get("imAvatars").equals("true")) {
				// Sender 0, the contact, shows the contact's avatar. Sender 1, the user, shows the
				// account's cached one, keyed by the account id as a decimal string.
				if (avatarImage!=null && senderType==0) {
					currentBubble.setImage(avatarImage);
				} else if (senderType==1&&MainController.avatarCache.get(new StringBuffer().append(contactInfo.id).toString())!=null) {
					currentBubble.setImage((Image)MainController.avatarCache.get(new StringBuffer().append(contactInfo.id).toString()));
				}
			}
		}
		// The first line in a bubble gets a "> " prefix. Later lines start with a newline before
		// it.
		String prependNewLine=currentBubble.isEmpty() ? "> " : "\n> ";
		renderText(new StringBuffer(prependNewLine).append(text).toString(), currentBubble, color);
		// The bubble is added to the list only when it is new, and only after its text is
		// rendered.
		if (addOne) {
			messageList.addItem(currentBubble);
			// Focus and scrolling follow the new message only while messageList.isDirty() is
			// false.
			if (!messageList.isDirty()) messageList.focusItem(currentBubble);
		}
		if (!messageList.isDirty()) messageList.scrollToEnd();
		// Stored last, so the next call compares against this message.
		lastSenderType=senderType;
		lastTime=time;
	}
	/**
	 * index is a smiley image index as used in smileyCodes, not a position in smileyOrder.
	 */
	public final void insertSmiley(int index) {
		inputField.insertText(smileyCodes[index]);
	}
	/**
	 * Only a 32-px-wide image with avatars enabled becomes the contact's avatar in its bubbles; any
	 * other image becomes displayImage.
	 */
	public final void setAvatar(Image avatar) {
		if (avatar.getWidth()==32 && Main.settings.get("imAvatars").equals("true")) {
			avatarImage=avatar;
			// Every existing contact bubble (sender 0) gets the new avatar. Bubbles the user sent
			// keep their image.
			Vector listVector=messageList.getItems();
			for (int i=0; i<listVector.size(); i++) {
				TitledPanel child=(TitledPanel)listVector.elementAt(i);
				if (child.getSender()==0) {
					child.setImage(avatar);
				}
			}
		} else {
			displayImage=avatar;
		}
		requestRepaint();
	}
	/**
	 * Reapplies the account's cached avatar to every bubble the user sent (sender 1).
	 */
	public final void refreshAccountAvatar() {
		Vector listVector=messageList.getItems();
		for (int i=0; i<listVector.size(); i++) {
			TitledPanel child=(TitledPanel)listVector.elementAt(i);
			if (child.getSender()==1) {
				child.setImage((Image)MainController.avatarCache.get(new StringBuffer().append(contactInfo.id).toString()));
			}
		}
	}
	/**
	 * Showing reapplies both avatars before making the icons visible. Hiding only hides the icons
	 * and leaves their images set.
	 */
	public final void setAvatarVisible(boolean visible) {
		Vector listVector=messageList.getItems();
		for (int i=0; i<listVector.size(); i++) {
			TitledPanel child=(TitledPanel)listVector.elementAt(i);
			if (visible) {
				if (child.getSender()==0) {
					child.setImage(avatarImage);
				} else if (child.getSender()==1) {
					child.setImage((Image)MainController.avatarCache.get(new StringBuffer().append(contactInfo.id).toString()));
				}
			}
			child.setIconVisible(visible);
		}
	}
	/**
	 * Set by the avatar show and hide commands. Other classes read it through isAvatarVisible.
	 */
	private boolean avatarVisible;
	/**
	 * Does nothing unless the account is active. Otherwise it appends the buzz text in red
	 * 0xdd0000 and plays the buzz sound.
	 */
	public final void buzz(int senderType) {
		if (!Main.checkAccountActive(contactInfo.id)) return;
		appendMessage(Strings.get("imBuzz"), senderType, 0xdd0000);
		Main.instance.playSound("/res/snd/buzz.wav");
	}
	public final void setStatus(String status) {
		// The icon row comes from id>>4, the id's bits above the low four, and the column is the
		// contact's status. For example, id 0x23 picks row 2.
		statusBar.setImage(ContactListScreen.statusIcons[contactInfo.id>>4][contactInfo.status]);
		statusBar.setText(new StringBuffer(String.valueOf(contactInfo.label)).append(" - ").append(status).toString());
	}
	public final void showSpyAnswer(String status) {
		// A reported "online" shows the contact as Invisible. Anything else shows Offline.
		if (status.equals("online")) {
			setStatus("Invisible");
		} else {
			setStatus("Offline");
		}
	}
	public final void onCommand(Command3 command) {
		// Send ignores empty input. If the account is inactive, the text is cleared without being
		// shown or sent.
		if (command.equals(sendCommand) && inputField.getText().length()>0) {
			String text=inputField.getText();
			if (Main.checkAccountActive(contactInfo.id)) {
				appendMessage(text, 1, 0x101010);
				Main.connection.sendMessage(contactInfo.id, contactInfo.label, text);
			}
			inputField.setText("");
		} else if (command.equals(buzzCommand)) {
			// The network buzz is sent even when buzz() returned early because the account is
			// inactive.
			buzz(1);
			Main.connection.sendBuzz(contactInfo.id, contactInfo.label);
		} else if (command.equals(closeCommand)) {
			MainController.tabs.removeTab(this);
		} else if (command.equals(avatarShowCommand)) {
			avatarVisible=true;
			if (displayImage==null) {
				// Asks for a square image of 64 px on screens under 208 px tall and 96 px
				// otherwise. A 176x208 screen asks for 96x96.
				Main.connection.sendImage(contactInfo.id, contactInfo.label, (canvas.getHeight()<208?64:96), (canvas.getHeight()<208?64:96));
			} else {
				requestRepaint();
			}
		} else if (command.equals(avatarHideCommand)) {
			avatarVisible=false;
			requestRepaint();
		} else if (command.equals(insertSmileyCommand)) {
			smileyPicker.setListener(this);
		} else if (command.equals(sendImageCommand)) {
			(new CameraScreen()).startCapture(this);
		} else if (command.equals(sendFileCommand)) {
			SendFileChooser chooser=new SendFileChooser(this, canvas);
			canvas.show(chooser);
		}
	}
	public final void select() {
		MainController.tabs.selectTab(this);
	}
	/**
	 * When this chat becomes dirty while the list is not, the list jumps to its last message.
	 */
	protected final void setDirty(boolean dirty) {
		super.setDirty(dirty);
		if (dirty && !messageList.isDirty()) {
			messageList.scrollToEnd();
		}
	}
	protected final void onLayout() {
		// The list gets the height left after the input field and status bar. For example, 300 -
		// 40 - 20 = 240 px.
		messageList.setMaxHeight(-1, (height-inputField.getHeight())-statusBar.getHeight());
	}
	/**
	 * Returns true when the key is consumed. Keys -5, 13 and 10 send the input, and they are
	 * consumed even for an inactive account but not for empty input. Key 7 buzzes. Key 3 closes
	 * the tab yet still returns false. Any exception is shown through MainController.showError.
	 */
	public final boolean handleChatKey(int key) {
		try {
			if (key==-5 || key==13 || key==10) {
				if (!Main.checkAccountActive(contactInfo.id)) {
					return true;
				}
				if (inputField.getText().equals("")) {
					return false;
				}
				Main.connection.sendMessage(contactInfo.id, contactInfo.label, inputField.getText());
				appendMessage(inputField.getText(), 1, 0x101010);
				inputField.setText("");
				return true;
			}
			if (key==7) {
				buzz(1);
				Main.connection.sendBuzz(contactInfo.id, contactInfo.label);
				return true;
			}
			if (key==3) {
				MainController.tabs.removeTab(this);
			}
		} catch (Exception e) {
			MainController.showError(e.toString());
		}
		return false;
	}
	/**
	 * Names the file after the current time in milliseconds, giving "<millis>.jpg".
	 */
	public final void onData(byte[] jpegImage) {
		Main.instance.sendFile(contactInfo, new StringBuffer(String.valueOf(System.currentTimeMillis())).append(".jpg").toString(), jpegImage);
	}
	public final IconListItem getContact() {
		return contactInfo;
	}
	/**
	 * Static accessors for other classes in the package.
	 */
	static boolean isAvatarVisible(ChatScreen chat) {
		return chat.avatarVisible;
	}
	static TextInputField getInputField(ChatScreen chat) {
		return chat.inputField;
	}
}
