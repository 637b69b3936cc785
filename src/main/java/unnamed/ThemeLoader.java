/*
 * Background thread that loads a named theme file and records its name as current; on failure it
 * calls reloadTheme and posts the theme error message. Either way it then hides the message,
 * re-enables repainting and repaints the screen if one exists.
 */
package unnamed;

final class ThemeLoader extends Thread {
   private final String themeName;

   ThemeLoader(String themeName) {
      this.themeName = themeName;
   }

   public final void run() {
      try {
         ThemeResources.loadThemeFile(this.themeName);
         ThemeResources.setCurrentThemeName(this.themeName);
      } catch (Exception e) {
         e.printStackTrace();
         ThemeResources.reloadTheme();
         Screen.postMessage(Strings.get("shGUIMsgThemeErr"), 3000);
      }

      Screen.hideMessage();
      System.gc();
      // Repainting is turned back on only after loading ends, whether it succeeded or failed.
      Screen.repaintEnabled = true;
      if (Screen.getInstance() != null) {
         Screen.getInstance().requestRepaint();
      }

   }
}
