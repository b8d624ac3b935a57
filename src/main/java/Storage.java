import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * Key/value settings kept in the first record of one RecordStore. Values put are held in memory
 * until commit writes them all, so that they survive a restart of the MIDlet.
 */
final class Storage {

	private static final String storeName = "storage";
	/** the values by key, read from the store on first use */
	private static Hashtable values;
	/** true once a commit has written the store */
	private static boolean initialized;

	static boolean isInitialized() {
		// Reads true once the store exists, whether from a load or a commit.
		load();
		return initialized;
	}

	static void putString(String key, String value) {
		load();
		values.put(key, value);
	}

	static void putInt(String key, int value) {
		putString(key, Integer.toString(value));
	}

	static String getString(String key) {
		load();
		return (String) values.get(key);
	}

	/** A key that was never put reads as 0. */
	static int getInt(String key) {
		String value = getString(key);
		// Throws NumberFormatException when the stored value is not an integer.
		return value == null ? 0 : Integer.parseInt(value);
	}

	/** Writes every value held into the store. */
	static void commit() {
		RecordStore store = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(bytes);
			// The layout is the entry count, then each key and value as UTF strings; load reads
			// them in the same order.
			output.writeInt(values.size());
			for (Enumeration keys = values.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				output.writeUTF(key);
				output.writeUTF((String) values.get(key));
			}
			// The store is created if absent; for a new store, RecordUtil adds record 1 first.
			store = RecordStore.openRecordStore(storeName, true);
			RecordUtil.writeBytes(store, 1, bytes.toByteArray());
			initialized = true;
		} catch (Exception e) {
			System.out.println("Storage commit failed: " + e);
		} finally {
			IoUtil.closeStore(store);
		}
	}

	private static void load() {
		// Loads only once; later calls use the in-memory table.
		if (values != null) {
			return;
		}
		values = new Hashtable();
		RecordStore store = null;
		try {
			// Passing false makes a missing store throw, which leaves an empty table with
			// initialized false.
			store = RecordStore.openRecordStore(storeName, false);
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			for (int count = input.readInt(); count > 0; count--) {
				values.put(input.readUTF(), input.readUTF());
			}
			initialized = true;
		} catch (Exception e) {
			// no store yet: nothing has been committed
		} finally {
			IoUtil.closeStore(store);
		}
	}
}
