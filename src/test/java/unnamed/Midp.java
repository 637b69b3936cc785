package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/** MicroEmulator's default device without a MIDlet running, for widgets built outside the app. */
final class Midp {
	private static BaseWidget root;

	/** A bare parent widget, once the device (fonts, images) is set up. */
	static synchronized BaseWidget root() throws Exception {
		if (root == null) {
			Field emulator = Headless.class.getDeclaredField("emulator");
			emulator.setAccessible(true);
			((Common) emulator.get(new Headless())).initParams(new ArrayList<String>(Arrays.asList("--rms", "memory")),
					new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
			root = new BaseWidget() {
				protected void layout(int width, int height) {
				}

				protected void paint(Graphics g, boolean full) {
				}
			};
		}
		return root;
	}

	/** The app's Screen on a bare MIDlet: Widget.canvas, which ChatScreen needs when it loads. */
	static synchronized void screen() throws Exception {
		root();
		if (Widget.canvas == null)
			new Screen(new MIDlet() {
				protected void startApp() {
				}

				protected void pauseApp() {
				}

				protected void destroyApp(boolean unconditional) {
				}
			});
	}
}
