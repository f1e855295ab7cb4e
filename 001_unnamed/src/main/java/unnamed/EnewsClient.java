/*
 * Queries a web catalog through the Downloader and turns its XML replies into objects. listGenres
 * fetches and parses the genre list on its first call and caches it in genres, so later calls
 * reuse it without any network access. search builds a query string from its three arguments,
 * fetches the reply and collects one SearchResult per Item element. Both parsers keep attributes,
 * so a genre id can be cut from its tag.
 */
package unnamed;

import java.util.Vector;

public final class EnewsClient {
	
	private Downloader downloader;
	private String enewsGenresURL = "http://www.enews.example/webservices/enews/"+ "genres.asp";
	private String enewsSearchURL = "http://www.enews.example/webservices/enews/"+ "search.asp";
	/**
	 * Null until the first listGenres call; after that it holds Genre objects in reply order.
	 */
	private Vector genres = null;

public EnewsClient(Downloader _downloader) {
	downloader = _downloader;
}

/* Download and parse the list of genres */
private void loadGenres() {
	genres = new Vector();
	String xmlContent = downloader.fetchString(enewsGenresURL, null);
	XmlParser parser = new XmlParser(xmlContent, true);
	String id = null;
	String name = null;
	String count = null;

	// Each Genre tag closes the genre before it, so a genre is added only when the next Genre tag
	// or the end of input is reached, using the latest Name and Count seen.
	while (parser.next()) {
		if (parser.tagName.equals("Genre")) {
			if (id != null) {
				addGenre(id, name, count);
			}
			// Takes the attribute text from index 4 to one before its end: for <Genre id="12"> the
			// attributes are id="12" and the id is 12.
			id = parser.attributes.substring(4, parser.attributes.length() - 1);
		} else if (parser.tagName.equals("Name")) {
			name = StringUtil.replace(parser.text, "&amp;", "&");
		} else if (parser.tagName.equals("Count")) {
			count = parser.text;
		}
	}
	if (id != null) {
		addGenre(id, name, count);
	}
}

/**
 * Add a new Genre to the genres vector.
 */
private void addGenre(String id, String name, String count) {
	Genre g = new Genre();
	g.id = id;
	g.name = name;
	g.count = count;
	genres.addElement(g);
}

/**
 * Return the list of genres, loading it on first use.
 */
public final Genre[] listGenres() {
	if (genres == null) {
		loadGenres();
	}
	
	new StringBuffer().append(genres.size()).append(" items found").toString();
	// Copies into a new array on each call, so callers can change the array without touching the
	// cache.
	Genre results[] = new Genre[genres.size()];
	for (int i = 0; i < genres.size(); i++) {
		results[i] = (Genre) genres.elementAt(i);
	}
	return results;
}

/**
 * Search the catalog.
 */
public final SearchResult[] search(String TypeOfSearch, String SearchStr, String GenreId) {
	new StringBuffer("Searching (").append(SearchStr).append(") for (").append(GenreId).append(")").toString();

	// Non-empty arguments are URL-encoded and joined with & and lang=en always comes last;
	// ("Best", "", "") gives Action=Best&lang=en. No argument may be null.
	String innerParam = "";
	if (TypeOfSearch.length() > 0) {
		innerParam = "Action="+ StringUtil.urlEncode(TypeOfSearch);
	}
	if (SearchStr.length() > 0) {
		if (innerParam.length() > 0) {
			innerParam += "&";
		}
		innerParam += "Search="+ StringUtil.urlEncode(SearchStr);
	}
	if (GenreId.length() > 0) {
		if (innerParam.length() > 0) {
			innerParam += "&";
		}
		innerParam += "GenreID="+ StringUtil.urlEncode(GenreId);
	}
	if (innerParam.length() > 0) {
		innerParam += "&";
	}
	innerParam += "lang=en";

	String search = enewsSearchURL +"?"+ innerParam;
	String result = downloader.fetchString(search, null);
	XmlParser parser = new XmlParser(result, true);
	SearchResult searchResult = new SearchResult();

	String genreId = null;
	int downloads = 0;

	Vector searchResults = new Vector();
	boolean first = true;
	
	// An Item tag flushes the result built so far, except on the first Item, when no result has
	// been filled yet.
	while (parser.next()) {
		if (parser.tagName.equals("Item")) {
			if (!first) {
				searchResults.addElement(searchResult);
				searchResult = new SearchResult();
			} else {
				first = false;
			}
		}
		if (parser.tagName.equals("Name")) {
			searchResult.name = parser.text;
		}
		if (parser.tagName.equals("Genre")) {
			genreId = parser.attributes.substring(4, parser.attributes.length() - 1);
		}
		if (parser.tagName.equals("Contributor")) {
		}
		if (parser.tagName.equals("NbDownload")) {
			// A non-numeric download count makes Integer.parseInt throw NumberFormatException out
			// of search.
			downloads = Integer.parseInt(parser.text);
		}
		if (parser.tagName.equals("Language")) {
		}
		if (parser.tagName.equals("Url")) {
			searchResult.url = parser.text;
		}
	}
	// The last result has no following Item to flush it, so it is added here if it has a name; a
	// reply with no Item or Name elements gives an empty array.
	if (searchResult.name != null) {
		searchResults.addElement(searchResult);
		searchResult = new SearchResult();
	}
	SearchResult results[] = new SearchResult[searchResults.size()];
	for (int i = 0; i < searchResults.size(); i++) {
		results[i] = (SearchResult) searchResults.elementAt(i);
	}
	new StringBuffer().append(results.length).append(" matching items found").toString();

	return results;
}

/**
 * A class encapsulating "genre" data.
 */
public static final class Genre {
	public String name;
	public String id;
	public String count;
	public final String toString() {
		return this.name +" ("+ this.count +")";
	}
}

/**
 * A class encapsulating "search result" data.
 */
public static final class SearchResult {
	public String name;
	public String url;
	public final String toString() {
		return this.name;
	}
}
}
