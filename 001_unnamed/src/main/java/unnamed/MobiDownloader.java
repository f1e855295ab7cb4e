package unnamed;

import java.io.IOException;

/**
 * Downloads one book file (.mobi or .prc) and stores it under its own name in the default books
 * directory of the archive, where the library finds it. The caller's listener follows the
 * transfer and can stop it.
 */
public final class MobiDownloader implements FetchListener {
    private Archive storage;
    private Downloader downloader;
    private FetchListener listener = null;
    private long bytesRead = 0;
    private boolean cancelled = false;

    public MobiDownloader(Archive storage, Downloader downloader) {
        this.storage = storage;
        this.downloader = downloader;
    }

    /**
     * Returns the stored book's path, or null when the listener stopped the download. A failed
     * transfer or store throws.
     */
    public final String download(String url, FetchListener listener) throws IOException {
        this.listener = listener;
        byte[] data = downloader.fetchBytes(url, this);
        if (cancelled) {
            return null;
        }
        String path = new StoragePaths().getDefaultDirectory() + url.substring(url.lastIndexOf('/') + 1);
        if (data == null || !storage.write(path, data)) {
            throw new IOException(url);
        }
        return path;
    }

    public final long getBytesRead() {
        return bytesRead;
    }

    public final void onStart(int total) {
        listener.onStart(total);
    }

    public final boolean onProgress(int progress) {
        bytesRead = progress;
        return listener.onProgress(progress);
    }

    public final void onFinish() {
        listener.onFinish();
    }

    public final void onCancel() {
        cancelled = true;
        listener.onCancel();
    }
}
