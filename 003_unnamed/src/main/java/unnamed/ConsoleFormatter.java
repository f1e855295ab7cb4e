package unnamed;

/**
 * Formats a log entry as one console line: "LEVEL category: message (exception)".
 */
public class ConsoleFormatter implements ExceptionFormatter {

    public String formatError(ErrorContext context, String title, String msg, Throwable t) {
        StringBuffer sb = new StringBuffer();
        sb.append(context).append(' ').append(title).append(": ").append(msg);
        if (t != null) {
            sb.append(" (").append(t.toString()).append(')');
        }
        return sb.toString();
    }
}
