import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

/**
 * Closes the parts of an HTTP exchange; null is allowed and errors while closing are ignored.
 */
final class NetUtil {

	static void closeConnection(HttpConnection connection) {
		if (connection != null) {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
	}

	static void closeOutput(OutputStream output) {
		if (output != null) {
			try {
				output.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Input streams go through IoUtil, so they follow the same null and error rules.
	 */
	static void closeInput(InputStream input) {
		IoUtil.closeStream(input);
	}
}
