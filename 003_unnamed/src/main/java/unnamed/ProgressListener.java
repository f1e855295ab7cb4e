/*
 * Callbacks a running fetcher accepts: cancel, plus setStart and setEnd for the two int values it
 * uses; AbstractFetcher implements all three.
 */
package unnamed;

import java.io.IOException;

public interface ProgressListener {
    void cancel() throws CancelException, IOException;
    void setStart(int i);
    void setEnd(int c);
}
