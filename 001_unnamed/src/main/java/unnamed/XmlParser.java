/*
 * Pulls elements one at a time from an XML string. Each next call scans on from pos to the next
 * start tag, sets tagName, text, depth and, if asked, attributes, then moves pos past what it
 * used. An element whose content starts with another tag is returned with empty text and pos just
 * after its start tag, so later calls walk into its children. level counts open tags to give
 * depth.
 */
package unnamed;

public final class XmlParser {
	private String input = "";
	public int pos = 0;
	private int length = 0;
	public String tagName = null;
	public String text = null;
	public int depth = 0;
	/**
	 * Counts start tags not yet closed; closing tags lower it, and depth takes its value when an
	 * element is returned.
	 */
	private int level = 0;
	private int tokenCount = 0;
	private boolean keepAttributes = false;
	private int tokenStart = 0;

	public String attributes = null;
	private boolean allowComments = false;

	public XmlParser(String _input) {
		input = _input;
		length = input.length();
	}

	public XmlParser(String _input, boolean _keepAttributes) {
		input = _input;
		length = input.length();
		keepAttributes = _keepAttributes;
	}

	public final String attribute(String key) {
		key += "=";
		int start = attributes.indexOf(key);
		// A match inside a longer name, such as href in xlink:href, is passed over.
		while (start > 0 && attributes.charAt(start - 1) > ' ') {
			start = attributes.indexOf(key, start + 1);
		}
		if (start != -1) {
			// Skips the key, its = and the opening quote: for attributes id="12" x='a',
			// attribute("x") starts at index 11 and ends at the single quote at 12, giving a.
			start += key.length() + 1;
			// The value ends at the quote it opened with.
			int end = attributes.indexOf(attributes.startsWith("'", start - 1) ? '\'' : '"', start);
			if (end == -1) {
				return null;
			}
			return attributes.substring(start, end);
		} else {
			return null;
		}
	}

	public final String rawText() {
		return input.substring(tokenStart, pos);
	}

	public final boolean next() {
		tagName = null;
		text = "";
		tokenCount++;
		tokenStart = pos;
		for (int i = pos; i < length; i++) {
			if (input.charAt(i) == '<') {
				input.substring(tokenStart, i);
				if (input.charAt(i + 1) == '/') {
					level--;
					i = input.indexOf('>', i);
					// A closing tag cut off by the end of the input ends the input.
					if (i == -1) {
						i = length;
					}
				} else if (input.charAt(i + 1) == '!' && !allowComments) {
					// Comment or declaration: skipped
				} else if (input.charAt(i + 1) == '?') {
					// Processing instruction
				} else {
					level++;
					int endpos = i;
					for (int j = i; j < length; j++) {
						// The tag name ends at a space, tab, newline, '/' or '>'.
						if (input.charAt(j) == ' ' || input.charAt(j) == '>' || input.charAt(j) == '\n' || input.charAt(j) == '\t' || input.charAt(j) == '/') {
							endpos = j;
							break;
						}
					}
					tagName = input.substring(i + 1, endpos);
					if (keepAttributes) {
						attributes = "";
					}
					if (input.charAt(endpos) != '>') {
						for (int j = endpos; j < length; j++) {
							if (input.charAt(j) == '>') {
								endpos = j;
								break;
							}
						}
						// attributes stays empty when a tag has none.
						if (keepAttributes && endpos > i + tagName.length() + 1) {
							attributes = input.substring(i + tagName.length() + 2, endpos);
						}
					}
					// A tag ending in /> has no content, so it is returned at once with empty
					// text.
					if (input.charAt(endpos - 1) == '/') {
						pos = Math.min(endpos + 1, length);
						depth = level;
						level--;
						return true;
					} else {
						boolean cdata = false;
						boolean hasCdata = false;
						for (int j = endpos; j < length; j++) {
							if (input.startsWith("<![CDATA[", j)) {
								cdata = true;
								hasCdata = true;
							}
							if (cdata && input.startsWith("]]>", j)) {
								cdata = false;
								j += 3;
							}
							if (!cdata) {
								if (input.charAt(j) == '<') {
									char nt = input.charAt(Math.min(j + 1, length));
									if (nt == '/') {
										if (input.substring(j + 2, j + 2 + tagName.length()).equals(tagName)) {
											if (j - endpos > 1) {
												if (hasCdata) {
													// Skips the 9 characters of <![CDATA[ after the > of
													// the start tag and drops the closing ]]>, so
													// <a><![CDATA[x]]></a> gives text x.
													text = input.substring(endpos + 10, j - 3);
												} else {
													text = input.substring(endpos + 1, j);
												}
											}
											j = input.indexOf(">", j);
											// A closing tag with no > moves pos to the end of
											// input.
											pos = j == -1 ? length : j + 1;
											depth = level;
											level--;
											return true;
										} else {
											// Broken XML - abort
											depth = level;
											pos = Math.min(endpos + 1, input.length());
											return true;
										}
									} else {
										// Broken XML - abort
										depth = level;
										// For <Item><Name>x</Name></Item> this returns Item with
										// empty text and depth 1, and the next call returns Name
										// with text x and depth 2.
										pos = Math.min(endpos + 1, input.length());
										return true;
									}
								}
							}
						}
					}
				}
			}
			pos = i;
		}
		return false;
	}
}
