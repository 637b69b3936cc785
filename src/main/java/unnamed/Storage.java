package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Keeps string tables in record stores: one record per entry, the key and the value as UTF.
 */
public final class Storage {
	/**
	 * Replaces the record store name with the entries of table (none when table is null).
	 */
	public static void save(String name, Hashtable table) {
		try {
			try {
				RecordStore.deleteRecordStore(name);
			} catch (RecordStoreNotFoundException missing) {
			}
			RecordStore store = RecordStore.openRecordStore(name, true);
			if (table != null) {
				for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
					Object key = keys.nextElement();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					DataOutputStream output = new DataOutputStream(bytes);
					output.writeUTF(key.toString());
					output.writeUTF(table.get(key).toString());
					store.addRecord(bytes.toByteArray(), 0, bytes.size());
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The entries of the record store name; an empty table when it is missing.
	 */
	public static Hashtable load(String name) {
		Hashtable table = new Hashtable();
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			for (int id = 1; id < store.getNextRecordID(); id++) {
				DataInputStream input = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
				String key = input.readUTF();
				table.put(key, input.readUTF());
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return table;
	}
}
