package unnamed;

/**
 * A run of MessageView text: where its first line starts (startX) and the tops of its first line
 * and of the line after its last (top, bottom), with its colour and whether it is a link. The
 * constructor stores nothing from the view.
 */
final class TextBuffer {
   StringBuffer text;
   int startX;
   int top;
   int bottom;
   int color;
   boolean link;

   TextBuffer(MessageView view) {
   }
}
