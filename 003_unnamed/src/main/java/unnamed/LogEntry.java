/*
 * Holds one log record with its clock time as HH:MM:SS text. The next and previous links are set
 * by whoever chains the entries, not by the constructor.
 */
package unnamed;

import java.util.Calendar;

/**
 * One log entry, linked to the entries before and after it. The time is taken at creation.
 */
public class LogEntry {

    private LogLevel level;

    private String category;

    private String message;

    private Throwable throwable;

    private String time;

    private LogEntry next;

    private LogEntry previous;

    public LogEntry(LogLevel level, String category, String message, Throwable throwable) {
        this.level = level;
        this.category = category;
        this.message = message;
        this.throwable = throwable;
        Calendar c = Calendar.getInstance();
        // Each part is zero-padded to two digits, so 9:05:07 is stored as "09:05:07"; no date is
        // kept.
        time = two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE)) + ":"
                + two(c.get(Calendar.SECOND));
    }

    private static String two(int n) {
        // Pads single digits only: 0 gives "00" and 23 stays "23".
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    public String getTime() {
        return time;
    }

    /** The message, after the category it was logged in. */
    public Object getMessage() {
        // A null message shows as the text null after the category.
        return category + ": " + message;
    }

    public String getLevelText() {
        return level.toString();
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public LogEntry getNext() {
        return next;
    }

    public void setNext(LogEntry next) {
        this.next = next;
    }

    public LogEntry getPrevious() {
        return previous;
    }

    public void setPrevious(LogEntry previous) {
        this.previous = previous;
    }
}
