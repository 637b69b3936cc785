import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import javax.imageio.ImageIO;

/**
 * Writes the MIDlet's binary resources (language packs, default theme, image packs, sounds) from
 * the text label files and the placeholder art drawn below. Run from the project root:
 * java tools/MakeResources.java
 * The output is the same bytes on every run: no timestamps, a fixed drawing order, and the JDK's
 * PNG writer, which writes no time chunk.
 */
public class MakeResources {
	static final String RES = "src/main/resources/";

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		// The packs' "version" must equal the JAD's MIDlet-Version, which the pom takes from here.
		Matcher m = Pattern.compile("<midlet.version>([^<]+)</midlet.version>")
				.matcher(new String(Files.readAllBytes(Paths.get("pom.xml")), StandardCharsets.UTF_8));
		if (!m.find()) throw new IllegalStateException("no <midlet.version> in pom.xml");
		String version = m.group(1).trim();
		String dl = "stubs/langPacks/v" + version + "/";
		Map<String, String> en = labels("src/main/l10n/labels_EN.txt", version);
		Map<String, String> ro = labels("stubs/langPacks/labels_RO.txt", version);
		if (!en.keySet().equals(ro.keySet())) throw new IllegalStateException("RO keys differ from EN keys");
		write(RES + "res/l10n/labels_EN.pak", pack(en));
		write(dl + "labels_EN.pak", pack(en));
		write(dl + "labels_RO.pak", pack(ro));
		write(RES + "shm/mobile/shGUI/themes/default.shtheme", theme());
		write(RES + "res/img/statusIcons.pak", statusIcons());
		BufferedImage smiley = smiley();
		ByteArrayOutputStream smileys = new ByteArrayOutputStream();
		for (int i = 1; i <= 91; i++) ir(smileys, smiley);
		write(RES + "res/img/smileys.pak", smileys.toByteArray());
		// 54 cells, 20 px apart, 8 to a column (cell s at column s / 8, row s % 8): 7 x 8 cells.
		BufferedImage grid = new BufferedImage(140, 160, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = grid.createGraphics();
		for (int s = 0; s < 54; s++) g.drawImage(smiley, s / 8 * 20 + 2, s % 8 * 20 + 2, null);
		g.dispose();
		write(RES + "res/img/smileySelector.png", png(grid));
		for (String s : new String[] { "res/snd/online", "res/snd/offline", "res/snd/message", "res/snd/buzz",
				"shm/mobile/shGUI/res/snd/sndInfo", "shm/mobile/shGUI/res/snd/sndError",
				"shm/mobile/shGUI/res/snd/sndQuestion" })
			write(RES + s + ".wav", silentWav());
	}

	/** key=text lines (UTF-8; blank lines and lines starting with # skipped), then "version". */
	static Map<String, String> labels(String file, String version) throws IOException {
		Map<String, String> map = new LinkedHashMap<>();
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) continue;
			int eq = line.indexOf('=');
			if (eq < 1 || map.put(line.substring(0, eq), line.substring(eq + 1)) != null)
				throw new IllegalStateException(file + ": bad or repeated line: " + line);
		}
		map.put("version", version);
		return map;
	}

	/** Strings.load format: writeUTF(key), writeUTF(text) pairs until the end of the stream. */
	static byte[] pack(Map<String, String> labels) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (Map.Entry<String, String> e : labels.entrySet()) {
			out.writeUTF(e.getKey());
			out.writeUTF(e.getValue());
		}
		return bytes.toByteArray();
	}

	// Colours: a dark blue screen behind the titles, near-white lists with dark text, light blue
	// soft keys and a stronger blue focus frame.
	static final int DARK = 0x284A78, LINE = 0x30507A, SOFT = 0x7890B0, FOCUS = 0x3070C0, WHITE = 0xFFFFFF;

	/** ThemeResources.loadTheme order: 31 images, then 10 RGB colours. */
	static byte[] theme() throws IOException {
		BufferedImage frameLight = frame(96, 24, 0xF0F4FA, LINE), field = frame(96, 24, WHITE, SOFT);
		BufferedImage softKey = frame(96, 24, 0xC8D8EC, LINE);
		BufferedImage[] images = {
			frame(96, 24, WHITE, 0xA0B4CC),                  // panelBackground: chat bubble
			fill(6, 8, 0xA0B4CC),                            // panelTab: bubble tab
			null,                                            // widgetBackground: widgets fill colorTitle
			frame(96, 24, 0xFFF8D0, 0x806000),               // messageFrame: message box, wait dialog
			frameLight,                                      // popupFrame: menus and dialogs
			null,                                            // screenBackground: screen fills colorBackground
			softKey, softKey,                                // leftSoftKey, rightSoftKey
			checkBox(true), checkBox(false),                 // checkBoxOn, checkBoxOff
			field,                                           // dropDownListFrame: open drop-down list
			field,                                           // dropDownFrame: drop-down box
			arrow(12, 0, LINE), arrow(12, 1, LINE),          // groupClosed, groupOpen
			fill(16, 12, 0x808890),                          // iconRoot: file root
			dot(24, 0xD03030),                               // iconError
			frame(12, 16, WHITE, 0x606060),                  // iconFile
			fill(16, 12, 0xE0B040),                          // iconFolder
			arrow(16, 2, 0x606060),                          // iconParentFolder
			dot(24, FOCUS),                                  // iconInfo
			dot(24, 0xE0A020),                               // iconQuestion
			frame(96, 24, WHITE, LINE),                      // progressFrame: progress bar
			fill(96, 24, 0x3CA050),                          // progressFill: rows 0-7 and 16-23
			frame(96, 24, 0xBFD8F5, FOCUS),                  // focusFrame
			spinner(),                                       // spriteSheet: 16x16 frames
			frame(96, 24, 0xE8EEF6, SOFT),                   // textBubbleFrame: chat status line
			frame(96, 24, WHITE, LINE),                      // tabSelected
			frame(96, 24, 0xB8C8DC, LINE),                   // tabNormal: other tabs
			field,                                           // textFieldFrame
			frame(96, 24, 0x403070C0, FOCUS),                // highlightFrame: see-through focus / overlay
			scrollBar(),                                     // scrollBarImage: 8x76
		};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (BufferedImage image : images) ir(out, image);
		int[] colours = {
			DARK,      // colorBackground
			0x102040,  // colorSoftKeyText
			0x1A3A6A,  // colorHeading: group headers, bubble titles
			0x402000,  // colorMessageText: message box text
			0xDCE4EE,  // colorTabBar: tab strip
			0x304060,  // colorTabText: other tab titles
			0x102040,  // colorSelectedTabText
			LINE,      // colorTabLine: tab strip line
			0xE07020,  // colorAccent: scroll thumb, smiley focus
			0xF4F6FA,  // colorTitle: screen titles, widget background
		};
		for (int c : colours) { out.write(c >> 16); out.write(c >> 8); out.write(c); }
		if (images.length != 31) throw new IllegalStateException("theme needs 31 images");
		return out.toByteArray();
	}

	/** Network-major [Yahoo!, MSN, GTalk] x status 0..3: the shape names the network, the colour the status. */
	static byte[] statusIcons() throws IOException {
		int[] status = { 0x30B030, 0x909090, 0xD03030, 0xE0C020 }; // online, offline, busy, away
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int net = 0; net < 3; net++)
			for (int colour : status) {
				BufferedImage im = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = im.createGraphics();
				int[] dx = { 6, 11, 6, 0 }, dy = { 0, 6, 11, 6 };
				for (int pass = 0; pass < 2; pass++) {
					g.setColor(new Color(pass == 0 ? colour : 0x404040));
					if (net == 0) { if (pass == 0) g.fillOval(0, 0, 11, 11); else g.drawOval(0, 0, 11, 11); }
					else if (net == 1) { if (pass == 0) g.fillRect(1, 1, 10, 10); else g.drawRect(1, 1, 9, 9); }
					else if (pass == 0) g.fillPolygon(dx, dy, 4); else g.drawPolygon(dx, dy, 4);
				}
				g.dispose();
				ir(out, im);
			}
		return out.toByteArray();
	}

	static BufferedImage fill(int w, int h, int argb) {
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) im.setRGB(x, y, argb >>> 24 == 0 ? argb | 0xFF000000 : argb);
		return im;
	}

	/** A fill with a 1-px border; 96x24 suits Screen.drawTiledFrame, which cuts it into 8-px pieces. */
	static BufferedImage frame(int w, int h, int fill, int border) {
		BufferedImage im = fill(w, h, fill);
		for (int x = 0; x < w; x++) { im.setRGB(x, 0, border | 0xFF000000); im.setRGB(x, h - 1, border | 0xFF000000); }
		for (int y = 0; y < h; y++) { im.setRGB(0, y, border | 0xFF000000); im.setRGB(w - 1, y, border | 0xFF000000); }
		return im;
	}

	static BufferedImage checkBox(boolean checked) {
		BufferedImage im = frame(12, 12, WHITE, LINE);
		Graphics2D g = im.createGraphics();
		g.setColor(new Color(LINE));
		if (checked) g.fillRect(3, 3, 6, 6);
		g.dispose();
		return im;
	}

	/** A filled triangle pointing right (0), down (1) or up (2). */
	static BufferedImage arrow(int size, int dir, int colour) {
		BufferedImage im = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = im.createGraphics();
		g.setColor(new Color(colour));
		int a = size / 4, b = size - a, c = size / 2;
		if (dir == 0) g.fillPolygon(new int[] { a, b, a }, new int[] { a, c, b }, 3);
		else if (dir == 1) g.fillPolygon(new int[] { a, b, c }, new int[] { a, a, b }, 3);
		else g.fillPolygon(new int[] { a, b, c }, new int[] { b, b, a }, 3);
		g.dispose();
		return im;
	}

	static BufferedImage dot(int size, int colour) {
		BufferedImage im = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = im.createGraphics();
		g.setColor(new Color(colour));
		g.fillOval(0, 0, size - 1, size - 1);
		g.setColor(Color.WHITE);
		g.fillRect(size / 2 - 2, size / 4, 4, size / 2);
		g.dispose();
		return im;
	}

	/** Four 16x16 frames, a square going round the frame's corners (new Sprite(img, 16, 16)). */
	static BufferedImage spinner() {
		BufferedImage im = new BufferedImage(64, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = im.createGraphics();
		g.setColor(new Color(FOCUS));
		for (int f = 0; f < 4; f++) g.fillRect(f * 16 + (f == 1 || f == 2 ? 9 : 1), f >= 2 ? 9 : 1, 6, 6);
		g.dispose();
		return im;
	}

	/** 8 wide: up arrow at rows 0-7, track at 8-67, down arrow at 68-75 (ScrollBar.paint). */
	static BufferedImage scrollBar() {
		BufferedImage im = fill(8, 76, 0xD0D8E4);
		Graphics2D g = im.createGraphics();
		g.setColor(new Color(SOFT));
		g.fillRect(0, 0, 8, 8);
		g.fillRect(0, 68, 8, 8);
		g.setColor(Color.WHITE);
		g.fillPolygon(new int[] { 1, 7, 4 }, new int[] { 6, 6, 2 }, 3);
		g.fillPolygon(new int[] { 1, 7, 4 }, new int[] { 70, 70, 74 }, 3);
		g.dispose();
		return im;
	}

	static BufferedImage smiley() {
		BufferedImage im = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = im.createGraphics();
		g.setColor(new Color(0xFFD030));
		g.fillOval(0, 0, 15, 15);
		g.setColor(new Color(0x604000));
		g.drawOval(0, 0, 15, 15);
		g.fillRect(5, 5, 2, 2);
		g.fillRect(9, 5, 2, 2);
		g.drawArc(4, 5, 8, 6, 200, 140);
		g.dispose();
		return im;
	}

	/** IR format: a big-endian u16 length, then that many bytes of PNG; length 0 is a null image. */
	static void ir(ByteArrayOutputStream out, BufferedImage image) throws IOException {
		byte[] data = image == null ? new byte[0] : png(image);
		if (data.length > 0xFFFF) throw new IllegalStateException("image too large for IR");
		out.write(data.length >> 8);
		out.write(data.length);
		out.write(data);
	}

	static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!ImageIO.write(image, "png", out)) throw new IOException("no PNG writer");
		return out.toByteArray();
	}

	/** 0.1 s of silence: PCM, 8 kHz, 8-bit, mono (unsigned samples, so silence is 0x80). */
	static byte[] silentWav() {
		int n = 800;
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16);
		b.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000); // PCM, mono, rate, bytes/s
		b.putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n); // 1 byte/frame, 8 bits
		while (b.hasRemaining()) b.put((byte) 0x80);
		return b.array();
	}

	static void write(String file, byte[] data) throws IOException {
		Path path = Paths.get(file);
		Files.createDirectories(path.getParent());
		Files.write(path, data);
		System.out.println(file + " " + data.length + " bytes");
	}
}
