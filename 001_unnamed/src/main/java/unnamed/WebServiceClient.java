/*
 * Talks to a book web service through the Downloader. Each public call builds a URL, fetches the
 * response as a string and walks it tag by tag with XmlParser to fill simple result objects.
 * getGenres keeps the genre table in m_htGenreList after the first fetch and reuses it on later
 * calls. searchBooks, getDownloadInfo and getBookDetails fetch again on every call. GenreItem and
 * BookResult return their name and title from toString.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class WebServiceClient {

	private Downloader fetcher;
	
	private String m_strGenreListUrl = "http://books.example/webservices/ebooks/genres.asp";
	private String m_strSearchListUrl = "http://books.example/webservices/ebooks/search.asp";

	private String m_strDownloadUrl = "http://books.example/webservices/download/demo.asp";
	private String m_strDetailsUrl = "http://books.example/webservices/ebooks/Details.asp";
	
	private String m_strCoverUrlPrefix = "http://images.example/prototypes/image.aspx?t=JPG&s=50&u=http://books.example";

	/**
	 * Null until the first getGenres call; afterwards it maps genre id to display name.
	 */
	private Hashtable m_htGenreList = null;
	
	//
	// Gets the list of genres and the ids.
	//

	private void loadGenres() {

		m_htGenreList = new Hashtable();

		String strGenreList = fetcher.fetchString(m_strGenreListUrl, null);

		XmlParser xmlResult = new XmlParser(strGenreList, true);

		while (xmlResult.next()) {
			if (xmlResult.tagName.equals("Item")) {
				// Drops the first four characters and the last one of the attribute text; for text
				// such as id="12" that leaves 12.
				String strGenreId = xmlResult.attributes.substring(4, xmlResult.attributes.length() - 1);
				// Only the &amp; entity is turned back into an ampersand. A later Item with the
				// same id overwrites the earlier name.
				String strGenreName = StringUtil.replace(xmlResult.text, "&amp;", "&");
				m_htGenreList.put(strGenreId, strGenreName);
			}
		}
	}

	public final GenreItem[] getGenres() {

		GenreItem[] genreArray;

		if (m_htGenreList == null) {
			loadGenres();
		}

		new StringBuffer().append(m_htGenreList.size()).append(" items found").toString();

		// Keys and values are read side by side from two enumerations of the same table, so the
		// i-th id is paired with the i-th name. The array follows the table's enumeration order,
		// not the order in the response.
		genreArray = new GenreItem[m_htGenreList.size()];

		Enumeration eElements = m_htGenreList.elements();
		Enumeration eKeys = m_htGenreList.keys();
		int i = 0;
		while(eElements.hasMoreElements()) {
			GenreItem genreInfo = new GenreItem();
			genreInfo.id = (String) eKeys.nextElement();
			genreInfo.name = (String) eElements.nextElement();
			genreArray[i] = genreInfo;
			i++;
		}

		return genreArray;
	}

	//
	// Search for books
	//

	public final BookResult[] searchBooks(String query, String genre, String strSort) {

		new StringBuffer("Searching (").append(query).append(") for genre (").append(genre).append(")").toString();

		// Compose the query part of the search url.

		String strUrlParam = "";
		
		// Values are URL-encoded, and "&" goes only between present parameters. With all
		// three empty the URL ends in a bare "?".
		if (query.length() > 0)
			strUrlParam = new StringBuffer("Action=").append(StringUtil.urlEncode(query)).toString();

		if (genre.length() > 0) {
			if (strUrlParam.length() > 0) {
			    strUrlParam = new StringBuffer(String.valueOf(strUrlParam)).append("&").toString();
			}

		    strUrlParam = new StringBuffer(String.valueOf(strUrlParam)).append("GenreID=").append(StringUtil.urlEncode(genre)).toString();
		}

		if (strSort.length() > 0) {
			if (strUrlParam.length() > 0) {
			    strUrlParam = new StringBuffer(String.valueOf(strUrlParam)).append("&").toString();
			}

		    strUrlParam = new StringBuffer(String.valueOf(strUrlParam)).append("Search=").append(StringUtil.urlEncode(strSort)).toString();
		}

        String strUrl = (new StringBuffer(String.valueOf(m_strSearchListUrl)).append("?").append(strUrlParam).toString());

		String strXml = fetcher.fetchString(strUrl, null);

		XmlParser xmlResult = new XmlParser(strXml, true);

		// Result list
		Vector vResultList = new Vector();

		String strBookName;
		String strBookId;
		String strBookAuthor;
		String strBookCover;
		String strBookPrice;

		// Each Item tag starts a new record, and the book built from the tags since the previous
		// Item is saved with that previous Item's id. For Items A (Name x) and B (Name y): at B,
		// book x gets id A and is added, strBookId becomes B, and after the loop book y gets id B.
		boolean bFirstRecord = true;
		BookResult book = new BookResult();

		strBookId = "";

		while (xmlResult.next()) {

			if (xmlResult.tagName.equals("Item")) {
				String strNewBookId = xmlResult.attributes.substring(4, xmlResult.attributes.length() - 1);

				if (strBookId.length() == 0)
					strBookId = strNewBookId;

				// Trap for the first record set.. yes it's a crap method,
				// but the XML parsing is a one tag per item.
				if (bFirstRecord == false) {
					// End of an item report...
					book.id = strBookId;
					strBookId = strNewBookId;
					vResultList.addElement(book);

					book = new BookResult();
				} else {
					bFirstRecord = false;
				}
			}

			if (xmlResult.tagName.equals("Name")) {
				strBookName = xmlResult.text;
				book.title = strBookName;
			}

			if (xmlResult.tagName.equals("Genre")) {
				String strGenreId = xmlResult.attributes.substring(4, xmlResult.attributes.length() - 1);
			}

			if (xmlResult.tagName.equals("Cover")) {
				strBookCover = xmlResult.text;
			}

			if (xmlResult.tagName.equals("Author")) {
				strBookAuthor = xmlResult.text;
			}

			if (xmlResult.tagName.equals("FormattedSitePrice")) {
				strBookPrice = xmlResult.text;
			}
		}

		// End of last record report...
		if (book.title != null) {
			book.id = strBookId;
			vResultList.addElement(book);

			book = new BookResult();
		}

		// Convert to array..

		BookResult Book[] = new BookResult[vResultList.size()];

		for (int i = 0; i < vResultList.size(); i++) {
			Book[i] = (BookResult) vResultList.elementAt(i);
		}

		new StringBuffer().append(Book.length).append(" matching books found").toString();

		return Book;
	}

	//
	// Generate book downloadUrl
	//

	public final DownloadInfo getDownloadInfo(String strBookId) {
		String strLatestDownloadUrl = new StringBuffer(String.valueOf(m_strDownloadUrl)).append("?BookID=").append(strBookId).append("&CommerceId=YOUR_COMMERCE_ID&BookBuyURL=&Output=XML").toString();
		
		String strDownloadXml = fetcher.fetchString(strLatestDownloadUrl, null);

		XmlParser xmlDetailsResult = new XmlParser(strDownloadXml);

		String strDownloadLink = null;
		int nFileSize = 0;
		String strDescription = null;

		// If a tag repeats, its last value wins. A FileSize that is not a number leaves the size
		// at 0.
		while (xmlDetailsResult.next()) {
			if (xmlDetailsResult.tagName.equals("DownloadLink")) {
				strDownloadLink = xmlDetailsResult.text;
			}

			if (xmlDetailsResult.tagName.equals("FileSize")) {
				try {
					nFileSize = Integer.parseInt(xmlDetailsResult.text);
				} catch (Exception e) {
					// nop
				}
			}

			if (xmlDetailsResult.tagName.equals("Description")) {
				strDescription = xmlDetailsResult.text;
			}
		}

		DownloadInfo info = new DownloadInfo();
		// Link and size are copied only when the response has no Description. Otherwise the result
		// carries only noDescription false, with link null and size 0.
		if (strDescription == null) {
			info.link = strDownloadLink;
			info.size = nFileSize;
			info.noDescription = true;
		} else {
			info.noDescription = false;
		}

		return info;
	}

	//
	// Creates a url suitable for loading a cover image.
	//

	private String buildCoverUrl(String strAbsoluteCoverUrl) {
		return new StringBuffer(String.valueOf(m_strCoverUrlPrefix)).append(strAbsoluteCoverUrl).toString();
	}

	//
	// Get details for a single book.
	//

	public final Hashtable getBookDetails(String strBookId) {
		new StringBuffer("Searching book ").append(strBookId).toString();

		Hashtable htBook = new Hashtable();

		String strUrlParam = m_strDetailsUrl;

		String strUrl = new StringBuffer(String.valueOf(strUrlParam)).append("?ID=").append(strBookId).toString();

		String strXml = fetcher.fetchString(strUrl, null);

		XmlParser xmlResult = new XmlParser(strXml, true);

		String strNodeName;
		// Every tag except Item is stored under its own name, so a repeated tag keeps its last
		// text. Cover text has the cover-service prefix from buildCoverUrl put in front of it.
		while (xmlResult.next()) {
			strNodeName = xmlResult.tagName;
			if (strNodeName.equals("Item"))
				continue;
			
			if (strNodeName.equals("Cover")) {
				htBook.put(strNodeName, buildCoverUrl(xmlResult.text));
				continue;
			}

			htBook.put(strNodeName, xmlResult.text);
		}

		return htBook;
	}

	public WebServiceClient(Downloader downloader) {
		fetcher = downloader;
	}
}

class GenreItem
{
	public String name;
	public String id;

	public GenreItem() {}

	public final String toString() {
		return this.name;
	}
}

class BookResult
{
	public String id;
	public String title;

	BookResult() {}

	public final String toString() {
		return this.title;
	}
}

class DownloadInfo
{
	public String link;
	public int size;
	public boolean noDescription;

	DownloadInfo() {}
}
