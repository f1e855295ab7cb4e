package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;

/**
 * The phone's file system: its roots (as JSR-75 lists them, "c/", "e/"), the folders searched for
 * books and the default one, and the archive of its files. It is ready when there is a root to
 * keep files in (a memory card).
 */
public final class PathRegistry {
    /** Paths are below a root; a file URL names them from the top. */
    static final String URL_PREFIX = "file:///";

    private static String[] searchPaths = new String[0];
    private static String defaultDirectory = null;
    private static Archive storage = null;

    public static void setSearchPaths(String[] paths) {
        searchPaths = paths;
    }

    public static String[] getSearchPaths() {
        return searchPaths;
    }

    public static void setDefaultDirectory(String directory) {
        defaultDirectory = directory;
    }

    /**
     * The roots of the file system; none when the phone has no file system access.
     */
    public static Enumeration roots() {
        try {
            return FileSystemRegistry.listRoots();
        } catch (RuntimeException e) {
            return new Vector().elements();
        }
    }

    public static boolean isReady() {
        return roots().hasMoreElements();
    }

    /**
     * The first root, or "" when there is none.
     */
    public static String getRoot() {
        Enumeration roots = roots();
        return roots.hasMoreElements() ? (String) roots.nextElement() : "";
    }

    public static Archive getStorage() {
        if (storage == null) {
            storage = new Archive(false);
        }
        return storage;
    }
}
