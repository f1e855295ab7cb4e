/*
 * Log screen and sink that keeps recent log entries in a doubly linked list, first to last, and
 * lets the user page through them. append links each entry at the tail and drops the head once the
 * list is full. last, previous and next move a cursor, current, and show renders the entry they
 * return. Until init builds the display items, show prints only a notice and append doesn't echo
 * to System.out. Subclasses decide what OK does through onOk.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public abstract class LogForm extends Form implements LogSink, CommandListener {

    /** Reference to okCommand */
    private Command okCommand = new Command("OK", Command.BACK, 100);

    /** Show last log entry */
    private Command lastLogCommand = new Command("Last Log", Command.SCREEN, 90);

    /** Reference to previousCommand */
    private Command previousCommand = new Command("Previous", Command.SCREEN, 20);

    /** Reference to nextCommand */
    private Command nextCommand = new Command("Next", Command.SCREEN, 30);

    private Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
            Font.SIZE_SMALL);

    private Font plainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);

    public ExceptionFormatter appender;

	private boolean initialized = false;

    /**
     * count stops growing once it exceeds maxEntries, so with 30 the list reaches 31 entries, and
     * from the 32nd append on, each append drops the oldest one.
     */
    public int maxEntries = 30;

    private int count = 0;

    private LogEntry current = null;

    private LogEntry last = null;

    private LogEntry first = null;

    /** Form spacer */
    private Spacer spacer;

    /** Message item */
    private StringItem messageItem;

    /** Time item */
    private StringItem timeItem;

    /** Exception item */
    private StringItem exceptionItem;

    /** Level item */
    private StringItem levelItem;

    /** Default max size */
    public static int defaultMax = 30;

    public LogForm() {
        super("log4me");

        addCommand(okCommand);
        setCommandListener(this);
    }

    /**
     * Must run before show can display entries; until then show prints only a notice. From then on
     * entries are also echoed to System.out.
     */
    public void init() {
        addCommand(previousCommand);
        addCommand(lastLogCommand);
        addCommand(nextCommand);

        spacer = new Spacer(getWidth(), 5);

        timeItem = new StringItem(null, "");
        timeItem.setFont(boldFont);
        timeItem.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);

        // message item
        messageItem = new StringItem(null, "");
        messageItem.setFont(plainFont);
        messageItem.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);

        // level item
        levelItem = new StringItem(null, "");
        levelItem.setFont(plainFont);
        levelItem.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);

        exceptionItem = new StringItem("[Exception]", "");
        exceptionItem.setFont(boldFont);
        exceptionItem.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
        initialized = true;
    }

    public void clear() {
        // Only the list is dropped; the form keeps showing the old entry until the next show.
        first = null;
        last = null;
        current = null;
        count = 0;
    }

    public void append(LogLevel level, String category, String message,
            Throwable throwable) {
        if (initialized) {
            // A ConsoleFormatter is created on first use when no formatter has been set.
            if (appender == null) {
                appender = new ConsoleFormatter();
            }
            System.out.println(appender.formatError(level, category, message,
                    throwable));
        }

        if (count > maxEntries) {
            // The new first entry loses its back link, so previous() stops there.
            first = first.getNext();
            first.setPrevious(null);
        } else {
            count += 1;
        }

        LogEntry entry = new LogEntry(level, category, message, throwable);
        // Links both ways so previous() and next() can walk from any entry.
        if (last != null) {
            last.setNext(entry);
            entry.setPrevious(last);
            last = entry;
        } else {
            // log is empty
            last = entry;
            first = entry;
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (okCommand == c) {
            onOk();
        } else if (previousCommand == c) {
            show(previous());
        } else if (nextCommand == c) {
            show(next());
        } else if (lastLogCommand == c) {
            show(last());
        }
    }

    public void show(LogEntry entry) {

        // Every call rebuilds the form from scratch, so only one entry is shown at a time.
        deleteAll();

        // messageItem is null until init has run.
        if (messageItem == null) {
            append("Appender is not initialized!");
            return;
        }

        if (entry == null) {
            append("No log messages");
            return;
        }

        timeItem.setText(entry.getTime());
        append(timeItem);
        append(spacer);
        messageItem.setText(entry.getMessage().toString());
        append(messageItem);
        levelItem.setText(entry.getLevelText());
        append(levelItem);

        // The exception line appears only for entries logged with a throwable.
        if (entry.getThrowable() != null) {
            exceptionItem.setText(entry.getThrowable().getMessage());
            append(exceptionItem);
        }
    }

    /**
     * Before last() has been used (current is null) and at the start of the list this returns null
     * and current stays put.
     */
    public LogEntry previous() {
        LogEntry entry = current == null ? null : current.getPrevious();
        if (entry != null) {
            current = entry;
            return entry;
        }
        return null;
    }

    /**
     * Puts the cursor on the newest entry; previous and next return null until this has been used
     * once.
     */
    public LogEntry last() {
        if (last != null) {
            current = last;
            return last;
        }
        return null;
    }

    /**
     * Same rule as previous(): null before last() has been used, and at the end of the list current
     * is kept.
     */
    public LogEntry next() {
        LogEntry entry = current == null ? null : current.getNext();
        if (entry != null) {
            current = entry;
            return current;
        }
        return null;
    }

    public abstract void onOk();
}
