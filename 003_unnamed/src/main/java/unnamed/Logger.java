package unnamed;

/**
 * Logs by class name to the sink set with setSink (the log screen, LogScreens). Loggers are
 * made in static initialisers, so nothing here needs the display; entries before a sink is set are
 * dropped.
 */
public class Logger {

    private static LogSink sink;

    private String category;

    private Logger(String category) {
        this.category = category;
    }

    public static Logger getLogger(Class c) {
        return new Logger(c.getName());
    }

    public static void setSink(LogSink s) {
        sink = s;
    }

    public void debug(String message) {
        log(LogLevel.DEBUG, message, null);
    }

    public void info(String message) {
        log(LogLevel.INFO, message, null);
    }

    public void error(String message) {
        log(LogLevel.ERROR, message, null);
    }

    public void error(String message, Throwable t) {
        log(LogLevel.ERROR, message, t);
    }

    private void log(LogLevel level, String message, Throwable t) {
        LogSink s = sink;
        if (s != null) {
            s.append(level, category, message, t);
        }
    }
}
