package unnamed;

/** Thrown when a book's index or contents cannot be read. */
public final class BookFormatException extends Exception {
    public BookFormatException(String message) {
        super(message);
    }
}
