package unnamed;

/**
 * Metadata is read once from the book header; the file is reopened only for the cover or the
 * pages.
 */
public final class BookInfo implements ContentEntry {
	private final Archive archive;

	/** The path of the book */
	public final String path;

	/** The book title */
	private final String title;

	/** The book version */
	private final int version;

	/** The content state text of the book (may be an error message) */
	public final String statusText;

	/**
	 * The kind (content type) of the book,
	 * -1 for an entry corresponding to an unreadable book.
	 */
	public final int kind;

	/** The length of the book text in bytes */
	public final int textLength;

	/** The size of the book contents */
	public final int length;

	/** The record index of the cover image */
	private final int coverOffset;

	/** The rating of the book, or -1 */
	public final short rating;

/**
 * Create a dummy BookInfo which represent an erroneous file.
 * It does not contain any thing but the filename.
 * The status is 'ERROR' and the kind is set to -1.
 */
public BookInfo(String _path) {
	path = _path;
	title = null;
	version = 0;
	archive = null;
	statusText = "ERROR";
	kind = -1;
	textLength = 0;
	length = 0;
	coverOffset = 0;
	rating = -1;
 }

public final int getCategory() {
	return 0;
}

/**
 * Create a BookInfo by opening a book in the given archive and
 * extracting the relevant metadata.
 */
public BookInfo(String _path, Archive _archive) throws DrmException {
	// reader stays null if open throws, so finally closes only a reader that was opened.
	RecordReader reader = null;
	try {
		reader = _archive.open(_path);
		MobiHeader bookHeader = new MobiHeader(reader.getHeader(), reader.readRecord(0));
		path = _path;
		archive = _archive;
		title = bookHeader.title;
		// Fields are filled from header values with other names, for example version from
		// localeCode and rating from drmState.
		version = bookHeader.localeCode;
		statusText = bookHeader.bookName;
		kind = bookHeader.mobiType;
		textLength = bookHeader.textLength;
		length = reader.getSize();
		coverOffset = bookHeader.coverRecord;
		rating = bookHeader.drmState;
	} finally {
		if (reader != null) {
			reader.close();
		}
	}
}

public final boolean isNews() {
	// Both bounds are exclusive: 257 to 510 count, 256 and 511 do not.
	if (kind > 256 && kind < 511) {
		return true;
	} else {
		return false;
	}
}

public final boolean isDocument() {
	// Both bounds are exclusive: 513 to 766 count.
	if (kind > 512 && kind < 767) {
		return true;
	} else {
		return false;
	}
}

public final boolean hasRating() {
	// Both -1 and 0 mean no rating.
	if (rating != -1 && rating != 0) {
		return true;
	} else {
		return false;
	}
}

/**
 * Load the cover image, if it has one.
 * Images whose width and height add up to less than 90 are ignored.
 * @param loader Used to decode the cover image
 * @param maxSize maximal size for the image
 * @return The image, or null if there is none
 */
public final DecodedImage loadCover(ImageDecoder loader, ImageSize maxSize) {
	if (archive == null) {
		return null;
	}
	RecordReader reader = archive.open(path);
	if (reader == null) {
		return null;
	}
	byte[] data = null;
	// Record 0 holds the header read in the constructor, so index 0 counts as no cover.
	if (coverOffset < reader.getRecordCount() && coverOffset > 0) {
		data = reader.readRecord(coverOffset);
	}
	reader.close();
	if (data == null) {
		return null;
	}
	ImageSize imgsize = new ImageSize();
	ImageReader.readSize(data, imgsize);
	DecodedImage img = null;
	// A 40x40 image sums to 80 and is skipped; a 50x40 image is decoded.
	if (imgsize.height + imgsize.width >= 90) {
		img = loader.decodeBounded(data, maxSize);
	}
	return img;
}

public final void openPages() {
	// Error entries from the one-argument constructor have no archive, so nothing is opened.
	if (archive == null) {
		return;
	}
	new BookView(archive, path, title, version);
}
}
