import java.io.InputStream;

import javax.microedition.rms.RecordStore;

/**
 * Closes streams and record stores; null is allowed and errors while closing are ignored.
 */
final class IoUtil {

	/**
	 * Called from finally blocks, so a failing close throws nothing that would replace the earlier
	 * outcome.
	 */
	static void closeStream(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception e) {
			}
		}
	}

	static void closeStore(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}
}
