import java.io.InputStream;
import java.util.Hashtable;

/**
 * A screen that is told when it is shown or hidden, and that can be filled from a loaded
 * descriptor.
 */
public interface Screen {
	void onShown();

	void onHidden();

	/**
	 * descriptor is a raw Hashtable; no key or value types are fixed here.
	 */
	void loadDescriptor(Hashtable descriptor, String contentType, long contentLength, InputStream stream);
}
