/*
 * Mutable pair of two public strings, a name and value.
 */
package unnamed;

public class NameValuePair {

	public String name;
	public String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
