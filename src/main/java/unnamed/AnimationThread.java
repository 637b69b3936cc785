/*
 * Drives the WaitDialog's spinner: every 150 ms while the dialog is active it advances the theme's
 * animated sprite one frame and asks the dialog to repaint.
 */
package unnamed;

final class AnimationThread extends Thread {
   private WaitDialog owner;

   AnimationThread(WaitDialog owner) {
      this.owner = owner;
   }

   public final void run() {
      while(WaitDialog.isActive(this.owner)) {
         try {
            Thread.sleep(150L);
         } catch (Exception e) {
         }

         ThemeResources.animatedSprite.nextFrame();
         this.owner.requestRepaint();
      }

      // Dropping the reference lets the dialog's next showMessage start a fresh thread.
      WaitDialog.clearAnimator(this.owner, null);
   }
}
