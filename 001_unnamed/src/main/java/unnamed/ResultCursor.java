package unnamed;

/**
 * Walks the hits of a SearchHits source. position holds the two-part coordinates passed to the
 * source and starts at {1, 0}.
 */
public final class ResultCursor {
	private final String url;
	private final SearchHits source;
	private final MobiHeader book;
	private final PageLocator reader;
	private final int[] position = new int[] { 1, 0 };

public ResultCursor(String _url, MobiHeader _book, SearchHits _source) {
	url = _url;
	book = _book;
	source = _source;
	reader = new PageLocator(source);
}

/**
 * Go to the first result of the current query and return it.
 * @return an hit entry, or null if there were no hits
 */
public final SearchHit first() {
	position[0] = 1;
	try {
		position[1] = 0;

		if (!source.isHit(position[0], position[1])) {
			return null;
		}
		return current();
	} catch (BookFormatException ex) {
		return null;
	}
}

/**
 * Tell whether there are more results after the current position
 */
public final boolean hasNext() {
	return source.hasHitAfter(position[0], position[1]);
}

/**
 * Go to the next result and return it.
 * @return an hit entry, or null if there is no more hits
 */
public final SearchHit next() {
	try {
		// nextHit advances position in place.
		if (!source.nextHit(position)) {
			return null;
		}
		return current();
	} catch (BookFormatException ex) {
		return null;
	}
}

public final SearchHit seek(String location) {
	try {
		source.locate(location, position, false, true);
		if (!source.isHit(position[0], position[1])) {
			return null;
		}
		return current();
	} catch (BookFormatException ex) {
		return null;
	}
}

/**
 * Builds the hit for the current position; the page comes from a PageLocator over the same source.
 */
private SearchHit current() throws BookFormatException {
	String location = source.locationOf(position[0], position[1]);
	int page = reader.pageOf(position[0], position[1]);
	return new SearchHit(this.url, book.bookName, location, page, book.drmOffset, book.drmCount, "");
}
}
