package unnamed;

/**
 * Label item with an empty or given text. All its behaviour comes from LabeledItem.
 */
public final class TitledItem extends LabeledItem {
   public TitledItem() {
      super("");
   }

   public TitledItem(String text) {
      super(text);
   }
}
