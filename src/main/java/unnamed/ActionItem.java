/*
 * Draws a one-line bold label and calls onSelect, which subclasses such as DisplayImageChoice
 * override, on a tap or on key code -5 or -42, after the theme's chat key handler has declined the
 * key.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ActionItem extends Widget {
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private String text = "";

    public ActionItem(BaseWidget parent, String text) {
        super(parent);
        this.text = text.toString();
    }

    protected final void layout(int width, int available) {
        this.width = width;
        // Rows are at least 20 pixels high: a 12-pixel font gives 20, an 18-pixel one gives 22.
        this.height = this.font.getHeight() > 16 ? this.font.getHeight() + 4 : 20;
        this.sized = true;
    }

    protected final void paint(Graphics g, boolean focused) {
        if (this.sized) {
            g.setColor(0);
            g.setFont(this.font);
            // Anchor 36 is BOTTOM | LEFT, so the text ends 2 pixels above the row's bottom.
            g.drawString(this.text, this.x + 4, this.y + this.height - 2, 36);
        }
    }

    protected void onSelect() {
    }

    protected final boolean handleKey(int keyCode) {
        if (this.theme != null && this.theme.handleChatKey(keyCode)) {
            return true;
        } else if (keyCode != -5 && keyCode != -42) {
            return false;
        } else {
            this.onSelect();
            return true;
        }
    }

    protected final void pointerPressed(int pointerX, int pointerY) {
        this.onSelect();
    }
}
