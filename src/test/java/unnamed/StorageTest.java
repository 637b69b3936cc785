package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

import shm.mobile.shMessengerPlatinum.Buddy;
import shm.mobile.shMessengerPlatinum.Main;

public class StorageTest {
	@Test
	public void theLabelsSettingsAndAccountsStoresComeBackThroughMainsLoad() throws Exception {
		MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {MicroEmulator.class}, (p, m, a) -> m.getName().equals("getRecordStoreManager") ? stores : null));
		Strings.load(getClass().getResourceAsStream("/res/l10n/labels_EN.pak"));
		Hashtable labels = Strings.labels, settings = new Hashtable(), accounts = new Hashtable();
		settings.put("sound", "false");
		settings.put("theme", "file:///root1/green.shtheme");
		// as Main.destroyApp writes them: network, checked, invisible, name and password, NUL-separated
		accounts.put("0", "1\0" + "1\0" + "0\0alice@msn.example\0alice-msn");
		accounts.put("1", "0\0" + "0\0" + "1\0alice_y\0");
		accounts.put("2", "2\0" + "1\0" + "0\0alice@gtalk.example\0removed");
		Storage.save("accounts", accounts);
		accounts.remove("2");
		Storage.save("accounts", accounts);
		Storage.save("settings", settings);
		Storage.save("lang", labels);
		Strings.labels = null;

		Method load = Main.class.getDeclaredMethod("loadSettings");
		load.setAccessible(true);
		load.invoke(new Main());
		assertEquals(labels, Strings.labels);
		assertEquals("false file:///root1/green.shtheme true", Main.settings.get("sound") + " " + Main.settings.get("theme") + " " + Main.settings.get("vibration"));
		String loaded = "";
		for (Object o : Main.accounts) {
			Buddy b = (Buddy) o;
			loaded += b.id + " " + b.online + " " + b.hidden + " " + b.name + " " + b.statusText + ", ";
		}
		assertEquals("16 true false alice@msn.example alice-msn, 1 false true alice_y , ", loaded);
	}
}
