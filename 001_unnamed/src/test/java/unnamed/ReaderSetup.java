package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

import harness.Emulator;

/**
 * Puts the test book (built by TestBookMaker with MobiBookBuilder) in the library folder of a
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
        Emulator.press(contents, (Command) Emulator.field(contents, "backCommand"));
        return Emulator.waitFor(ReaderCanvas.class, WAIT);
    }

    static PageView engine(ReaderCanvas reader) {
        return (PageView) Emulator.field(reader, "engine");
    }

    /** Presses the key of a game action (Canvas.LEFT, ...) on the reader. */
    static void action(ReaderCanvas reader, int gameAction) {
        Emulator.key(reader.getKeyCode(gameAction));
    }

    /** Fires one of the reader's commands, by its field name. */
    static void command(Displayable screen, String field) {
        Emulator.press(screen, (Command) Emulator.field(screen, field));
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
