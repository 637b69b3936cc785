/*
 * Full-screen preview of a camera snapshot, with CameraScreen's accept command and a back command,
 * both reported to the CameraScreen. loadImage clears the held snapshot and shows this screen,
 * which paints a wait text while no snapshot is set. It then decodes the camera's image bytes and
 * stores the image as is, or a copy scaled to the screen size. paint centres the snapshot on a
 * dark fill.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ImageScreen extends Widget {
   private Command3 backCommand;
   private CameraScreen camera;

   public ImageScreen(CameraScreen holder) {
      super(Widget.canvas);
      this.camera = holder;
      this.backCommand = new Command3(this, Strings.get("shGUICmdBack"));
      this.title = Strings.get("shGUICamTitle");
      this.addCommand(CameraScreen.getAcceptCommand(holder));
      this.setDefaultCommand(this.backCommand);
      this.commandListener = CameraScreen.getSelf(holder);
   }

   protected final void layout(int availableWidth, int availableHeight) {
      this.width = availableWidth;
      this.height = availableHeight;
      this.sized = true;
   }

   public final void loadImage() {
      // Clearing first makes paint show the wait message while decoding and scaling run.
      CameraScreen.setSnapshot(this.camera, null);
      this.canvas.show(this);
      Image source = Image.createImage(CameraScreen.getImageData(this.camera), 0, CameraScreen.getImageData(this.camera).length);
      // An image that already fits is kept at its size, not enlarged.
      if (source.getWidth() <= this.width && source.getHeight() <= this.height) {
         CameraScreen.setSnapshot(this.camera, source);
      } else {
         CameraScreen holder = this.camera;
         int targetWidth = this.width;
         int targetHeight = this.height;
         int sourceWidth = source.getWidth();
         int sourceHeight = source.getHeight();
         // A -1 target side is derived from the other side to keep the aspect ratio; example: a
         // 200x150 source with target width 100 gives height 75.
         if (targetHeight == -1) {
            targetHeight = targetWidth * sourceHeight / sourceWidth;
         } else if (targetWidth == -1) {
            targetWidth = targetHeight * sourceWidth / sourceHeight;
         }

         // nearest-neighbour scaling: copy one source pixel per target pixel through a 1x1 clip
         Image scaled = Image.createImage(targetWidth, targetHeight);
         Graphics graphics = scaled.getGraphics();

         for(int row = 0; row < targetHeight; ++row) {
            for(int column = 0; column < targetWidth; ++column) {
               graphics.setClip(column, row, 1, 1);
               // Drawing the whole source shifted by column - sourceX puts source pixel sourceX
               // under the 1x1 clip; example: scaling 200 wide to 100 gives sourceX = 2 * column.
               graphics.drawImage(source, column - column * sourceWidth / targetWidth, row - row * sourceHeight / targetHeight, 20);
            }
         }

         // Image.createImage(Image) returns an immutable copy of the mutable scaling buffer.
         CameraScreen.setSnapshot(holder, Image.createImage(scaled));
         System.gc();
      }

      this.requestRepaint();
   }

   public final void paint(Graphics graphics, boolean fullRepaint) {
      graphics.setColor(1052688);
      graphics.fillRect(this.x, this.y, this.width, this.height);
      if (CameraScreen.getSnapshot(this.camera) == null) {
         graphics.setColor(16711680);
         // Anchor 17 is TOP|HCENTER; the snapshot below uses 3, centred both ways.
         graphics.drawString(Strings.get("shGUIMsgWait"), this.x + this.width / 2, this.y + this.height / 2, 17);
      } else {
         graphics.drawImage(CameraScreen.getSnapshot(this.camera), this.x + this.width / 2, this.y + this.height / 2, 3);
      }

   }
}
