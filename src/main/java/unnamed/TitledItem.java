package unnamed;

/**
 * Label item with an empty or given text. All its behaviour comes from LabelBase.
 */
public final class TitledItem extends LabelBase {
   public TitledItem() {
   }

   public TitledItem(String text) {
      super(text);
   }
}
