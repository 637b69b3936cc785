/*
 * Runs a background loop over the shared InputState. Every 600 ms it commits a pending key press
 * once 700 ms have passed since the last key, and it toggles the active field's cursor. After nine
 * toggles, or while no field is active, it sleeps in wait() until reset() restores the count and
 * notifies it.
 */
package unnamed;

final class BlinkTimer extends Thread {
    
    private boolean blinkOn;
    private int blinksLeft = 9;
    
    /**
     * Restarts blinking after input activity: the cursor starts hidden and nine toggles are
     * allowed again. notify needs the monitor, which is why it sits in the synchronized block.
     */
    public final void reset() {
        blinksLeft = 9;
        if(InputState.activeField != null)
            InputState.activeField.setCursorShown(false);
        blinkOn = false;
        synchronized(this) {
            notify();
        }
    }
    
    public final void run() {
        while(true) {
            if(InputState.activeField == null || blinksLeft == 0)
                synchronized(this) {
                    try {
                        while(InputState.activeField == null || blinksLeft == 0)
                            wait();
                    } catch(Exception e) {}
                }
            else
                try {
                    sleep(600);
                } catch(InterruptedException e) {
                    e.printStackTrace();
                }
            if(InputState.activeField != null) {
                // commit the pending key once no further key came within 700 ms
                if(System.currentTimeMillis() - InputState.lastKeyTime > 700 && InputState.keyPending) {
                    InputState.activeField.commitChar();
                    if(InputState.shiftMode == 1) {
                        InputState.shiftMode = 0;
                        InputState.shiftActive = false;
                    }
                    InputState.keyPending = false;
                }
                // Blinking pauses while a key is waiting to be committed.
                if(blinksLeft > 0 && !InputState.keyPending) {
                    blinkOn = !blinkOn;
                    InputState.activeField.setCursorShown(blinkOn);
                    blinksLeft--;
                }
            }
        }
    }
    
}
