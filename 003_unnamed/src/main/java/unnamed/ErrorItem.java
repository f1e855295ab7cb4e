package unnamed;

/**
 * An error by code; its text is the string "error.<code>": 0 unexpected error, 1 no free space,
 * 2 bad response, 8 cancelled.
 */
public class ErrorItem extends ErrorEvent {

    public ErrorItem(int code) {
        super(Strings.get("error." + code));
    }
}
