package unnamed;

/**
 * Follows one transfer of the Downloader. onProgress gets the bytes read so far; returning false
 * asks the transfer to stop, which then ends with onCancel instead of onFinish.
 */
public interface FetchListener {
    /** total is the announced length in bytes, or -1 when the server gives none. */
    void onStart(int total);

    boolean onProgress(int progress);

    void onFinish();

    void onCancel();
}
