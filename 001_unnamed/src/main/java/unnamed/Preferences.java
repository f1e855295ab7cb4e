/*
 * Mirrors eight reader options kept in a Parameters store. The constructor reads each key with a
 * default, and each setter updates its field and writes the new value straight back under the same
 * key.
 */
package unnamed;

public final class Preferences {
	public String lastBook;
	public boolean openLib;
	public int libDetails;

	/** The selected search option */
	public int searchOption;
	/** Whether the search is case-sensitive */
	public boolean matchCase;
	/** Whether the search matches only whole words */
	public boolean wholeWord;
	/** Full-screen mode flag */
	public boolean fullScreen;
	/** The Pyjama setting */
	public boolean pyjama;

	private Parameters settings;

public Preferences(Parameters _settings) {
	settings = _settings;

	lastBook = settings.get("LastBook", null);
	// Flags are stored as numbers, and any non-zero value reads as true. A stored value that is
	// not an integer makes Integer.parseInt throw NumberFormatException. SOption and Pyjama
	// default to 1, the other numbers to 0, and LastBook to null.
	openLib = Integer.parseInt(settings.get("OpenLib", String.valueOf(0))) != 0;
	libDetails = Integer.parseInt(settings.get("libDetails", String.valueOf(0)));
	searchOption = Integer.parseInt(settings.get("SOption", String.valueOf(1)));
	matchCase = Integer.parseInt(settings.get("SMatchCase", String.valueOf(0))) != 0;
	wholeWord = Integer.parseInt(settings.get("SWholeWord", String.valueOf(0))) != 0;
	pyjama = Integer.parseInt(settings.get("Pyjama", String.valueOf(1))) != 0;
	fullScreen = Integer.parseInt(settings.get("FullScreen", String.valueOf(0))) != 0;
}

public final void setLastBook(String contentUid) {
	lastBook = contentUid;
	settings.put("LastBook", lastBook);
}

public final void setOpenLib(boolean lastOpenLib) {
	openLib = lastOpenLib;
	// Booleans are written as "1" or "0" so the constructor's parseInt can read them back.
	settings.put("OpenLib", openLib ? "1" : "0");
}

public final void setLibDetails(int lastlibDetails) {
	libDetails = lastlibDetails;
	// Integers are stored as their decimal text, e.g. 3 becomes "3".
	settings.put("libDetails", ""+(libDetails));
}

public final void setSearchOption(int searchOption) {
	this.searchOption = searchOption;
	settings.put("SOption", ""+(this.searchOption));
}

public final void setMatchCase(boolean matchCase) {
	this.matchCase = matchCase;
	settings.put("SMatchCase", this.matchCase ? "1" : "0");
}

public final void setWholeWord(boolean wholeWord) {
	this.wholeWord = wholeWord;
	settings.put("SWholeWord", this.wholeWord ? "1" : "0");
}

public final void setFullScreen(boolean fullScreen) {
	this.fullScreen = fullScreen;
	settings.put("FullScreen", this.fullScreen ? "1" : "0");
}

public final void setPyjama(boolean pyjama) {
	this.pyjama = pyjama;
	settings.put("Pyjama", this.pyjama ? "1" : "0");
}
}
