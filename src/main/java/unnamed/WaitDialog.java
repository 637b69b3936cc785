/*
 * Modal busy indicator. showMessage pushes it onto the canvas with a text and starts an
 * AnimationThread that animates the theme sprite until hide clears active and pops the dialog. The
 * dialog is sized to its text and always centres itself on the canvas, whatever position it is
 * given. Calling showMessage while it is shown only updates the text and lays it out again.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class WaitDialog extends Widget {
   private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
   private String text;
   private boolean active;
   private AnimationThread animator;

   public WaitDialog() {
      super(Widget.canvas);
   }

   protected final void layout(int availableWidth, int availableHeight) {
      int textWidth = font.stringWidth(this.text);
      // Text width plus 16, at least 32; example: 100-pixel text gives 116, and 10-pixel text
      // gives 32.
      this.width = 16 > textWidth ? 32 : textWidth + 16;
      this.height = 32 + font.getHeight();
      this.sized = true;
   }

   protected final void setPosition2(int left, int top) {
      super.setPosition2(this.canvas.x + (this.canvas.width - this.width) / 2, this.canvas.y + (this.canvas.height - this.height) / 2);
   }

   protected final void paint(Graphics graphics, boolean fullRepaint) {
      if (!this.sized) {
         return;
      }

      // Widens the clip to the whole canvas, replacing any clip the caller set.
      graphics.setClip(this.canvas.x, this.canvas.y, this.canvas.getWidth(), this.canvas.getHeight());
      Screen.drawTiledFrame(graphics, ThemeResources.messageFrame, this.x, this.y, this.width, this.height);
      graphics.setColor(ThemeResources.colorMessageText);
      graphics.setFont(font);
      // Anchor 33 is BOTTOM|HCENTER, so the text ends 4 pixels above the middle and the sprite is
      // placed from the middle down.
      graphics.drawString(this.text, this.x + this.width / 2, this.y + this.height / 2 - 4, 33);
      ThemeResources.animatedSprite.setPosition(this.x + this.width / 2 - 8, this.y + this.height / 2);
      ThemeResources.animatedSprite.paint(graphics);
   }

   public final synchronized void showMessage(String message) {
      this.text = message;
      if (!this.active) {
         this.active = true;
         this.canvas.pushScreen(this);
         // Only one animator runs. A thread still alive from an earlier show is reused, since it
         // keeps looping once active is true again.
         if (this.animator == null) {
            this.animator = new AnimationThread(this);
            this.animator.start();
         }
      } else {
         this.layout(this.width, this.height);
         this.setPosition2(this.x, this.y);
      }

      this.canvas.requestRepaint();
   }

   public final synchronized void hide() {
      // The animator sees active as false after its current sleep and exits on its own, clearing
      // its reference.
      this.active = false;
      this.canvas.popScreen(this);
   }

   static boolean isActive(WaitDialog dialog) {
      return dialog.active;
   }

   static void clearAnimator(WaitDialog dialog, AnimationThread animator) {
      dialog.animator = null;
   }
}
