package emulator;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * The app as a person uses it: MicroEmulator's Headless phone running the built JAD with its own
 * MIDlet class loader, keys pressed through the emulator's input method, and the screen read back
 * as the text it draws.
 */
public final class Phone {
	public static final File JAD = new File(System.getProperty("app.jad", "target/messenger-midlet-1.0.0.jad"));
	private final MIDlet midlet;

	private Phone(MIDlet midlet) {
		this.midlet = midlet;
	}

	/** The phone's home (MicroEmulator reads it once per JVM): record stores and the files root. */
	public static final File HOME = new File("target/phone").getAbsoluteFile();
	/** The phone's files root, as the file API lists it. */
	public static final File FILES = new File(HOME, ".microemulator/filesystem/root1");
	private static MIDlet running;

	/** Starts the app on a new phone: no record stores, an empty files root. */
	public static Phone start() throws Exception {
		stop();
		delete(HOME);
		FILES.mkdirs();
		return restart();
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	/** Ends the running app as the phone would, if it still runs. */
	public static void stop() throws Exception {
		try {
			if (running != null && MIDletBridge.getCurrentMIDlet() == running)
				MIDletBridge.getMIDletAccess(running).destroyApp(true);
		} catch (RuntimeException e) {
			// a previous test's app whose connection the relay dropped meanwhile: it is gone all the same
		}
		running = null;
	}

	/** Starts the app again on the same phone, its record stores and files kept. */
	public static Phone restart() throws Exception {
		stop();
		System.setProperty("user.home", HOME.getPath());
		MIDlet before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] {"--rms", "file", "--impl", "org.microemu.cldc.file.FileSystem", JAD.getAbsolutePath()});
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			MIDlet now = MIDletBridge.getCurrentMIDlet();
			if (now != null && now != before && now.getClass().getName().endsWith(".Main")) {
				Phone phone = new Phone(now);
				if (phone.get("unnamed.MainController", "tabs") != null && !phone.screenText().isEmpty()) {
					running = now;
					return phone;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the app did not start");
	}

	/** Presses and releases the phone's button of that name (SOFT1, SELECT, UP, 2, POUND, ...). */
	public Phone press(String... names) throws Exception {
		J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		// a person waits while a wait box (signing in, saving...) is up: it takes no keys
		Object screen = call("unnamed.Screen", "getInstance");
		for (int i = 0; i < 50 && String.valueOf(get(screen, "overlayScreen")).startsWith("unnamed.WaitDialog"); i++)
			Thread.sleep(100);
		for (String name : names) {
			J2SEButton button = null;
			for (Object b : DeviceFactory.getDevice().getButtons())
				if (((J2SEButton) b).getName().equals(name))
					button = (J2SEButton) b;
			if (button == null)
				throw new IllegalArgumentException(name);
			input.buttonPressed(button, '\0');
			input.buttonReleased(button, '\0');
			Thread.sleep(150);
		}
		return this;
	}

	/** Taps the keypad keys for each digit, '*' and '#' of keys, waiting out the multi-tap pause after each. */
	public Phone keypad(String keys) throws Exception {
		for (char c : keys.toCharArray()) {
			press(c == '*' ? "ASTERISK" : c == '#' ? "POUND" : String.valueOf(c));
		}
		Thread.sleep(900);
		return this;
	}

	/**
	 * Types text into the focused field as on the phone's own editor: FIRE opens it, the text is
	 * typed there, and its OK soft key puts the text back.
	 */
	public Phone enter(String text) throws Exception {
		press("SELECT");
		DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		for (int i = 0; i < 50 && !(display.getCurrent() instanceof TextBox); i++)
			Thread.sleep(100);
		TextBox box = (TextBox) display.getCurrent();
		box.setString(text);
		// the headless phone draws no soft keys for the editor: its OK command is run as the key would
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Object ok = ((java.util.Vector<?>) commands.invoke(box)).elementAt(0);
		display.commandAction((Command) (ok instanceof Command ? ok : ((CommandUI) ok).getCommand()), box);
		for (int i = 0; i < 50 && display.getCurrent() instanceof TextBox; i++)
			Thread.sleep(100);
		// until the editor's hide event frees the keys, its input method takes them as text
		for (int i = 0; i < 50 && get(DeviceFactory.getDevice().getInputMethod(), "inputMethodListener") != null; i++)
			Thread.sleep(100);
		return this;
	}

	/** The strings drawn when the current screen is painted, in paint order. */
	public List<String> screenText() {
		return paint(null);
	}

	/** Saves the current screen as a PNG. */
	public void screenshot(File png) throws Exception {
		paint(png);
	}

	private synchronized List<String> paint(File png) {
		int w = DeviceFactory.getDevice().getDeviceDisplay().getFullWidth();
		int h = DeviceFactory.getDevice().getDeviceDisplay().getFullHeight();
		J2SEMutableImage image = new J2SEMutableImage(w, h);
		final List<String> texts = new ArrayList<String>();
		Graphics2D awt = (Graphics2D) ((BufferedImage) image.getImage()).getGraphics();
		awt.setClip(0, 0, w, h);
		J2SEDisplayGraphics g = new J2SEDisplayGraphics(awt, image) {
			public void drawString(String s, int x, int y, int anchor) {
				texts.add(s);
				super.drawString(s, x, y, anchor);
			}

			public void drawSubstring(String s, int offset, int length, int x, int y, int anchor) {
				texts.add(s.substring(offset, offset + length));
				super.drawSubstring(s, offset, length, x, y, anchor);
			}

			public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
				texts.add(new String(data, offset, length));
				super.drawChars(data, offset, length, x, y, anchor);
			}
		};
		g.setFont(Font.getDefaultFont());
		try {
			MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().paint(g);
			if (png != null)
				ImageIO.write((BufferedImage) image.getImage(), "png", png);
		} catch (Exception e) {
			texts.add("paint failed: " + e);
		}
		return texts;
	}

	/** The whole screen's text as one string, lines joined with '|'. */
	public String screen() {
		return String.join("|", screenText());
	}

	/** Waits until the screen shows text containing each of parts. */
	public Phone waitFor(String... parts) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		String shown = "";
		while (System.currentTimeMillis() < end) {
			shown = screen();
			boolean all = true;
			for (String p : parts)
				all &= shown.contains(p);
			if (all)
				return this;
			Thread.sleep(100);
		}
		throw new AssertionError("screen never showed " + String.join(", ", parts) + "; it shows: " + shown);
	}

	/** A class of the running app, as its MIDlet class loader has it. */
	public Class<?> appClass(String name) throws Exception {
		return Class.forName(name, true, midlet.getClass().getClassLoader());
	}

	/** A static field of an app class, or a field of target when target is an object. */
	public Object get(Object target, String field) throws Exception {
		Class<?> c = target instanceof String ? appClass((String) target) : target.getClass();
		Object instance = target instanceof String ? null : target;
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(field);
				f.setAccessible(true);
				return f.get(instance);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(field);
	}

	/** Calls a method (static when target is a class name) by name and argument count. */
	public Object call(Object target, String method, Object... args) throws Exception {
		Class<?> c = target instanceof String ? appClass((String) target) : target.getClass();
		Object instance = target instanceof String ? null : target;
		for (; c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					return m.invoke(instance, args);
				}
		throw new NoSuchMethodException(method);
	}

	/** True once the app has called notifyDestroyed. */
	public boolean destroyed() throws Exception {
		return MIDletBridge.getCurrentMIDlet() != midlet;
	}

	/** Presses key once a QuestionDialog waits for its answer: a key before that wait is lost. */
	public Phone answer(String key) throws Exception {
		for (int i = 0; i < 150 && !Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().getState() == Thread.State.WAITING
				&& java.util.Arrays.toString(e.getValue()).contains("QuestionDialog.ask")); i++)
			Thread.sleep(100);
		return press(key);
	}

	/** On the services screen: alice's service login, her Yahoo! account alice_y added and checked, Sign in. */
	public Phone signInAlice() throws Exception {
		enter("alice").press("DOWN").enter("wonderland");
		press("SOFT1", "DOWN", "DOWN", "RIGHT", "SELECT").waitFor("Yahoo!");
		press("DOWN", "SELECT").waitFor("Yahoo! ID");
		enter("alice_y").press("DOWN").enter("alice-yahoo").press("SOFT1", "SELECT").waitFor("Yahoo! (alice_y)");
		return press("SOFT1", "SELECT");
	}
}
