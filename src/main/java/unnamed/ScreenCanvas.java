package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that forwards paint, size, visibility, key and pointer events to one Screen.
 */
final class ScreenCanvas extends Canvas {

    Display display;
    private Screen screen;

    public ScreenCanvas(Display d_, Screen s_) {
        display = d_;
        screen = s_;
        setFullScreenMode(true);
    }

    public final void paint(Graphics g_) {
        // A failure while painting is printed rather than passed to the platform.
        try{
        // Draws a loading message until the screen is focused and sized and repainting is
        // enabled. Anchor 17 is HCENTER|TOP.
        if (!screen.focused || !screen.sized || !Screen.repaintEnabled) {
            g_.setColor(15332863);
            g_.fillRect(0, 0, getWidth(), getHeight());
            g_.setColor(4228798);
            g_.setFont(Screen.titleFont);
            g_.drawString(Strings.get("shGUIMsgLoading"), getWidth() / 2, getHeight() / 2, 17);
        } else {
            screen.paint(g_, true);
        }
        g_.setClip(screen.x, screen.y, screen.width, screen.height);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    protected final void sizeChanged(int w_, int h_) {
        screen.setBounds(0, 0, w_, h_);
        screen.requestRepaint();
    }

    protected final void showNotify() {
        // Bounds are set here only if no sizeChanged came first.
        if (!screen.sized) {
            screen.setBounds(0, 0, super.getWidth(), super.getHeight());
        }
        screen.setFocused(true);
        screen.setDirty(true);
        screen.requestRepaint();
    }

    protected final void hideNotify() {
        // Key repeat is stopped before the screen loses dirty and focus state.
        screen.keyRepeater.cancel();
        screen.setDirty(false);
        screen.setFocused(false);
    }

    /**
     * A release only stops the repeat that keyRepeated started.
     */
    protected final void keyReleased(int keyCode_) {
        screen.handleKeyRelease();
    }

    protected final void keyPressed(int keyCode_) {
        screen.handleKey(keyCode_);
    }

    /**
     * handleKeyRepeat starts the screen's own repeat, which sends the key to handleKey until
     * the release.
     */
    protected final void keyRepeated(int keyCode_) {
        screen.handleKeyRepeat(keyCode_);
    }

    protected final void pointerPressed(int x_, int y_) {
        screen.pointerPressed(x_, y_);
    }

    protected final void pointerReleased(int x_, int y_) {
    }

    /**
     * Widgets only drag their scroll bars; taps act on the press, so releases are ignored.
     */
    protected final void pointerDragged(int x_, int y_) {
        screen.pointerDragged(x_, y_);
    }
}
