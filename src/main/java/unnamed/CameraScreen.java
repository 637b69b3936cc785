/*
 * Shows a live camera viewfinder on the shared canvas and hands a captured JPEG to a DataCallback.
 * startCapture saves the screen being shown, opens a player through initCamera, starts it, and
 * centres the video inside this widget. stopCapture closes the player and goes back to the saved
 * screen. The capture key and the capture command start a SnapshotThread on this screen, and the
 * static accessors at the end give other classes the private player, preview screen and capture
 * buffers. The player, videoControl and running flag are shared by these paths, and the
 * synchronized methods keep starting, swapping and snapshotting from overlapping.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraScreen extends Widget implements CommandListener2 {
	/**
	 * Same object as this. getSelf and onCommand hand it out as the listener.
	 */
	private CameraScreen self;
	private Command3 captureCommand=new Command3(this, Strings.get("shGUICmdCapture"));
	private Command3 cancelCommand=new Command3(this, Strings.get("shGUICmdCancel"));
	/**
	 * Not added to this screen's own commands. Other classes reach it through getAcceptCommand.
	 */
	private Command3 acceptCommand=new Command3(this, Strings.get("shGUICmdAccept"));;
	private VideoControl videoControl;
	private Player player;
	private DataCallback listener;
	private ImageScreen previewScreen;
	/**
	 * JPEG bytes of the last capture, stored through setImageData. Cleared on cancel, when the
	 * viewfinder resumes, and after accept passes it to the listener.
	 */
	private byte[] imageData;
	private Image snapshot;
	/**
	 * Set by startCapture and cleared by stopCapture or a failed start. swapCamera does nothing
	 * while it is false.
	 */
	private boolean running=false;
	/**
	 * Starts at 0. swapCamera switches it between 0 and 1.
	 */
	private int cameraIndex;
	private Widget previousScreen;
	public CameraScreen() {
		super(Widget.canvas);
		self=this;
		title=Strings.get("shGUICamTitle");
		previewScreen=new ImageScreen(this);
		// Cancel is the default command and capture is the only extra one. Accept stays off this
		// screen.
		setDefaultCommand(cancelCommand);
		addCommand(captureCommand);
		commandListener=this;
	}
	/**
	 * Takes the whole area it is given. startCapture later fits the video into these bounds.
	 */
	protected final void layout(int width, int height) {
		this.width=width;
		this.height=height;
		sized=true;
	}
	/**
	 * Paints only a dark fill and the canvas chrome. In direct mode the VideoControl draws the
	 * video over this area.
	 */
	public final void paint(Graphics g, boolean focused) {
		g.setColor(0x101010);
		g.fillRect(x, y, width, height);
		canvas.paintChrome(g, focused);
	}
	/**
	 * Tries locators in order: still-image capture (for index 0 only, as it names no camera), then
	 * a camera numbered by index, then video capture. Only the last one's exception reaches the
	 * outer handler, which tears down and posts the error.
	 */
	private boolean initCamera(int index) {
		try {
			try {
				if (index==0) player=Manager.createPlayer("capture://image");
			} catch (Exception e) {
			}
			// Reached with player null when index was nonzero or the still-image locator threw.
			if (player==null) {
				try {
					player=Manager.createPlayer(new StringBuffer("capture://devcam").append(index).toString());
				} catch (Exception e) {
				}
			}
			if (player==null) player=Manager.createPlayer("capture://video");
			player.realize();
			videoControl=(VideoControl)player.getControl("VideoControl");
			
			// USE_DIRECT_VIDEO renders onto the given Canvas, so it must be the Canvas actually on
			// display.
			videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, canvas.getCanvas());
			videoControl.setDisplayFullScreen(false);
			videoControl.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
			stopCapture();
			Screen.postMessage(new StringBuffer("initCamera: ").append(e.toString()).toString(), 0);
			return false;
		}
		return true;
	}
	/**
	 * The screen shown at call time is saved first, so stopCapture can return to it even when
	 * opening the camera fails.
	 */
	public synchronized final void startCapture(DataCallback callback) {
		previousScreen=canvas.getCurrentScreen();
		listener=callback;
		running=true;
		try {
			listener=callback;
			initCamera(0);
			
			player.start();
			canvas.show(this);
			// Each dimension is clamped to the widget and never scaled up. A 176x144 source in a
			// 240x300 widget stays 176x144, while a 640x480 source becomes 240x300.
			int width2=(videoControl.getSourceWidth()>width?width:videoControl.getSourceWidth());
			int height2=(videoControl.getSourceHeight()>height?height:videoControl.getSourceHeight());
			videoControl.setDisplaySize(width2, height2);
			// Centres the display in the widget. With x 0, a width of 240 and a display width of
			// 176, the left edge is (240-176)/2 = 32.
			videoControl.setDisplayLocation(x+(width-videoControl.getDisplayWidth())/2, y+(height-videoControl.getDisplayHeight())/2);
			videoControl.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
			stopCapture();
			running=false;
			Screen.postMessage(new StringBuffer("start: ").append(e).toString(), 0);
		}
	}
	/**
	 * Closes the current player and waits for it, then opens the other camera index. Any failure
	 * is only reported, and the screen is left as it is.
	 */
	private synchronized void swapCamera() {
		if (!running) return;
		try {
			try {
				player.close();
			} catch (Exception e) {
			}
			// Polls every 100 ms while holding this object's lock, until the player reports
			// CLOSED.
			while (player.getState()!=Player.CLOSED) {
				Thread.sleep(100);
			}
			
			player=null;
			videoControl=null;
			System.gc();
			cameraIndex=(cameraIndex==1?0:1);
			initCamera(cameraIndex);
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			Screen.postMessage(new StringBuffer("swap: ").append(e.toString()).toString(), 0);
		}
	}
	/**
	 * Returns null when the platform lists no snapshot encodings. Otherwise it asks for a 320x240
	 * JPEG, and if that throws or returns null, a JPEG at the default size. A MediaException from
	 * the second request reaches fetchSnapshot's caller.
	 */
	private synchronized byte[] takeSnapshot() throws MediaException {
		String str=System.getProperty("video.snapshot.encodings");
		if (str==null) return null;
		byte[] data=null;
		try {
			data=videoControl.getSnapshot("encoding=jpeg&width=320&height=240");
		} catch (Exception e) {
		}
		if (data==null) {
			data=videoControl.getSnapshot("encoding=jpeg");
		}
		return data;
	}
	/**
	 * Not synchronized. It closes the player but leaves the field set, then shows previousScreen
	 * if one was saved.
	 */
	public final void stopCapture() {
		running=false;
		if (player!=null) {
			try {
				player.close();
			} catch (Exception e) {
			}
			System.gc();
		}
		if (previousScreen!=null) canvas.show(previousScreen);
	}
	private void startCaptureThread() {
		new SnapshotThread(this).start();
	}
	public final boolean handleKey(int keyCode) {
		// Keys -5 and 13 capture, * switches cameras; any other key is left unhandled.
		if ((keyCode==-5 || keyCode==13)) {
			startCaptureThread();
			return true;
		}
		if (keyCode==Canvas.KEY_STAR) {
			swapCamera();
			return true;
		}
		return false;
	}
	/**
	 * Handles commands from this screen and from the preview screen. An unrecognised command does
	 * nothing.
	 */
	public final void onCommand(Command3 command) {
		if (command.equals(cancelCommand)) {
			imageData=null;
			snapshot=null;
			stopCapture();
			return;
		}
		if (command.equals(captureCommand)) {
			startCaptureThread();
			return;
		}
		// The preview's default command throws away the capture and restarts the same player on
		// this screen.
		if (command.equals(previewScreen.defaultCommand)) {
			canvas.show(self);
			imageData=null;
			snapshot=null;
			System.gc();
			try {
				player.start();
			} catch (Exception e) {
				e.printStackTrace();
				stopCapture();
				Screen.postMessage(e.toString(), 0);
			}
			return;
		}
		// Closes the camera before handing the bytes to the listener, then drops this screen's
		// reference to them.
		if (command.equals(acceptCommand)) {
			snapshot=null;
			stopCapture();
			System.gc();
			listener.onData(imageData);
			imageData=null;
			return;
		}
	}
	/**
	 * Static accessors that give other classes in the package the private state.
	 */
	static Command3 getAcceptCommand(CameraScreen c) {
		return c.acceptCommand;
	}
	static CommandListener2 getSelf(CameraScreen c) {
		return c.self;
	}
	static void setSnapshot(CameraScreen c, Image snapshot) {
		c.snapshot=snapshot;
	}
	static Image getSnapshot(CameraScreen c) {
		return c.snapshot;
	}
	static byte[] getImageData(CameraScreen c) {
		return c.imageData;
	}
	static void setImageData(CameraScreen c, byte[] imageData) {
		c.imageData=imageData;
	}
	static byte[] fetchSnapshot(CameraScreen c) throws MediaException {
		return c.takeSnapshot();
	}
	static Player getPlayer(CameraScreen c) {
		return c.player;
	}
	static ImageScreen getPreviewScreen(CameraScreen c) {
		return c.previewScreen;
	}
}
