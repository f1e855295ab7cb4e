package unnamed;

/**
 * Thrown when a running task is cancelled.
 */
public class CancelException extends Exception {
}
