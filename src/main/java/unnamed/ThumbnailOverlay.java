/*
 * ItemList for a ChatScreen that draws the chat's display image in a frame at the top-right corner
 * whenever the avatar is visible and an image is set. The one-argument paint adds it only while
 * the input field is not dirty; the two-argument paint adds it while the input field is dirty or
 * the list itself is not. The image is drawn after the list, so it stays over the items.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ThumbnailOverlay extends ItemList {
   private ChatScreen owner;

   ThumbnailOverlay(ChatScreen owner, BaseWidget parentWidget, ItemLayout layout) {
      super(parentWidget, layout);
      this.owner = owner;
   }

   protected final void paint(Graphics graphics) {
      super.paint(graphics);
      if (ChatScreen.isAvatarVisible(this.owner) && this.owner.displayImage != null && !ChatScreen.getInputField(this.owner).isDirty()) {
         this.drawCornerImage(graphics);
      }

   }

   protected final void paint(Graphics graphics, boolean fullRepaint) {
      super.paint(graphics, fullRepaint);
      if (ChatScreen.isAvatarVisible(this.owner) && this.owner.displayImage != null && (ChatScreen.getInputField(this.owner).isDirty() || !this.isDirty())) {
         this.drawCornerImage(graphics);
      }

   }

   private void drawCornerImage(Graphics graphics) {
      int height = this.owner.displayImage.getHeight();
      int width = this.owner.displayImage.getWidth();
      // The frame is 8 pixels larger than the image each way and right-aligned to viewWidth, with
      // the image 4 pixels inside; example: a 48x48 image in a 240-wide view gives a 56x56 frame
      // at x + 184 and the image at x + 188.
      Screen.drawFrame(graphics, this.x + this.viewWidth - width - 8, this.y, width + 8, height + 8);
      graphics.drawImage(this.owner.displayImage, this.x + this.viewWidth - width - 4, this.y + 4, 20);
   }
}
