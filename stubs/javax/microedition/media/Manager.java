/*
 * Stand-in for the emulator's javax.microedition.media.Manager, put before MicroEmulator's jars on
 * the classpath (run.sh; target/classes in the tests). MicroEmulator 2.0.4's Manager answers every
 * locator with null and has no JSR-135 video, so a phone camera cannot be had: here "capture://..."
 * gives the plain camera of CapturePlayer. WAV sounds are played by the emulator's own player, as its
 * Manager does.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {
	private static final PCTone pcTone = new PCTone();

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator == null || !locator.startsWith("capture://"))
			return null;
		Player player = new CapturePlayer();
		MIDletBridge.addMediaPlayer(player);
		return player;
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (type.equals("audio/x-wav")) { // the app's sounds
			SampledAudioPlayer player = new SampledAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		return null;
	}

	// called by the emulator's PCTonePlayer
	public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
		pcTone.play(note, duration, volume);
	}
}
