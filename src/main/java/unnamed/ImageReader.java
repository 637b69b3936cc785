/*
 * Reads images stored as length-prefixed records: a big-endian 16-bit length, then that many
 * bytes, which Image.createImage decodes. readImage reads the next record from the wrapped stream,
 * and readImageIndexed first skips index-1 records. IO errors leave unchecked through
 * rethrowUnchecked.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageReader {
   private DataInputStream input;

   public ImageReader(InputStream stream) {
      this.input = new DataInputStream(stream);
   }

   public final Image readImage() {
      return readImageData(this.input);
   }

   // reads a 16-bit length followed by that many bytes of image data; a zero length yields null
   private static Image readImageData(DataInputStream stream) {
      try {
         // At end of stream read returns -1, so the sum is -257 and the array allocation throws.
         int length = (stream.read() << 8) + stream.read();
         byte[] data = new byte[length];
         stream.readFully(data);
         Image image = null;
         if (length != 0) {
            image = Image.createImage(data, 0, length);
         }

         return image;
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   public static Image readImageIndexed(InputStream stream, int index) throws IOException {
      DataInputStream input = new DataInputStream(stream);

      // Example: index 1 skips nothing and returns the first record, and index 3 skips two; index
      // 0 or less also reads the first.
      for(int skipped = 0; skipped < index - 1; ++skipped) {
         input.readFully(new byte[(input.read() << 8) + input.read()]);
      }

      return readImageData(input);
   }

   /**
    * The cast to T is unchecked, so a checked exception is thrown without being declared. The
    * RuntimeException return type only lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
