/*
 * Three fixed named levels; the private constructor allows no others, so levels compare by
 * identity and print their name.
 */
package unnamed;

/**
 * Level of a log entry.
 */
public class LogLevel implements ErrorContext {

    public static final LogLevel DEBUG = new LogLevel("DEBUG");

    public static final LogLevel INFO = new LogLevel("INFO");

    public static final LogLevel ERROR = new LogLevel("ERROR");

    private String name;

    private LogLevel(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
