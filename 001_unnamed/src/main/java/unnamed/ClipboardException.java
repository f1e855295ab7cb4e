package unnamed;

/** Thrown when a clip cannot be saved. */
public final class ClipboardException extends Exception {
    public ClipboardException(String message) {
        super(message);
    }
}
