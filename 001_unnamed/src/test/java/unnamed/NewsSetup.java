package unnamed;

import java.io.File;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;

import harness.Emulator;
import stubs.books.BookStoreServer;

/**
 * Starts the book store / e-news / extract stand-in, points the JVM's HTTP proxy at it (the viewer
 * names its hosts in the code), then starts the viewer headless with a memory card "c/".
 */
final class NewsSetup {
    static final long WAIT = 10000;

    private NewsSetup() {
    }

    static BookStoreServer start(File home) throws Exception {
        BookStoreServer server = BookStoreServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        new File(Emulator.fileSystemRoot(home), "c").mkdirs();
        Emulator.start(home, "com.ralvavex.j2me.gui.MainMidlet", "--impl", "org.microemu.cldc.file.FileSystem");
        started();
        return server;
    }

    /**
     * Waits until the start has put its last screen in place of the splash (the library, an alert
     * over it, or the last book), so that no screen of the start comes after a test's first step.
     */
    static LibraryForm started() throws Exception {
        Emulator.waitUntil("the start ends", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() != null && !(Emulator.current() instanceof SplashCanvas);
            }
        }, WAIT);
        return libraryForm();
    }

    static LibraryForm libraryForm() throws Exception {
        Emulator.waitUntil("the library is built", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.field(Emulator.midlet(), "libraryForm") != null;
            }
        }, WAIT);
        return (LibraryForm) Emulator.field(Emulator.midlet(), "libraryForm");
    }

    /** Fires a library command from the status row, the last one. */
    static void libraryCommand(String label) throws Exception {
        LibraryForm form = libraryForm();
        Emulator.pressItem(form.get(form.size() - 1), label);
    }

    /** Waits until the list shows a row containing the text (its search is done), and chooses it. */
    static void choose(final List list, final String rowText) {
        Emulator.waitUntil("a row '" + rowText + "'", new Emulator.Condition() {
            public boolean holds() {
                return index(list, rowText) >= 0 && selectCommand(list) != List.SELECT_COMMAND;
            }
        }, WAIT);
        list.setSelectedIndex(index(list, rowText), true);
        Emulator.press(list, selectCommand(list));
    }

    /** The list's own select command, the one the emulator fires when a row is chosen. */
    static Command selectCommand(List list) {
        Command c = (Command) Emulator.field(list, List.class, "selCommand");
        return c == null ? List.SELECT_COMMAND : c;
    }

    private static int index(List list, String rowText) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).indexOf(rowText) >= 0) {
                return i;
            }
        }
        return -1;
    }

    /** Waits until the screen is shown and has a command whose label starts with the text. */
    static Command waitForCommand(final Displayable screen, final String start) {
        final Command[] found = new Command[1];
        Emulator.waitUntil("a command '" + start + "...'", new Emulator.Condition() {
            public boolean holds() {
                for (Command c : Emulator.commands(screen)) {
                    if (c.getLabel().startsWith(start)) {
                        found[0] = c;
                    }
                }
                return found[0] != null && Emulator.current() == screen;
            }
        }, WAIT);
        return found[0];
    }

    /**
     * The first feed row titled so, or null; null too while the list is rebuilt (its status row
     * comes last).
     */
    static FeedListItem feedRow(String title) throws Exception {
        LibraryForm form = libraryForm();
        if (form.size() == 0 || !(form.get(form.size() - 1) instanceof StatusItem)) {
            return null;
        }
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item instanceof FeedListItem && ((FeedListItem) item).holder.feed.title.equals(title)) {
                return (FeedListItem) item;
            }
        }
        return null;
    }

    /**
     * Waits until the reader has opened the book at a path ending so and shows it (its text, or its
     * contents first).
     */
    static void waitForOpenBook(final String pathEnd) {
        Emulator.waitUntil("the reader shows " + pathEnd, new Emulator.Condition() {
            public boolean holds() {
                ReaderCanvas reader = (ReaderCanvas) Emulator.field(Emulator.midlet(), "reader");
                Object shown = Emulator.current();
                return reader != null && ((PageView) Emulator.field(reader, "engine")).book.path.endsWith(pathEnd)
                        && (shown == reader || shown instanceof ContentsScreen);
            }
        }, WAIT);
    }

    /** Waits until a subscription has rebuilt the library with the feed's row and shown it again. */
    static void waitForFeedRow(final String title) {
        Emulator.waitUntil("a feed row '" + title + "'", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return feedRow(title) != null && Emulator.current() == libraryForm();
            }
        }, WAIT);
    }
}
