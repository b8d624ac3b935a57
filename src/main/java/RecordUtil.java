import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Writes a value into a numbered record, adding empty records until that number exists.
 */
final class RecordUtil {

	static void writeString(RecordStore store, int id, String value) throws RecordStoreException {
		writeBytes(store, id, value.getBytes());
	}

	static void writeBytes(RecordStore store, int id, byte[] data) throws RecordStoreException {
		// Record IDs start at 1, so writing record 3 into an empty store first adds empty records
		// 1 to 3.
		while (store.getNextRecordID() <= id) {
			store.addRecord(null, 0, 0);
		}
		store.setRecord(id, data, 0, data.length);
	}
}
