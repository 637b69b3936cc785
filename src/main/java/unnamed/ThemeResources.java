/*
 * Holds the current theme's images, sprite and colours in static fields that the interface draws
 * from. loadTheme reads them from one stream in a fixed order: 31 images through ImageReader, then
 * ten three-byte colours, then a sprite cut from the sprite sheet. changeTheme shows a message
 * while repainting is enabled. For a named theme it calls start() on a ThemeLoader. With no name,
 * it loads the bundled default on the calling thread and turns repainting on. currentThemeName is
 * cleared after the default loads.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ThemeResources {
	public static Image panelBackground;
	public static Image panelTab;
	public static Image widgetBackground;
	public static Image screenBackground;
	public static Image messageFrame;
	public static Image popupFrame;
	public static Image leftSoftKey;
	public static Image rightSoftKey;
	public static Image checkBoxOn;
	public static Image checkBoxOff;
	public static Image dropDownFrame;
	public static Image dropDownListFrame;
	public static Image groupClosed;
	public static Image groupOpen;
	public static Image iconFile;
	public static Image iconFolder;
	public static Image iconParentFolder;
	public static Image iconRoot;
	public static Image iconQuestion;
	public static Image iconError;
	public static Image iconInfo;
	public static Image focusFrame;
	private static Image spriteSheet;
	public static Image textBubbleFrame;
	public static Image highlightFrame;
	public static Image progressFrame;
	public static Image progressFill;
	public static Image tabSelected;
	public static Image tabNormal;
	public static Image textFieldFrame;
	public static Image scrollBarImage;
	public static Sprite animatedSprite;
	/**
	 * Only supplies a Class for getResourceAsStream. changeTheme creates it, so loadDefaultTheme
	 * depends on changeTheme having run.
	 */
	private static Object resourceAnchor;
	public static int colorBackground;
	public static int colorSoftKeyText;
	public static int colorHeading;
	public static int colorTitle;
	public static int colorTabBar;
	public static int colorTabText;
	public static int colorSelectedTabText;
	public static int colorTabLine;
	public static int colorMessageText;
	public static int colorAccent;
	
	
	/**
	 * The stream must hold the images in exactly this order, followed by the colours, so
	 * reordering these reads changes the file format.
	 */
	private static void loadTheme(InputStream fs2) throws Exception {
		ImageReader IR=new ImageReader(fs2);
		panelBackground=IR.readImage();
		panelTab=IR.readImage();
		widgetBackground=IR.readImage();
		messageFrame=IR.readImage();
		popupFrame=IR.readImage();
		screenBackground=IR.readImage();
		leftSoftKey=IR.readImage();
		rightSoftKey=IR.readImage();
		checkBoxOn=IR.readImage();
		checkBoxOff=IR.readImage();
		dropDownListFrame=IR.readImage();
		dropDownFrame=IR.readImage();
		groupClosed=IR.readImage();
		groupOpen=IR.readImage();
		iconRoot=IR.readImage();
		iconError=IR.readImage();
		iconFile=IR.readImage();
		iconFolder=IR.readImage();
		iconParentFolder=IR.readImage();
		iconInfo=IR.readImage();
		iconQuestion=IR.readImage();
		progressFrame=IR.readImage();
		progressFill=IR.readImage();
		focusFrame=IR.readImage();
		spriteSheet=IR.readImage();
		textBubbleFrame=IR.readImage();
		tabSelected=IR.readImage();
		tabNormal=IR.readImage();
		textFieldFrame=IR.readImage();
		highlightFrame=IR.readImage();
		scrollBarImage=IR.readImage();
		// Each colour is three bytes packed as 0xRRGGBB. The bytes 0x12 0x34 0x56 give 0x123456.
		colorBackground=(fs2.read()<<16)+(fs2.read()<<8)+fs2.read();
		colorSoftKeyText=(fs2.read()<<16)+(fs2.read()<<8)+fs2.read();
		colorHeading=(fs2.read()<<16)+(fs2.read()<<8)+fs2.read();
		colorMessageText=(fs2.read()<<16)+(fs2.read()<<8)+fs2.read();
		colorTabBar=(fs2.read()<<16)+(fs2.read()<<8)+fs2.read();
		colorTabText=(fs2.read()<<16)+(fs2.read()<<8)+fs2.read();
		colorSelectedTabText=(fs2.read()<<16)+(fs2.read()<<8)+fs2.read();
		colorTabLine=(fs2.read()<<16)+(fs2.read()<<8)+fs2.read();
		colorAccent=(fs2.read()<<16)+(fs2.read()<<8)+fs2.read();
		colorTitle=(fs2.read()<<16)+(fs2.read()<<8)+fs2.read();
		// Sprite requires the sheet's width and height to be multiples of 16, since each frame is
		// 16x16.
		animatedSprite=new Sprite(spriteSheet, 16, 16);
		fs2.close();
	}
	private static void loadDefaultTheme() {
		try {
			InputStream fs=resourceAnchor.getClass().getResourceAsStream("/shm/mobile/shGUI/themes/default.shtheme");
			loadTheme(fs);
			// Cleared only after the default loads. If loading fails, the old name stays.
			currentThemeName=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void changeTheme(String theme) {
		if (Screen.repaintEnabled) {
			Screen.showMessage(Strings.get("shGUIMsgChangingTheme"));
		}
		resourceAnchor=new Object();
		if (theme!=null) {
			new ThemeLoader(theme).start();
		} else {
			// The default loads synchronously. Then the message is hidden if a screen exists, and
			// repainting is switched on.
			loadDefaultTheme();
			if (Screen.getInstance()!=null) {
				Screen.hideMessage();
			}
			System.gc();
			Screen.repaintEnabled=true;
		}
	}
	private static String currentThemeName=null;
	public static String getCurrentThemeName() {
		return currentThemeName;
	}
	/**
	 * The stream and the file handle are closed whether loading succeeds or fails.
	 */
	static void loadThemeFile(String theme) throws Exception {
		FileHandle fh=new FileHandle(theme);
		DataInputStream fs=fh.openInput();
		try {
			loadTheme(fs);
		} finally {
			fs.close();
			fh.close();
		}
	}
	static void setCurrentThemeName(String s1) {
		currentThemeName=s1;
	}
	/**
	 * Reloads the bundled default, which also clears currentThemeName when it succeeds.
	 */
	static void reloadTheme() {
		loadDefaultTheme();
	}
}
