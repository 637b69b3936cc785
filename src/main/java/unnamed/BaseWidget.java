/*
 * Base container widget whose one-argument paint fills its bounds with the theme's widget
 * background image, centred, or with a solid rectangle in the title colour when no image is
 * loaded. onShow and paintChild do nothing here and are left for subclasses to override.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseWidget extends Widget {
   Image backgroundImage = null;

   BaseWidget() {
   }

   protected BaseWidget(BaseWidget parentWidget) {
      super(parentWidget);
   }

   protected void paint(Graphics graphics) {
      if (ThemeResources.widgetBackground != null) {
         // Anchor 3 is HCENTER|VCENTER, so the image's centre sits on the widget's centre.
         graphics.drawImage(ThemeResources.widgetBackground, this.x + this.width / 2, this.y + this.height / 2, 3);
      } else {
         graphics.setColor(ThemeResources.colorTitle);
         graphics.fillRect(this.x, this.y, this.width, this.height);
      }

   }

   protected void onShow() {
   }

   protected void paintChild(Graphics graphics, Widget child) {
   }
}
