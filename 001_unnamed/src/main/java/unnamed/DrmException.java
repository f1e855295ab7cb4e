package unnamed;

/**
 * Thrown when a book cannot be opened because of its format or its protection. The message is
 * always one of the constants below, so callers compare it with ==.
 */
public final class DrmException extends Exception {
    public static final String MALFORMED_FILE = "malformed file";
    public static final String TAMPERED_FILE = "tampered file";
    public static final String NO_HANDLER = "no handler";
    public static final String READER_VERSION = "reader version";
    public static final String WRONG_USER = "wrong user";
    public static final String INVALID_USER_ID = "invalid user id";
    public static final String CARD_REQUIRED = "card required";
    public static final String CARD_UNREADABLE = "card unreadable";
    public static final String EXTRACTION_FAILED = "extraction failed";
    public static final String UNSUPPORTED_PIL = "unsupported pil";

    public DrmException(String reason) {
        super(reason);
    }
}
