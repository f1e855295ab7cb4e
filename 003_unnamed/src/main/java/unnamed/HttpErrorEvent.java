package unnamed;

/**
 * A network error by code; its text is the string "http.error.<code>": 2 no connection, 3 request
 * failed, 4 server not found, 5 not found (404).
 */
public class HttpErrorEvent extends ErrorEvent {

    public HttpErrorEvent(int code) {
        super(Strings.get("http.error." + code));
    }
}
