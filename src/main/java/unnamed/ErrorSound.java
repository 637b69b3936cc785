package unnamed;

/**
 * Info screen showing the info icon and playing the bundled error sound.
 */
public final class ErrorSound extends InfoScreen {
	public ErrorSound() {
		this.image = ThemeResources.iconError;
		this.soundPath = "/shm/mobile/shGUI/res/snd/sndError.wav";
	}
}
