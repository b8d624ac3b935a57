/**
 * A named value, such as a form field.
 */
public interface NameValue {
	String getName();

	/**
	 * The value is returned as a String, so numbers must be formatted by the implementation.
	 */
	String getValue();
}
