/*
 * Stand-in for the phone's camera, which MicroEmulator 2.0.4 does not have: the player Manager
 * gives for "capture://..." locators, with its VideoControl. There is no live picture (the
 * view stays as the app paints it); getSnapshot returns a JPEG it draws: a sky, a sun and the
 * time it was taken, at the width and height asked for (320x240 when not asked).
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

import org.microemu.MIDletBridge;

final class CapturePlayer implements Player, VideoControl {
	private int state = UNREALIZED;
	private int displayWidth = 320, displayHeight = 240;

	public void realize() {
		if (state == UNREALIZED)
			state = REALIZED;
	}

	public void prefetch() {
		realize();
		if (state == REALIZED)
			state = PREFETCHED;
	}

	public void start() {
		prefetch();
		state = STARTED;
	}

	public void stop() {
		if (state == STARTED)
			state = PREFETCHED;
	}

	public void deallocate() {
		if (state == PREFETCHED)
			state = REALIZED;
	}

	public void close() {
		state = CLOSED;
		MIDletBridge.removeMediaPlayer(this);
	}

	public long setMediaTime(long now) {
		return 0;
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return "image/jpeg";
	}

	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener listener) {
	}

	public void removePlayerListener(PlayerListener listener) {
	}

	public Control getControl(String type) {
		return type.equals("VideoControl") ? this : null;
	}

	public Control[] getControls() {
		return new Control[] {this};
	}

	public Object initDisplayMode(int mode, Object arg) {
		return null;
	}

	public void setDisplayFullScreen(boolean fullScreen) {
	}

	public void setVisible(boolean visible) {
	}

	public int getSourceWidth() {
		return 320;
	}

	public int getSourceHeight() {
		return 240;
	}

	public int getDisplayWidth() {
		return displayWidth;
	}

	public int getDisplayHeight() {
		return displayHeight;
	}

	public void setDisplaySize(int width, int height) {
		displayWidth = width;
		displayHeight = height;
	}

	public void setDisplayLocation(int x, int y) {
	}

	/** A JPEG of the picture, for "encoding=jpeg" with optional "&width=..&height=..". */
	public byte[] getSnapshot(String imageType) throws MediaException {
		String type = imageType == null ? "encoding=jpeg" : imageType;
		if (type.indexOf("encoding=jpeg") < 0)
			throw new MediaException("only encoding=jpeg: " + imageType);
		int w = parameter(type, "width", 320), h = parameter(type, "height", 240);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x6fa8dc));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(0x6aa84f));
		g.fillRect(0, h * 2 / 3, w, h - h * 2 / 3);
		g.setColor(new Color(0xffd966));
		g.fillOval(w / 8, h / 8, w / 4, w / 4);
		g.setColor(Color.BLACK);
		g.drawString(new java.util.Date().toString(), 4, h - 6);
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpeg", jpeg);
		} catch (IOException e) {
			throw new MediaException(e.toString());
		}
		return jpeg.toByteArray();
	}

	private static int parameter(String type, String name, int otherwise) {
		int at = type.indexOf(name + "=");
		if (at < 0)
			return otherwise;
		int end = type.indexOf('&', at);
		return Integer.parseInt(type.substring(at + name.length() + 1, end < 0 ? type.length() : end));
	}
}
