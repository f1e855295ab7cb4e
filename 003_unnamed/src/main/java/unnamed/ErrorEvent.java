package unnamed;

/**
 * An error to show the user in ErrorListForm; getMessage is the text shown.
 */
public class ErrorEvent extends Event {

    private String message;

    public ErrorEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
