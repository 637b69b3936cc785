package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;

public class ThemeResourcesTest {
	static Object display;

	@Test
	public void aThemeFileCutShortIsRefused() throws Exception {
		// a device without a window, for Image.createImage
		Object fonts = new J2SEFontManager();
		EmulatorContext context = (EmulatorContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {EmulatorContext.class},
				(p, m, a) -> m.getName().equals("getDeviceFontManager") ? fonts : m.getName().equals("getDeviceDisplay") ? display : null);
		display = new J2SEDeviceDisplay(context);
		DeviceFactory.setDevice(DeviceImpl.create(context, getClass().getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));

		byte[] theme = Files.readAllBytes(Paths.get("src/main/resources/shm/mobile/shGUI/themes/default.shtheme"));
		Method load = ThemeResources.class.getDeclaredMethod("loadTheme", java.io.InputStream.class);
		load.setAccessible(true);
		try {
			load.invoke(null, new ByteArrayInputStream(theme, 0, theme.length / 2));
			throw new AssertionError("half a theme loaded");
		} catch (InvocationTargetException e) {
			assertEquals(EOFException.class, e.getCause().getClass());
		}
		assertNotNull("the images before the cut are read", ThemeResources.panelBackground);
	}
}
