/*
 * Single root widget that owns the canvas and arbitrates between one current screen and a stack of
 * overlays. The top of the stack, overlayScreen, takes keys, pointer presses and drags ahead of
 * the current screen, and only the visible top is marked dirty. Both get the area below the title
 * and above the soft-key bar. A paint either redraws one pending widget or the whole scene:
 * background, title, timed message, current screen, soft keys, then the stacked overlays. The
 * constructor registers the instance as the static canvas and starts the message, key-repeat and
 * clock threads; setMainApp starts the idle watcher.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import shm.mobile.shMessengerPlatinum.Main;

public final class Screen extends BaseWidget {
	static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private static final Font softKeyFont;
	private static final Font plainFont;
	private static final int softKeyBarHeight;
	private static final int softKeyWidth;
	private static final int titleHeight;
	private ScreenCanvas screenCanvas;
	/**
	 * True while a timed message is drawn; showTimedMessage sets it and clearMessageFlag clears
	 * it.
	 */
	private boolean messageShowing;
	private boolean hasPendingMessage;
	private String message;
	private String subtitle;
	private RepaintThread messageThread;
	private static int counter;
	private IdleWatcher idleWatcher;
	private Main mainApp;
	/**
	 * currentScreen is the base screen; overlayScreen is kept equal to the top of screenStack, or
	 * null when the stack is empty.
	 */
	private Widget currentScreen;
	private Widget overlayScreen;
	private int rightEdge;
	private int bottomEdge;
	private Stack screenStack;
	/**
	 * The widget the next paint redraws alone, this for a full repaint, or null once painted.
	 */
	private Widget pendingRepaint;
	private MIDlet midlet;
	static Display display;
	private static OptionMenu optionMenu;
	private static Object repaintLock;
	public static boolean paused;
	public static boolean repaintEnabled;
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;
	private static WaitDialog waitDialog;
	/**
	 * items feeds the left soft key and rightCommand the right one; flushCommands clears both and
	 * asks the active widget to flush.
	 */
	Vector items;
	Command3 rightCommand;
	KeyRepeatThread keyRepeater;

	public Screen(MIDlet midlet) {
		this.screenCanvas = null;
		this.messageShowing = false;
		this.hasPendingMessage = false;
		this.message = "";
		this.subtitle = "";
		this.items = new Vector();
		this.screenStack = new Stack();
		this.pendingRepaint = this;
		this.display = Display.getDisplay(midlet);
		this.midlet = midlet;
		if (this.screenCanvas != null) {
			throw new RuntimeException("Can\'t create more instances of class Screen.");
		} else {
			// Registers this as the shared static canvas used by getInstance and the static
			// helpers such as showTimedMessage and drawTiledFrame.
			canvas = this;
			this.screenCanvas = new ScreenCanvas(this.display, this);
			optionMenu = new OptionMenu(this);
			InputState.init();
			new TextInputScreen();
			this.messageThread = new RepaintThread(this);
			this.messageThread.start();
			this.keyRepeater = new KeyRepeatThread(this);
			this.keyRepeater.start();
			waitDialog = new WaitDialog();
			ClockThread clock = new ClockThread(this);
			clock.start();
		}
	}

	protected final synchronized void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.bottomEdge = this.y + this.height;
		this.rightEdge = this.x + this.width;
		// The clip area is recomputed first because layoutCurrent and layoutOverlay size children
		// to it; setting sized afterwards lets requestRepaint take effect.
		this.updateLayout();
		if (this.currentScreen != null) {
			this.layoutCurrent(this.currentScreen);
		}

		for (int i = 0; i < this.screenStack.size(); ++i) {
			this.layoutOverlay((Widget) this.screenStack.elementAt(i));
		}

		this.sized = true;
	}

	private void updateLayout() {
		this.clipX = this.x;
		this.clipY = this.y;
		this.clipWidth = this.width;
		// Children get the full area less the soft-key bar, and less the title line when the
		// current screen has a title. Example: height 320, bar 16 and title 20 give clipHeight
		// 284, starting 20 below y.
		this.clipHeight = this.height - softKeyBarHeight;
		if (this.currentScreen != null && this.currentScreen.title != null) {
			this.clipY += titleHeight;
			this.clipHeight -= titleHeight;
		}

	}

	/**
	 * Left empty because the root sizes itself in setBounds.
	 */
	protected final void layout(int width, int height) {
	}

	private void layoutOverlay(Widget overlay) {
		overlay.layout(this.clipWidth, this.clipHeight);
		overlay.setPosition2(this.clipX, this.clipY);
	}

	private void layoutCurrent(Widget current) {
		current.layout(this.clipWidth, this.clipHeight);
		current.setPosition2(this.clipX, this.clipY);
	}

	protected final void setDirty(boolean dirty) {
		super.setDirty(dirty);
		// Dirty is passed only to the visible top: the overlay when one exists, otherwise the
		// current screen.
		if (this.overlayScreen != null) {
			this.overlayScreen.setDirty(dirty);
		} else if (this.currentScreen != null) {
			this.currentScreen.setDirty(dirty);
		}

	}

	protected final void setFocused(boolean focused) {
		super.setFocused(focused);

		int i;
		for (i = 0; i < this.screenStack.size(); ++i) {
			Widget w = (Widget) this.screenStack.elementAt(i);
			w.setFocused(focused);
		}

		if (this.overlayScreen != null) {
			this.overlayScreen.setFocused(focused);
		}

		if (this.currentScreen != null) {
			this.currentScreen.setFocused(focused);
		}

	}

	public final synchronized void show(Widget screen) {
		if (this.currentScreen != null) {
			// The outgoing screen is made clean and unfocused, and an open option menu is closed,
			// because it lists the shared items that flushCommands is about to clear.
			this.currentScreen.setDirty(false);
			this.currentScreen.setFocused(false);
		}

		if (optionMenu.isOpen()) {
			optionMenu.close();
		}

		this.currentScreen = screen;
		if (this.currentScreen != null) {
			// The layout is recomputed after the swap because the clip depends on whether the new
			// screen has a title.
			this.updateLayout();
			this.layoutCurrent(this.currentScreen);
			this.flushCommands();
			if (this.focused) {
				this.currentScreen.setFocused(true);
			}

			// While an overlay is shown the new screen stays clean; popScreen marks it dirty once
			// the last overlay leaves.
			if (this.overlayScreen == null) {
				this.currentScreen.setDirty(true);
			}
		}

		this.requestRepaint();
	}

	public final void pushScreen(Widget overlay) {
		if (overlay == null) {
			throw new NullPointerException();
		} else {
			// screenStack is the lock shared with popScreen and with the overlay painting in
			// paint.
			synchronized (this.screenStack) {
				// The previous top loses its dirty flag, and the new overlay gets it only if the
				// root itself is dirty.
				if (this.currentScreen != null && this.currentScreen.dirty) {
					this.currentScreen.setDirty(false);
				}

				if (this.overlayScreen != null) {
					this.overlayScreen.setDirty(false);
				}

				this.overlayScreen = overlay;
				this.screenStack.push(this.overlayScreen);
				this.layoutOverlay(this.overlayScreen);
				if (this.focused) {
					this.overlayScreen.setFocused(true);
				}

				if (this.dirty) {
					this.overlayScreen.setDirty(true);
				}
			}

			this.requestRepaint();
		}
	}

	public final void popScreen(Widget overlay) {
		synchronized (this.screenStack) {
			// The removed widget is reset even when it was not on top; overlayScreen then becomes
			// the remaining top, or null.
			this.screenStack.removeElement(overlay);
			overlay.setDirty(false);
			overlay.setFocused(false);
			if (this.screenStack.size() > 0) {
				this.overlayScreen = (Widget) this.screenStack.peek();
				if (this.dirty) {
					this.overlayScreen.setDirty(true);
				}
			} else {
				this.overlayScreen = null;
				if (this.currentScreen != null && this.dirty) {
					this.currentScreen.setDirty(true);
				}
			}
		}

		this.requestRepaint();
	}

	protected final void paintChild(Graphics g, Widget child) {
		// A partial repaint of one widget. With an overlay shown the clip is the whole root,
		// otherwise the children's area, and widgets other than the top are handed to it to locate
		// and paint.
		if (this.overlayScreen != null) {
			if (child == this.overlayScreen) {
				g.setClip(this.x, this.y, this.width, this.height);
				child.paint(g, false);
			} else if (this.overlayScreen != null && this.overlayScreen instanceof BaseWidget) {
				((BaseWidget) this.overlayScreen).paintChild(g, child);
			}

		} else {
			g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
			if (child == this.currentScreen) {
				this.currentScreen.paint(g, false);
			} else if (this.currentScreen instanceof BaseWidget) {
				((BaseWidget) this.currentScreen).paintChild(g, child);
			}

		}
	}

	public final void paint(Graphics g, boolean invalidated) {
		// A single pending widget other than the root is repainted by itself; otherwise, including
		// when nothing is pending, the whole scene is drawn.
		if (this.pendingRepaint != null && this.pendingRepaint != this) {
			this.paintChild(g, this.pendingRepaint);
			this.pendingRepaint = null;
		} else {
			this.paint(g);
			if (this.currentScreen != null) {
				if (this.currentScreen.title != null) {
					// title line above the current screen
					String title = this.currentScreen.title;
					g.setClip(this.x, this.y, this.width, this.height);
					g.setFont(titleFont);
					int top = this.y;
					g.setColor(ThemeResources.colorTitle);
					// Anchor 33 is HCENTER|BOTTOM, so the title is centred with its bottom on the
					// title line's last row.
					g.drawString(title, this.x + this.width / 2, top + titleHeight - 1, 33);
					g.setColor(0x101010);
					g.drawLine(this.x, top + titleFont.getHeight() + 1, this.x + this.width, top + titleFont.getHeight() + 1);
				}

				this.currentScreen.paint(g, true);
			}

			// The timed message sits in a frame at the top right, 16 wider and 4 taller than the
			// text. Example: a 60-pixel message on a 240-wide root gets a 76-wide frame at x 164,
			// with text at 172.
			if (this.messageShowing && this.message != null) {
				g.setClip(0, 0, this.width, this.height);
				int height = plainFont.getHeight() + 4;
				int width = plainFont.stringWidth(this.message) + 16;
				drawTiledFrame(g, ThemeResources.messageFrame, this.width - width, 0, width, height);
				g.setColor(ThemeResources.colorMessageText);
				g.setFont(plainFont);
				g.drawString(this.message, this.width - width + 8, 2, 0);
			}

			// With overlays, the soft keys are painted first, then every stacked widget below the
			// top, then a highlight frame over the root, and finally the top overlay.
			synchronized (this.screenStack) {
				if (this.overlayScreen != null) {
					this.paintChrome(g, invalidated);
					g.setClip(this.x, this.y, this.width, this.height);
					if (this.screenStack.size() > 0) {
						for (int i = 0; i < this.screenStack.size() - 1; ++i) {
							Widget c = (Widget) this.screenStack.elementAt(i);
							c.paint(g, true);
						}
					}

					g.setClip(this.x, this.y, this.width, this.height);
					drawTiledFrame(g, ThemeResources.highlightFrame, this.x, this.y, this.width, this.height);
					this.overlayScreen.paint(g, true);
					this.pendingRepaint = null;
					return;
				}
			}

			this.paintChrome(g, invalidated);
			this.pendingRepaint = null;
		}

	}

	public final void requestRepaint() {
		synchronized (repaintLock) {
			// Nothing happens until the root is focused and sized and repaintEnabled is set, so
			// requests made before setBounds or while unfocused are dropped.
			if (this.focused && this.sized && repaintEnabled) {
				this.pendingRepaint = this;
				this.screenCanvas.repaint();
			}

		}
	}

	final void requestRepaintFor(Widget widget) {
		synchronized (repaintLock) {
			// A partial repaint is used when the widget is dirty, no overlay is shown, or the
			// widget is the overlay; otherwise a full repaint is requested. A pending repaint for
			// a different widget or for the root is widened to a full repaint so that neither
			// update is lost.
			if (widget.dirty || this.overlayScreen == null || widget == this.overlayScreen) {
				if (this.pendingRepaint != null) {
					if (this.pendingRepaint == widget) {
						this.screenCanvas.repaint();
					} else {
						this.requestRepaint();
					}
				} else if (this.focused && this.sized && repaintEnabled) {
					this.pendingRepaint = widget;
					this.screenCanvas.repaint();
				}

			} else {
				this.requestRepaint();
			}
		}
	}

	protected final void paint(Graphics g) {
		if (ThemeResources.screenBackground != null) {
			// Anchor 3 is HCENTER|VCENTER, which centres the background image on the root.
			g.drawImage(ThemeResources.screenBackground, this.x + this.width / 2, this.y + this.height / 2, 3);
		} else {
			g.setColor(ThemeResources.colorBackground);
			g.fillRect(this.x, this.y, this.width, this.height);
		}

	}

	/**
	 * The left label is the single command's own label, or the localised Options text when there
	 * are several. The right label comes from rightCommand.
	 */
	public final void paintChrome(Graphics g, boolean invalidated) {
		g.setClip(this.x, this.y, this.width, this.height);
		String label = null;
		String subtitle = null;
		if (this.items.size() > 0) {
			if (this.items.size() == 1) {
				Command3 cmd = (Command3) this.items.elementAt(0);
				label = cmd.getLabel();
			} else {
				label = Strings.get("shGUICmdOptions");
			}
		}

		if (this.rightCommand != null) {
			subtitle = this.rightCommand.getLabel();
		}

		this.paintSoftKeys(g, invalidated, label, subtitle);
	}

	/**
	 * Labels sit on the bottom edge, left- and right-anchored (36 and 40). The subtitle is centred
	 * and drawn only when invalidated is true. softKeyWidth is the width of eight letters O in
	 * softKeyFont.
	 */
	public final void paintSoftKeys(Graphics g, boolean invalidated, String commandText, String subText) {
		// The clip is limited to the bar so the labels cannot draw over the content area.
		g.setClip(this.x, this.bottomEdge - softKeyBarHeight, this.width, softKeyBarHeight);
		drawTiledFrame(g, ThemeResources.leftSoftKey, this.x, this.bottomEdge - softKeyBarHeight, softKeyWidth, softKeyBarHeight);
		drawTiledFrame(g, ThemeResources.rightSoftKey, this.rightEdge - softKeyWidth, this.bottomEdge - softKeyBarHeight, softKeyWidth, softKeyBarHeight);
		g.setColor(ThemeResources.colorSoftKeyText);
		g.setFont(softKeyFont);
		if (commandText != null) {
			g.drawString(commandText, this.x + 2, this.bottomEdge - 1, 36);
		}

		if (subText != null) {
			g.drawString(subText, this.rightEdge - 2, this.bottomEdge - 1, 40);
		}

		if (invalidated) {
			g.setColor(ThemeResources.colorTitle);
			g.setFont(softKeyFont);
			g.drawString(this.subtitle, this.x + this.width / 2, this.bottomEdge, 33);
		}

	}

	protected final boolean handleKeyRelease() {
		// Releasing any key stops key repeat, and the release is never reported as handled.
		this.keyRepeater.cancel();
		return false;
	}

	/**
	 * Keys go to the overlay first, then the theme, and to the current screen only when neither is
	 * present. Unhandled keys fall to the soft keys. Key -6 opens the option menu when there are
	 * several commands, or runs the single one; key -7 runs rightCommand. Returns false in that
	 * case even if a command ran.
	 */
	protected final boolean handleKey(int keyCode) {
		// Each key press counts as activity for the idle watcher, which exists only after
		// setMainApp.
		if (this.idleWatcher != null) {
			this.idleWatcher.resetIdleTimer();
		}

		if (this.overlayScreen != null && this.overlayScreen.handleKey(keyCode)) {
			return true;
		} else if (this.theme != null && this.theme.handleChatKey(keyCode)) {
			return true;
		} else if (this.currentScreen == null || this.overlayScreen != null || this.theme != null || !this.currentScreen.handleKey(keyCode)) {
			switch (keyCode) {
				case -7:
					if (this.rightCommand != null) {
						this.rightCommand.getOwner().dispatchCommand(this.rightCommand);
					}
					break;
				case -6:
					if (this.items.size() > 1) {
						optionMenu.open(this.items, 0, -1);
					} else if (this.items.size() == 1) {
						Command3 item = (Command3) this.items.elementAt(0);
						item.getOwner().dispatchCommand(item);
					}
			}

			return false;
		} else {
			return true;
		}
	}

	protected final void handleKeyRepeat(int keyCode) {
		// The key-repeat thread ignores this while a repeat is already scheduled.
		this.keyRepeater.schedule(keyCode);
	}

	protected final void pointerPressed(int x, int y) {
		if (this.idleWatcher != null) {
			this.idleWatcher.resetIdleTimer();
		}

		// Presses in the bar act as soft keys: the left skin image's width maps to -6 and the
		// right's to -7, and presses between them are dropped.
		if (y > this.bottomEdge - softKeyBarHeight) {
			if (x < this.x + ThemeResources.leftSoftKey.getWidth()) {
				this.handleKey(-6);
			} else if (x > this.rightEdge - ThemeResources.rightSoftKey.getWidth()) {
				this.handleKey(-7);
			}

		} else {
			if (this.overlayScreen != null) {
				this.overlayScreen.pointerPressed(x, y);
			} else if (this.currentScreen != null) {
				this.currentScreen.pointerPressed(x, y);
			}

		}
	}

	protected final void pointerDragged(int x, int y) {
		if (this.overlayScreen != null) {
			this.overlayScreen.pointerDragged(x, y);
		} else if (this.currentScreen != null) {
			this.currentScreen.pointerDragged(x, y);
		}

	}

	protected final void flushCommands() {
		// While an option menu is the overlay, the commands are kept, since the root menu lists
		// this same items vector. Otherwise both soft-key commands are cleared and the top widget
		// is asked to flush its own.
		if (this.overlayScreen == null || !(this.overlayScreen instanceof OptionMenu)) {
			this.items.removeAllElements();
			this.rightCommand = null;
		}

		if (this.overlayScreen != null) {
			if (!(this.overlayScreen instanceof OptionMenu)) {
				this.overlayScreen.flushCommands();
			}
		} else if (this.currentScreen != null) {
			this.currentScreen.flushCommands();
		}

		super.flushCommands();
	}

	static void dismissMenu() {
		optionMenu.close();
	}

	public static Screen getInstance() {
		return canvas;
	}

	public final void setTheme(ChatScreen theme) {
		this.theme = theme;
	}

	public final int getWidth() {
		return this.width;
	}

	public final void showCanvas() {
		this.screenCanvas.display.setCurrent(this.screenCanvas);
	}

	public static synchronized void showTimedMessage(String message, int milliseconds) {
		// A message arriving while one is shown replaces the text and delay and calls requestStop
		// on the running thread. Otherwise the flag is set and the waiting thread is woken.
		canvas.message = message.toString();
		RepaintThread rt = canvas.messageThread;
		rt.delay = milliseconds;
		if (canvas.messageShowing) {
			canvas.messageThread.requestStop();
		} else {
			canvas.messageShowing = true;
			RepaintThread thread = canvas.messageThread;

			try {
				synchronized (thread) {
					thread.notify();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		canvas.requestRepaint();
	}

	public static synchronized void showMessage(String message) {
		waitDialog.showMessage(message);
	}

	public static synchronized void hideMessage() {
		waitDialog.hide();
	}

	public static synchronized void postMessage(String message, int delay) {
		(new MessageTask(message, delay)).start();
	}

	static boolean isMessageShowing(Screen screen) {
		return screen.messageShowing;
	}

	static void clearMessageFlag(Screen screen, boolean value) {
		screen.messageShowing = false;
	}

	public final synchronized void notifyReady() {
	}

	public final Canvas getCanvas() {
		return this.screenCanvas;
	}

	public final Widget getCurrentScreen() {
		return this.currentScreen;
	}

	public final void setMainApp(Main mainApp) {
		this.mainApp = mainApp;
		if (this.idleWatcher == null) {
			this.idleWatcher = new IdleWatcher(this);
			this.idleWatcher.start();
		}

	}

	static Main getMainApp(Screen screen) {
		return screen.mainApp;
	}

	public final void openUrl(String url) {
		try {
			// A failing platformRequest is reported through postMessage with delay 0 instead of
			// being thrown.
			this.midlet.platformRequest(url);
		} catch (Exception e) {
			postMessage(e.toString(), 0);
		}

	}

	static void setSubtitle(Screen screen, String subtitle) {
		screen.subtitle = subtitle;
	}

	public final String getSubtitle() {
		return this.subtitle;
	}

	public static void drawFrame(Graphics g, int x, int y, int w, int h) {
		drawTiledFrame(g, ThemeResources.focusFrame, x, y, w, h);
	}

	// Draws a frame from a skin image of 8x8 corners and edge/fill tiles up to 80 pixels wide;
	// only the part inside the screen's vertical range is filled.
	public static void drawTiledFrame(Graphics g, Image icons, int x, int y, int w, int h) {
		// Nothing is drawn when the frame lies wholly above or below the root. In the skin, the
		// left column is at x 0 and the right at x 88, and the rows are at y 0, 8 and 16; anchor
		// 20 is TOP|LEFT.
		if (y <= canvas.bottomEdge && y + h >= canvas.y) {
			g.drawRegion(icons, 0, 0, 8, 8, 0, x, y, 20);
			g.drawRegion(icons, 88, 0, 8, 8, 0, x + w - 8, y, 20);
			g.drawRegion(icons, 0, 16, 8, 8, 0, x, y + h - 8, 20);
			g.drawRegion(icons, 88, 16, 8, 8, 0, x + w - 8, y + h - 8, 20);
			int middleTargetY = y + 8;
			int middleHeight = h - 16;
			// The interior is clipped to the root's vertical range. Example: y 10, h 100 and root
			// top 30 give a start of 30 and a height of 72, ending at 102, 8 above the frame's
			// bottom.
			if (middleTargetY < canvas.y) {
				middleTargetY = canvas.y;
				middleHeight = h - canvas.y + y - 8;
			}

			if (middleTargetY + middleHeight > canvas.bottomEdge) {
				middleHeight = canvas.bottomEdge - middleTargetY;
			}

			// interior, in rows of at most 8 pixels
			while (middleHeight > 0) {
				int middleRegionHeight = middleHeight > 8 ? 8 : middleHeight;
				int middleX = x + 8;
				int middleRemaining = w - 16;
				while (middleRemaining > 0) {
					// Example: w 200 leaves 184 pixels, drawn as tiles of 80, 80 and 24.
					int middleRegionWidth = middleRemaining > 80 ? 80 : middleRemaining;
					g.drawRegion(icons, 8, 8, middleRegionWidth, middleRegionHeight, 0, middleX, middleTargetY, 20);
					middleX += middleRegionWidth;
					middleRemaining -= middleRegionWidth;
				}

				middleTargetY += middleRegionHeight;
				middleHeight -= middleRegionHeight;
			}

			// top and bottom edges
			int edgeX = x + 8;
			int remaining = w - 16;
			while (remaining > 0) {
				int regionWidth = remaining > 80 ? 80 : remaining;
				g.drawRegion(icons, 8, 0, regionWidth, 8, 0, edgeX, y, 20);
				g.drawRegion(icons, 8, 16, regionWidth, 8, 0, edgeX, y + h - 8, 20);
				edgeX += regionWidth;
				remaining -= regionWidth;
			}

			// left and right edges, only where visible
			int targetY = y + 8;
			remaining = h - 16;
			while (remaining > 0) {
				int regionHeight = remaining > 8 ? 8 : remaining;
				if (targetY + 8 > canvas.y && targetY < canvas.bottomEdge) {
					g.drawRegion(icons, 0, 8, 8, regionHeight, 0, x, targetY, 20);
					g.drawRegion(icons, 88, 8, 8, regionHeight, 0, x + w - 8, targetY, 20);
				}

				targetY += regionHeight;
				remaining -= regionHeight;
			}
		}
	}

	static {
		softKeyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// The bar is the soft-key font height plus 2, but never under 16 pixels.
		softKeyBarHeight = softKeyFont.getHeight() + 2 > 16 ? softKeyFont.getHeight() + 2 : 16;
		softKeyWidth = softKeyFont.stringWidth("OOOOOOOO");
		titleHeight = titleFont.getHeight() + 2;
		counter = 0;
		display = null;
		optionMenu = null;
		repaintLock = new Object();
		paused = false;
		repaintEnabled = false;
		waitDialog = null;
	}
}
