package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import harness.Emulator;

/**
 * Lays out a memory card "c/" holding the test book (and any other files given) in the books
 * folder the viewer searches, c/MyStuff/ebooks/, then starts the viewer headless on it.
 */
final class LibrarySetup {
    static final String BOOKS = "c/MyStuff/ebooks/";

    private LibrarySetup() {
    }

    /** Starts the viewer; with book, the test book is copied in first. */
    static LibraryForm start(File home, boolean book) throws Exception {
        File folder = new File(Emulator.fileSystemRoot(home), BOOKS);
        folder.mkdirs();
        if (book) {
            InputStream in = LibrarySetup.class.getResourceAsStream("/testbook.prc");
            FileOutputStream out = new FileOutputStream(new File(folder, "testbook.prc"));
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
        }
        Emulator.start(home, "com.ralvavex.j2me.gui.MainMidlet", "--impl", "org.microemu.cldc.file.FileSystem");
        return NewsSetup.started();
    }
}
