import java.io.InputStream;

/**
 * Receives the response of an HTTP request.
 */
interface Callback {
	/**
	 * statusCode follows HTTP status codes, such as 200 for success.
	 */
	void onData(int statusCode, String contentType, String body, InputStream stream);
}
