package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The UI's labels: a language pack of UTF key and text pairs, read until the end of the stream.
 */
public final class Strings {
	public static Hashtable labels;

	public static void load(InputStream stream) throws IOException {
		DataInputStream input = new DataInputStream(stream);
		Hashtable table = new Hashtable();
		try {
			while (true) {
				String key = input.readUTF();
				table.put(key, input.readUTF());
			}
		} catch (EOFException end) {
		}
		labels = table;
	}

	/**
	 * The label for key, or the key itself when no pack holds it.
	 */
	public static String get(String key) {
		Object text = labels == null ? null : labels.get(key);
		return text == null ? key : (String) text;
	}

	/**
	 * The label for key with each {i} replaced by args[i].
	 */
	public static String format(String key, String[] args) {
		StringBuffer text = new StringBuffer(get(key));
		for (int i = 0; i < args.length; i++) {
			String mark = "{" + i + "}";
			int at;
			while ((at = text.toString().indexOf(mark)) != -1) {
				text.delete(at, at + mark.length());
				text.insert(at, args[i]);
			}
		}
		return text.toString();
	}
}
