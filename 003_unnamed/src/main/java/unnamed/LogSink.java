package unnamed;

/**
 * Receives the entries of every Logger (Logger.setSink); the log screen is one.
 */
public interface LogSink {

    public void append(LogLevel level, String category, String message, Throwable throwable);

    public void clear();
}
