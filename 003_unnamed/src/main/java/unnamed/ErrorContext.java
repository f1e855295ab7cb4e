package unnamed;

/**
 * The context an error is reported in (ExceptionFormatter); a LogLevel is one.
 */
public interface ErrorContext {
}
