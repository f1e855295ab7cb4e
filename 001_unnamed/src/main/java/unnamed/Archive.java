package unnamed;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.rms.RecordStore;

/**
 * Keeps whole database files by name. PathRegistry's archive keeps them as files of the phone's
 * file system, named by paths below a root ("c/MyStuff/ebooks/book.prc"); StorageFactory's keeps
 * each in a record store of its own, the file in the store's first record. Nothing here throws:
 * a file that cannot be read is null, one that cannot be written reports false.
 */
public final class Archive {
    /** Record store names are at most 32 characters long. */
    private static final int STORE_NAME_LENGTH = 32;

    private final boolean recordStores;

    Archive(boolean recordStores) {
        this.recordStores = recordStores;
    }

    /**
     * The database at path, or null when it does not exist or cannot be read.
     */
    public final RecordReader open(String path) {
        byte[] data = read(path);
        if (data == null) {
            return null;
        }
        return new RecordReader(data);
    }

    public final byte[] read(String path) {
        try {
            if (recordStores) {
                RecordStore store = RecordStore.openRecordStore(storeName(path), false);
                try {
                    return store.getRecord(1);
                } finally {
                    store.closeRecordStore();
                }
            }
            FileConnection file = (FileConnection) Connector.open(PathRegistry.URL_PREFIX + path, Connector.READ);
            try {
                if (!file.exists()) {
                    return null;
                }
                byte[] data = new byte[(int) file.fileSize()];
                DataInputStream in = file.openDataInputStream();
                in.readFully(data);
                in.close();
                return data;
            } finally {
                file.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Replaces the file at path with data, creating the folders on its way that do not exist yet.
     */
    public final boolean write(String path, byte[] data) {
        try {
            if (recordStores) {
                RecordStore store = RecordStore.openRecordStore(storeName(path), true);
                try {
                    if (store.getNumRecords() == 0) {
                        store.addRecord(data, 0, data.length);
                    } else {
                        store.setRecord(1, data, 0, data.length);
                    }
                } finally {
                    store.closeRecordStore();
                }
                return true;
            }
            // The first folder of the path is the root, which always exists.
            for (int slash = path.indexOf('/', path.indexOf('/') + 1); slash > 0; slash = path.indexOf('/', slash + 1)) {
                FileConnection folder = (FileConnection) Connector.open(PathRegistry.URL_PREFIX + path.substring(0, slash + 1));
                if (!folder.exists()) {
                    folder.mkdir();
                }
                folder.close();
            }
            FileConnection file = (FileConnection) Connector.open(PathRegistry.URL_PREFIX + path);
            try {
                if (file.exists()) {
                    file.truncate(0);
                } else {
                    file.create();
                }
                OutputStream out = file.openOutputStream();
                out.write(data);
                out.close();
            } finally {
                file.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Removes the file at path; false when there was none or it could not be removed.
     */
    public final boolean delete(String path) {
        try {
            if (recordStores) {
                RecordStore.deleteRecordStore(storeName(path));
                return true;
            }
            FileConnection file = (FileConnection) Connector.open(PathRegistry.URL_PREFIX + path);
            try {
                if (!file.exists()) {
                    return false;
                }
                file.delete();
                return true;
            } finally {
                file.close();
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The names of the files (not folders) in the folder at path; none when it cannot be read.
     */
    public final String[] list(String folder) {
        Vector names = new Vector();
        try {
            FileConnection dir = (FileConnection) Connector.open(PathRegistry.URL_PREFIX + folder, Connector.READ);
            try {
                if (dir.exists() && dir.isDirectory()) {
                    for (Enumeration e = dir.list(); e.hasMoreElements();) {
                        String name = (String) e.nextElement();
                        if (!name.endsWith("/")) {
                            names.addElement(name);
                        }
                    }
                }
            } finally {
                dir.close();
            }
        } catch (Exception e) {
        }
        String[] result = new String[names.size()];
        names.copyInto(result);
        return result;
    }

    private static String storeName(String path) {
        return path.length() > STORE_NAME_LENGTH ? path.substring(path.length() - STORE_NAME_LENGTH) : path;
    }
}
