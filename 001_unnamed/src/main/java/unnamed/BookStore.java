package unnamed;

import java.util.Vector;

/**
 * The books of the library: the PDB books found in the search folders, each time the list is
 * asked for, and the entries added to it. A file that cannot be read as a book is listed as an
 * error entry.
 */
public final class BookStore {
    private static final String[] EXTENSIONS = {".prc", ".pdb", ".mobi"};

    private final Archive archive;
    private final Vector added = new Vector();

    public BookStore(Archive archive) {
        this.archive = archive;
    }

    public final BookInfo[] getBooks() {
        Vector books = new Vector();
        String[] folders = PathRegistry.getSearchPaths();
        for (int f = 0; f < folders.length; f++) {
            String[] names = archive.list(folders[f]);
            for (int i = 0; i < names.length; i++) {
                if (isBook(names[i])) {
                    books.addElement(open(folders[f] + names[i]));
                }
            }
        }
        for (int i = 0; i < added.size(); i++) {
            books.addElement(added.elementAt(i));
        }
        BookInfo[] result = new BookInfo[books.size()];
        books.copyInto(result);
        return result;
    }

    /**
     * Adds an entry to the list; false when one with its path is listed already.
     */
    public final boolean addBook(BookInfo book) {
        BookInfo[] books = getBooks();
        for (int i = 0; i < books.length; i++) {
            if (books[i].path.equals(book.path)) {
                return false;
            }
        }
        added.addElement(book);
        return true;
    }

    private static boolean isBook(String name) {
        String lower = name.toLowerCase();
        for (int i = 0; i < EXTENSIONS.length; i++) {
            if (lower.endsWith(EXTENSIONS[i])) {
                return true;
            }
        }
        return false;
    }

    private BookInfo open(String path) {
        try {
            return new BookInfo(path, archive);
        } catch (Exception e) {
            return new BookInfo(path);
        }
    }
}
