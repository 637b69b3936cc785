package emulator;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ThemeIT {
	/** The colour the phone paints at the screen's top left corner: the theme's background. */
	static int corner(Phone phone, int expected) throws Exception {
		File png = File.createTempFile("theme", ".png");
		int rgb = 0;
		for (int i = 0; i < 150 && rgb != expected; i++, Thread.sleep(100)) {
			phone.screenshot(png);
			rgb = ImageIO.read(png).getRGB(1, 1) & 0xFFFFFF;
		}
		png.delete();
		return rgb;
	}

	/** Settings, Theme...: the file chooser's root, then its only file. */
	static Phone pickFile(Phone phone) throws Exception {
		phone.press("SOFT1", "DOWN", "DOWN", "DOWN", "SELECT").waitFor("Settings", "Theme...");
		phone.press("DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "SELECT").waitFor("Choose a file", "root1/");
		return phone.press("SELECT").waitFor("..").press("DOWN", "SELECT");
	}

	@Test
	public void aThemeFileRepaintsTheAppAndIsKeptAndAnotherFileBringsTheDefaultBack() throws Exception {
		Phone phone = Phone.start();
		// the default theme with other colours (ThemeResources.loadTheme: 31 images, then ten RGB colours)
		byte[] theme = Files.readAllBytes(Paths.get("src/main/resources/shm/mobile/shGUI/themes/default.shtheme"));
		for (int i = theme.length - 30; i < theme.length; i++)
			theme[i] = (byte) ((theme.length - i) % 3 == 2 ? 0xC0 : 0x20);
		// first as a pipe, which keeps the app reading it until the test writes
		File file = new File(Phone.FILES, "green.shtheme");
		new ProcessBuilder("mkfifo", file.getPath()).start().waitFor();
		pickFile(phone).waitFor("Changing theme...");
		Files.write(file.toPath(), theme);
		assertEquals(0x20C020, corner(phone, 0x20C020));
		file.delete();
		Files.write(file.toPath(), theme);

		phone = Phone.restart();
		assertEquals(0x20C020, corner(phone, 0x20C020));
		file.delete();
		Files.write(new File(Phone.FILES, "notes.txt").toPath(), "not a theme".getBytes());
		pickFile(phone).waitFor("The theme could not be");
		assertEquals(0x284A78, corner(phone, 0x284A78));
		assertEquals(null, phone.call("unnamed.ThemeResources", "getCurrentThemeName"));
	}
}
