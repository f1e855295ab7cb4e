package unnamed;

/**
 * Makes the archive kept in the phone's record stores, which needs no file system: the library's
 * feeds are kept there, and so are the settings when there is no device storage.
 */
public final class StorageFactory {

    public static Archive create() {
        return new Archive(true);
    }
}
