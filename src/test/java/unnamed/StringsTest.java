/*
 * Writes a string pack in memory, as a key followed by its text, both with writeUTF, and loads it
 * into Strings. It then checks that format fills each {n} mark, including repeated ones, and that
 * a key missing from the pack is returned as it stands.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class StringsTest {
	@Test
	public void formatFillsEveryMarkOfEachArgumentAndAMissingKeyStandsForItself() throws Exception {
		ByteArrayOutputStream pack = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(pack);
		out.writeUTF("listRemoveConfirmMsg");
		out.writeUTF("{1}: remove {0}? {0} goes from {1}.");
		Strings.load(new ByteArrayInputStream(pack.toByteArray()));
		assertEquals("Friends: remove bob_y? bob_y goes from Friends.",
				Strings.format("listRemoveConfirmMsg", new String[] {"bob_y", "Friends"}));
		assertEquals("msgSigningIn", Strings.format("msgSigningIn", new String[] {"MSN"}));
	}
}
