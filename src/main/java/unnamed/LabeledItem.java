package unnamed;

/**
 * List item with a label and no second text; as a GroupList header it keeps its position, item
 * count, enabled count and expanded state.
 */
public class LabeledItem extends ListItem {
   int position;
   int enabledCount;
   public int itemCount;
   boolean expanded = false;

   public LabeledItem(String label) {
      super(label, null);
   }
}
