package emulator;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class StartIT {
	@Test
	public void startShowsTheServicesScreen() throws Exception {
		File home = Files.createTempDirectory("phone").toFile();
		Phone phone = Phone.start(home);
		System.out.println(phone.screenText());
		phone.screenshot(new File("target/start.png"));
		phone.press("SOFT1");
		System.out.println(phone.screenText());
		phone.screenshot(new File("target/menu.png"));
	}
}
