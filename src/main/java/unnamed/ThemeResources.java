package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ThemeResources {
	public static Image panelBackground;
	public static Image buttonNormal;
	public static Image buttonFocused;
	public static Image scrollbarThumb;
	public static Image scrollbarTrack;
	public static Image listSelection;
	public static Image iconOnline;
	public static Image iconAway;
	public static Image iconBusy;
	public static Image iconOffline;
	public static Image iconInvisible;
	public static Image iconAlert;
	public static Image iconMessage;
	public static Image iconTyping;
	public static Image cursorImage;
	public static Image spriteImage;
	public static Image iconArrow;
	public static Image iconCheck;
	public static Image iconWarning;
	public static Image iconInfo;
	public static Image iconLock;
	public static Image iconSearch;
	private static Image spriteSheet;
	public static Image iconMenu;
	public static Image iconClose;
	public static Image iconAdd;
	public static Image iconRemove;
	public static Image iconEdit;
	public static Image iconSettings;
	public static Image iconHelp;
	public static Image iconHome;
	public static Sprite animatedSprite;
	private static Object themeLock;
	public static int colorBackground;
	public static int colorText;
	public static int colorHighlight;
	public static int colorTitle;
	public static int colorLink;
	public static int colorSelection;
	public static int colorMenu;
	public static int colorFrame;
	public static int colorBorder;
	public static int colorAccent;
	
	
	/**
	 * Fixed stream layout: 31 images in exactly this order, then ten 3-byte colours. Reordering
	 * any read shifts everything after it. The stream is closed only on success.
	 */
	private static void loadTheme(InputStream fs2) throws Exception {
		ImageReader IR=new ImageReader(fs2);
		panelBackground=IR.readImage();
		buttonNormal=IR.readImage();
		buttonFocused=IR.readImage();
		scrollbarTrack=IR.readImage();
		listSelection=IR.readImage();
		scrollbarThumb=IR.readImage();
		iconOnline=IR.readImage();
		iconAway=IR.readImage();
		iconBusy=IR.readImage();
		iconOffline=IR.readImage();
		iconAlert=IR.readImage();
		iconInvisible=IR.readImage();
		iconMessage=IR.readImage();
		iconTyping=IR.readImage();
		iconCheck=IR.readImage();
		iconInfo=IR.readImage();
		cursorImage=IR.readImage();
		spriteImage=IR.readImage();
		iconArrow=IR.readImage();
		iconLock=IR.readImage();
		iconWarning=IR.readImage();
		iconAdd=IR.readImage();
		iconRemove=IR.readImage();
		iconSearch=IR.readImage();
		spriteSheet=IR.readImage();
		iconMenu=IR.readImage();
		iconEdit=IR.readImage();
		iconSettings=IR.readImage();
		iconHelp=IR.readImage();
		iconClose=IR.readImage();
		iconHome=IR.readImage();
		// Three bytes packed as 0xRRGGBB; bytes 0x12, 0x34, 0x56 give 0x123456.
		colorBackground=(fs2.read()<<16)+(fs2.read()<<8)+fs2.read();
		colorText=(fs2.read()<<16)+(fs2.read()<<8)+fs2.read();
		colorHighlight=(fs2.read()<<16)+(fs2.read()<<8)+fs2.read();
		colorBorder=(fs2.read()<<16)+(fs2.read()<<8)+fs2.read();
		colorLink=(fs2.read()<<16)+(fs2.read()<<8)+fs2.read();
		colorSelection=(fs2.read()<<16)+(fs2.read()<<8)+fs2.read();
		colorMenu=(fs2.read()<<16)+(fs2.read()<<8)+fs2.read();
		colorFrame=(fs2.read()<<16)+(fs2.read()<<8)+fs2.read();
		colorAccent=(fs2.read()<<16)+(fs2.read()<<8)+fs2.read();
		colorTitle=(fs2.read()<<16)+(fs2.read()<<8)+fs2.read();
		// Frames are cut as 16x16 tiles, so the sheet's width and height must be multiples of 16
		// or Sprite throws.
		animatedSprite=new Sprite(spriteSheet, 16, 16);
		fs2.close();
	}
	/**
	 * A null theme name means the bundled default. A failure is only printed and leaves any images
	 * already read in place.
	 */
	private static void loadDefaultTheme() {
		try {
			InputStream fs=themeLock.getClass().getResourceAsStream("/shm/mobile/shGUI/themes/default.shtheme");
			loadTheme(fs);
			currentThemeName=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * A file name is loaded on a ThemeLoader thread. Null loads the default right away, hides the
	 * message and re-enables repainting.
	 */
	public static void changeTheme(String theme) {
		if (Screen.repaintEnabled) {
			Screen.showMessage(Strings.get("shGUIMsgChangingTheme"));
		}
		themeLock=new Object();
		if (theme!=null) {
			new ThemeLoader(theme).start();
		} else {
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
	static void reloadTheme() {
		loadDefaultTheme();
	}
}
