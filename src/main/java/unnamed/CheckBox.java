/*
 * Check box row with a label. layout takes the full offered width and a height of the font height
 * plus 4, with a minimum of 20. A tap or a select key flips the state, unless an AccountsScreen
 * listener is set and its handleAccountToggle returns false. State and label changes repaint the
 * parent only while the box is focused.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CheckBox extends Widget {
   private Font font;
   private String text;
   private boolean checked;
   private AccountsScreen listener;

   public CheckBox(BaseWidget parentWidget, String label) {
      super(parentWidget);
      this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      this.text = "";
      this.checked = false;
      this.text = label.toString();
   }

   protected final void layout(int availableWidth, int availableHeight) {
      this.width = availableWidth;
      // Example: a 15- or 16-pixel font gives the minimum of 20, and an 18-pixel font gives 22.
      this.height = this.font.getHeight() > 16 ? this.font.getHeight() + 4 : 20;
      this.sized = true;
   }

   protected final void paint(Graphics graphics, boolean fullRepaint) {
      if (!this.sized) {
         return;
      }

      graphics.clipRect(this.x + this.paddingX, this.y, this.width - 2 * this.paddingX, this.height);
      graphics.setColor(0);
      graphics.setFont(this.font);
      // Anchor 36 is BOTTOM|LEFT, so the label and the check image share a bottom edge 3 pixels
      // above the row's bottom, with the label 23 pixels in and the image 5.
      graphics.drawString(this.text, this.x + 23, this.y + this.height - 3, 36);
      if (this.checked) {
         graphics.drawImage(ThemeResources.checkBoxOn, this.x + 5, this.y + this.height - 3, 36);
      } else {
         graphics.drawImage(ThemeResources.checkBoxOff, this.x + 5, this.y + this.height - 3, 36);
      }

   }

   protected final void pointerPressed(int pointerX, int pointerY) {
      // The listener can veto the toggle by returning false; with no listener the toggle always
      // happens.
      if (this.listener == null || this.listener.handleAccountToggle(this)) {
         this.setChecked(!this.checked);
      }

   }

   protected final boolean handleKey(int keyCode) {
      // A theme chat-key handler gets the key first. After that only key codes -5, -42, 13 and 10
      // toggle, and they count as handled even when the listener vetoes the change.
      if (this.theme != null && this.theme.handleChatKey(keyCode)) {
         return true;
      } else if (keyCode != -5 && keyCode != -42 && keyCode != 13 && keyCode != 10) {
         return false;
      } else {
         if (this.listener == null || this.listener.handleAccountToggle(this)) {
            this.setChecked(!this.checked);
         }

         return true;
      }
   }

   public final void setListener(AccountsScreen listener) {
      this.listener = listener;
   }

   public final boolean isChecked() {
      return this.checked;
   }

   public final void setChecked(boolean checked) {
      this.checked = checked;
      // An unfocused box requests no repaint here.
      if (this.focused) {
         this.parent.requestRepaint();
      }

   }

   public final void setText(String label) {
      this.text = label.toString();
      if (this.focused) {
         this.parent.requestRepaint();
      }

   }
}
