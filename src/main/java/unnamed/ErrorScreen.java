/*
 * Info screen preset with the error icon and the error sound resource.
 */
package unnamed;

public final class ErrorScreen extends InfoScreen {
	public ErrorScreen() {
		this.image = ThemeResources.iconError;
		this.soundPath = "/shm/mobile/shGUI/res/snd/sndError.wav";
	}
}
