package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;

import harness.Emulator;

/**
 * Puts the test book (built by SampleBookMaker with MobiBookBuilder) in the library folder of a
 * memory card "c/", starts the viewer headless and opens the book from the library.
 */
final class ReaderSetup {
    static final long WAIT = 20000;

    private ReaderSetup() {
    }

    /** The test book's bytes. */
    static byte[] book() throws Exception {
        InputStream in = ReaderSetup.class.getResourceAsStream("/testbook.prc");
        byte[] data = new byte[in.available()];
        int n = 0;
        while (n < data.length) {
            n += in.read(data, n, data.length - n);
        }
        return data;
    }

    /**
     * The book with its text records PalmDOC-compressed (literals and space pairs), as record 0's
     * compression 2 says.
     */
    static byte[] compressed(byte[] book) throws Exception {
        int count = (book[76] & 0xff) << 8 | book[77] & 0xff;
        java.io.ByteArrayOutputStream records = new java.io.ByteArrayOutputStream();
        byte[] pdb = new byte[78 + 8 * count + 2];
        System.arraycopy(book, 0, pdb, 0, 78);
        for (int r = 0; r < count; r++) {
            int start = offset(book, r);
            int end = r + 1 < count ? offset(book, r + 1) : book.length;
            int at = pdb.length + records.size();
            pdb[78 + 8 * r] = (byte) (at >> 24);
            pdb[79 + 8 * r] = (byte) (at >> 16);
            pdb[80 + 8 * r] = (byte) (at >> 8);
            pdb[81 + 8 * r] = (byte) at;
            pdb[83 + 8 * r] = (byte) r;
            if (r == 1 || r == 2) {
                // The builder's trailing byte is left out: the header announces no trailing entries.
                for (int i = start; i < end - 1; i++) {
                    int b = book[i] & 0xff;
                    int next = i + 1 < end - 1 ? book[i + 1] & 0xff : 0;
                    if (b == ' ' && next >= 0x40 && next <= 0x7f) {
                        records.write(next ^ 0x80);
                        i++;
                    } else if (b >= 9 && b <= 0x7f || b == 0) {
                        records.write(b);
                    } else {
                        records.write(1);
                        records.write(b);
                    }
                }
            } else {
                records.write(book, start, end - start);
            }
        }
        byte[] data = new byte[pdb.length + records.size()];
        System.arraycopy(pdb, 0, data, 0, pdb.length);
        System.arraycopy(records.toByteArray(), 0, data, pdb.length, records.size());
        data[offset(data, 0) + 1] = 2;
        return data;
    }

    static int offset(byte[] pdb, int record) {
        int at = 78 + 8 * record;
        return (pdb[at] & 0xff) << 24 | (pdb[at + 1] & 0xff) << 16 | (pdb[at + 2] & 0xff) << 8 | pdb[at + 3] & 0xff;
    }

    static void putBook(File home, String name, byte[] data) throws Exception {
        File folder = new File(Emulator.fileSystemRoot(home), "c/MyStuff/ebooks");
        folder.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(folder, name));
        out.write(data);
        out.close();
    }

    static LibraryForm start(File home) {
        Emulator.start(home, "com.ralvavex.j2me.gui.MainMidlet", "--impl", "org.microemu.cldc.file.FileSystem");
        Emulator.waitUntil("the library is built", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof LibraryForm;
            }
        }, WAIT);
        return (LibraryForm) Emulator.current();
    }

    /** Opens the library's row of the book, as Open on it does once it has the focus. */
    static void openRow(LibraryForm form, int row) {
        Item item = form.get(row);
        form.selectItem((ListItem) item);
        Command open = (Command) Emulator.field(form, "openCommand");
        ((ItemCommandListener) Emulator.field(item, Item.class, "commandListener")).commandAction(open, item);
    }

    /** Starts with the test book, opens it and leaves its contents screen for the first page. */
    static ReaderCanvas open(File home) throws Exception {
        putBook(home, "testbook.prc", book());
        openRow(start(home), 0);
        ContentsScreen contents = Emulator.waitFor(ContentsScreen.class, WAIT);
        command(contents, "backCommand");
        return Emulator.waitFor(ReaderCanvas.class, WAIT);
    }

    static PageView engine(ReaderCanvas reader) {
        return (PageView) Emulator.field(reader, "engine");
    }

    /** Presses the key of a game action (Canvas.LEFT, ...) on the reader. */
    static void action(ReaderCanvas reader, int gameAction) {
        Emulator.key(reader.getKeyCode(gameAction));
    }

    /** Fires one of the screen's commands, by its field name; the screen must offer it. */
    static void command(Displayable screen, String field) {
        if (!Emulator.commands(screen).contains(Emulator.field(screen, field))) {
            throw new AssertionError(field + " is not offered on " + Emulator.describe(screen));
        }
        onEventThread(() -> Emulator.press(screen, (Command) Emulator.field(screen, field)));
    }

    /** Selects a row of a list of places in the book (contents, hits, clips), as select on it does. */
    static void select(List list, int row) {
        onEventThread(() -> Emulator.select(list, row));
    }

    /**
     * Runs a press on the emulator's event thread, as the phone fires commands, and waits for it:
     * the reader's openDocument shows the reader and then changes its commands, which the display
     * reads while it shows it.
     */
    static void onEventThread(Runnable press) {
        boolean[] done = new boolean[1];
        Emulator.display().callSerially(() -> {
            press.run();
            done[0] = true;
        });
        Emulator.waitUntil("the press is handled", () -> done[0], WAIT);
    }

    static boolean shows(ReaderCanvas reader, String field) {
        return Emulator.commands(reader).contains(Emulator.field(reader, field));
    }

    /** Waits until the reader is on the page given (keys reach it through the event queue). */
    static void waitPage(final PageView engine, final int page) {
        Emulator.waitUntil("page " + page, new Emulator.Condition() {
            public boolean holds() {
                return engine.pages.getCurrentPage() == page;
            }
        }, WAIT);
    }
}
