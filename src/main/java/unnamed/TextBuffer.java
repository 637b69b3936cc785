package unnamed;

/**
 * Text with start and end positions, offset, length and a wrap flag. The constructor stores
 * nothing from the view.
 */
final class TextBuffer {
   StringBuffer text;
   int startPos;
   int endPos;
   int offset;
   int length;
   boolean wrapped;

   TextBuffer(MessageView view) {
   }
}
