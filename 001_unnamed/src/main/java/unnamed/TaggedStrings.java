/*
 * The constructor takes two strings and a write mode and stores nothing.
 */
package unnamed;

public final class TaggedStrings {
	public  TaggedStrings(String _sbHtmlInput, String _sbTableInput, byte writeMode)
	{
	}
}
