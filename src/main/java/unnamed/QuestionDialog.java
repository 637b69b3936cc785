/*
 * A modal yes/no prompt. ask pushes the dialog onto the canvas, plays a question sound and blocks
 * the caller until one of two soft keys is pressed. The prompt text is a MessageView inside a
 * frame that sits at the bottom of the dialog's area.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class QuestionDialog extends BaseWidget {
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	private int result;
	
	private MessageView prompt;
	
	/**
	 * Static, so the player is created once and shared by every dialog.
	 */
	private static Player sound;
	private boolean ready;
	private int buttonRowHeight;
	
	public QuestionDialog() {
		super(canvas);
	}

	protected final void layout(int width, int height) {
		this.width = width;
		this.height = height;
		
		prompt.layout(this.width - 44, this.height - 8);
		// At least 48 px; a taller prompt adds 16 px. Example: a 40 px prompt gives 56, and a 20
		// px prompt gives 48.
		this.buttonRowHeight = prompt.height > 32 ? prompt.height + 16 : 48;
		
		ready = true;
	}
	
	public final void setPosition2(int x, int y) {
		// Moves the frame to the bottom of the area: a height of 320 with a 56 px row starts at y
		// + 264.
		y += height - buttonRowHeight;
		
		super.setPosition2(x, y);
		prompt.setPosition2(x + 40, y + 8);
	}
		
	protected final void paint(Graphics g, boolean soft) {
		// Paint is skipped until layout has run.
		if (!ready) return;
		g.clipRect(x, y, width, height);
		Screen.drawTiledFrame(g, ThemeResources.popupFrame, x, y, width, buttonRowHeight);
		g.drawImage(ThemeResources.iconQuestion, x + 8, y + 8, 20);
		prompt.paint(g, true);
		canvas.paintSoftKeys(g, false, Strings.get("shGUICmdYes"), Strings.get("shGUICmdNo"));
	}
	
	/**
	 * Must not run on the thread that delivers key events: it waits until handleKey calls wakeUp,
	 * which waits for this monitor, so an answer given before the wait starts is not lost.
	 * Returns 0 for -6 and 1 for -7. Sound failures are printed and ignored.
	 */
	public final synchronized int ask(String message) {
		prompt = new MessageView(this);
		prompt.setFont(font);
		prompt.append(message);
		
		canvas.pushScreen(this);
		
		try {
			if (sound == null) {
				sound = Manager.createPlayer(new Object().getClass().getResourceAsStream("/shm/mobile/shGUI/res/snd/sndQuestion.wav"), "audio/x-wav");
			}
			sound.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			synchronized (this) {
				wait();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

	private void wakeUp() {
		synchronized (this) {
			notify();
		}
	}

	protected final boolean handleKey(int keyCode) {
		switch (keyCode) {
		case -6:
			result = 0;
			canvas.popScreen(this);
			wakeUp();
			break;
		case -7:
			result = 1;
			canvas.popScreen(this);
			wakeUp();
			break;
		};
		// Every key is consumed, so nothing behind the dialog gets input while it is shown.
		return true;
	}
}
