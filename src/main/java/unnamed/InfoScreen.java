/*
 * Shows a popup panel along the bottom of the screen with an icon, a message and an OK soft key,
 * and plays a sound when shown. showMessage builds the message view and pushes the screen. If
 * given a time, it blocks for that long and then pops the screen if dirty is still set. The right
 * soft key or any tap closes it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class InfoScreen extends BaseWidget {

	private MessageView messagePanel;
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Shared by every instance; created on the first show and started again on later ones.
	 */
	private static Player player;
	Image image = ThemeResources.iconInfo;
	String soundPath = "/shm/mobile/shGUI/res/snd/sndInfo.wav";
	private int panelHeight;
	
	public InfoScreen() {
		super(canvas);
    }
    
    protected final void layout(int canvasWidth, int screenHeight) {
    	width = canvasWidth;
    	height = screenHeight;
    	messagePanel.layout(width - 44, height - 8);
    	// At least 48 px tall; otherwise the message height plus 16.
    	panelHeight = messagePanel.height > 32 ? messagePanel.height + 16 : 48;
    	sized = true;
    }
    
    protected final void setPosition2(int px, int py) {
    	// Moves the panel down so it sits at the bottom of the given height.
    	py += height - panelHeight;
    	super.setPosition2(px, py);
    	messagePanel.setPosition2(px + 4 + 36, py + 4 + 4);
    }
    
	protected final void paint(Graphics g, boolean selected) {
		g.setClip(canvas.x, canvas.y, canvas.width, canvas.height);
		Screen.drawTiledFrame(g, ThemeResources.popupFrame, x, y, width, panelHeight);
    	g.drawImage(image, x + 8, y + 8, Graphics.TOP | Graphics.LEFT);
    	messagePanel.paint(g, true);
    	canvas.paintSoftKeys(g, false, "", Strings.get("shGUICmdOK"));
	}
	
	public final void showMessage(String message, int time) {
		// layout reads messagePanel, so showMessage must run before the screen is laid out.
		messagePanel = new MessageView(this);
		messagePanel.setFont(font);
		messagePanel.append(message);
		canvas.pushScreen(this);
		 try {
	            if(player == null)
	                player = Manager.createPlayer(new Object().getClass().getResourceAsStream(soundPath), "audio/x-wav");
	            player.start();
	     }
	        catch (Exception e) { e.printStackTrace(); }
	  

		if(time != 0)
			try { Thread.sleep(time); } catch(Exception e) {}
		if(dirty && time != 0)
			canvas.popScreen(this);
	}

	protected final boolean handleKey(int keyCode) {
        
		switch(keyCode) {
        
			case -7: // right soft key
				canvas.popScreen(this);
				break;
            
		}
        
        // Every key is consumed while the popup is showing.
        return true;
        
    }
	
	protected final void pointerPressed(int x, int y) {
		canvas.popScreen(this);
	}
	
}
