package unnamed;

/**
 * List item with a label and no second text, plus size, order and check state.
 */
public class LabeledItem extends ListItem {
   int width;
   int height;
   public int order;
   boolean checked = false;

   public LabeledItem(String label) {
      super(label, null);
   }
}
