/*
 * Shows the library as a form whose rows are built from a ContentIndex: one BookListItem or
 * FeedListItem per entry, then a final status row that counts the books. The detail mode (0, 1 or
 * 2), kept in the MIDlet's Preferences, decides how rows draw and which single details command is
 * offered; applyMode passes it to every row. commandAction handles exit and the details commands,
 * while handleCommand acts on the row at selectedIndex, which selectItem keeps current. savedIndex
 * records that row when a command runs, and restoreSelection shows the form and focuses that row
 * again. Dialog answers come back through onDialogResult, identified by a code.
 */
package unnamed;

import com.ralvavex.j2me.gui.MainMidlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class LibraryForm extends Form implements CommandListener, InputListener {

    /**
     * These codes tell onDialogResult which InputDialog reported back.
     */
    public int openCode = 100;
    public int removeCode = 200;
    public int infoCode = 300;
    /**
     * The model holds the book store and the library, and the rows are rebuilt from its entries.
     */
    private ContentIndex model = null;
    private LibraryController controller = null;
    public Command exitCommand = new Command(Messages.get(127), Command.EXIT, 1);
    public Command openCommand = new Command(Messages.get(21), Command.ITEM, 2);
    public Command addItemCommand = new Command(Messages.get(128), Command.ITEM, 5);
    public Command deleteItemCommand = new Command(Messages.get(131), Command.ITEM, 5);
    public Command webCommand = new Command(Messages.get(129), Command.ITEM, 6);
    public Command categoriesCommand = new Command(">>bkStore", Command.ITEM, 6);
    public Command enewsCommand = new Command(Messages.get(130), Command.ITEM, 7);
    public Command detailsNoneCommand = new Command(Messages.get(143), Command.ITEM, 10);
    public Command detailsShortCommand = new Command(Messages.get(144), Command.ITEM, 10);
    public Command detailsFullCommand = new Command(Messages.get(145), Command.ITEM, 10);
    public Command optionsCommand = new Command(Messages.get(11), Command.ITEM, 12);
    public Command helpCommand = new Command(Messages.get(6), Command.ITEM, 13);
    public Command aboutCommand = new Command(Messages.get(0), Command.ITEM, 14);
    public Command debugCommand = new Command(">> DEBUG", Command.ITEM, 100);
    public Command updateCommand = new Command(">> Update", Command.ITEM, 101);
    public Command cleanCommand = new Command(">> Clean", Command.ITEM, 102);
    public MainMidlet main;
    /**
     * This is the row recorded when a command runs; restoreSelection clamps it into range and
     * focuses it again.
     */
    private int savedIndex = 0;
    /**
     * This is the row the user is on. selectItem sets it and rebuild clamps it, and handleCommand
     * and the dialogs act on it.
     */
    private int selectedIndex = 0;

    public LibraryForm(MainMidlet main) {
        super(MainMidlet.APP_NAME);
        this.main = main;

        // The book store and the library both use the MIDlet's storage, so that storage must be
        // set before this form is built.
        BookStore store = new BookStore(main.storage);

        Library library = new Library(StorageFactory.create(), main.storage, new Downloader());

        this.model = new ContentIndex(store, library);

        this.controller = new LibraryController(this);
        // rebuild reads main.library.libDetails, so the MIDlet's Preferences must exist before
        // this constructor runs.
        rebuild();
        // Exit is the only command added here; updateCommands, called from rebuild, adds one
        // details command.
        addCommand(exitCommand);

        setCommandListener(this);
    }

    public final BookStore getModel() {
        return this.model.books;
    }

    public final void rebuild() {
        // Every row is dropped and rebuilt, including the status row, so afterwards size() equals
        // the number of entries plus one.
        deleteAll();

        boolean highlighted = false;
        int bookCount = 0;

        ContentEntry[] entries = this.model.getEntries();
        // The current detail mode decides both the row layout and which details command is
        // offered.
        int viewMode = this.main.library.libDetails;
        updateCommands(viewMode);

        for (int i = 0; i < entries.length; i++) {
            ContentEntry entry;
            // Category 0 marks a book, and any other category is treated as a feed holder. Only
            // books count toward the status text.
            if ((entry = entries[i]).getCategory() == 0) {
                append(new BookListItem(this, (BookInfo) entry, viewMode,
                        highlighted, this));
                bookCount++;
            } else {
                append(new FeedListItem(this, (FeedHolder) entry, viewMode,
                        highlighted, this));
            }

            // Rows alternate between plain and highlighted, starting with plain.
            highlighted = !highlighted;
        }

        // The selection is clamped before the status row is added, so it lands on an entry. With
        // no entries, size() is 0, which gives -1 and then 0.
        if (this.selectedIndex >= size()) {
            this.selectedIndex = size() - 1;
        }
        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        }

        StatusItem statusRow = null;

        String s;
        // One book gives a fixed text and no books give another fixed text. Two or more give the
        // count plus a message text; for example, 3 becomes "3 " followed by that text.
        if (bookCount == 1) {
            s = Messages.get(132);
        } else if (bookCount > 0) {
            s = String.valueOf(bookCount) + " "
                    + Messages.get(133);
        } else {
            s = Messages.get(134);
        }
        statusRow = new StatusItem(this, this, s);

        append(statusRow);

        if (this.selectedIndex < size() && (this.selectedIndex >= 0)) {
            try {
                // An IllegalStateException from setCurrentItem is ignored, so focusing never
                // interrupts a rebuild.
                Display.getDisplay(this.main).setCurrentItem(get(this.selectedIndex));
            } catch (IllegalStateException e) {
            }
        }
    }

    public final void repaintAll() {
        int itemCount = size();
        // The loop stops before the last row, which is the status row appended by rebuild.
        for (int i = 0; i < itemCount - 1; i++) {
            ((ListItem) get(i)).requestRepaint();
        }
        restoreSelection();
    }

    private void repaintFeeds() {
        int itemCount = size();
        for (int i = 0; i < itemCount - 1; i++) {
            ListItem item;
            // Only feed rows are repainted; this runs after the clean command deletes a feed
            // holder.
            if ((item = (ListItem) get(i)).isFeed()) {
                item.requestRepaint();
            }
        }
        restoreSelection();
    }

    public final void restoreSelection() {
        // savedIndex is clamped into the range 0 to size() - 1. An empty form gives 0, and the
        // focus step below is then skipped because 0 is not below size().
        if (this.savedIndex >= size()) {
            this.savedIndex = size() - 1;
        }
        if (this.savedIndex < 0) {
            this.savedIndex = 0;
        }

        // Shown here too: on some displays setCurrentItem only moves the focus.
        Display.getDisplay(this.main).setCurrent(this);
        if (this.savedIndex < size()) {
            try {
                this.selectedIndex = this.savedIndex;
                Display.getDisplay(this.main).setCurrentItem(get(this.selectedIndex));
            } catch (IllegalStateException e) {
            }
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        // The selected row is saved so that restoreSelection can return to it after this command
        // changes the screen.
        this.savedIndex = this.selectedIndex;

        if (command == this.exitCommand) {
            // notifyDestroyed does not make the platform call destroyApp, so parameters are saved
            // here before exiting.
            this.main.saveParameters();
            this.main.notifyDestroyed();
        } else if (command == this.detailsNoneCommand) {
            // Each details command stores its mode, then applies it to the rows and to the command
            // set.
            this.main.library.setLibDetails(0);
            applyMode();
        } else if (command == this.detailsShortCommand) {
            this.main.library.setLibDetails(1);
            applyMode();
        } else if (command == this.detailsFullCommand) {
            this.main.library.setLibDetails(2);
            applyMode();
        }
    }

    public final void handleCommand(Command command) {
        this.savedIndex = this.selectedIndex;
        // The selected row is read once, and each branch assumes a type; for example, openCommand
        // casts a row that is not a feed to BookListItem.
        ListItem item = (ListItem) get(this.selectedIndex);

        if (command == this.openCommand) {
            if (item.isFeed()) {
                openItem();
            } else {
                this.main.openBook(((BookListItem) item).getBook());
            }
        } else if (command == this.addItemCommand) {
            this.controller.addItem();
        } else if (command == this.deleteItemCommand) {
            this.controller.removeItem();
        } else if (command == this.webCommand) {

            String pid;
            // The decoded PID, or an empty string when none decodes, is added as a query parameter
            // to the platform request.
            if ((pid = PasswordCodec.decode(new PasswordPrompt().getStoredHash()))
                    == null) {
                pid = "";
            }
            try {
                this.main.platformRequest("http://www.ebookstore.example/mobile?pid=" + pid);
                // After a successful request, the MIDlet's flag is set, so the next startApp
                // passes true to showLibrary and the form is rebuilt.
                this.main.disableAutoStart();
            } catch (ConnectionNotFoundException e) {
                // If the platform cannot handle the request, an error alert with the exception's
                // message is shown over this form.
                Alert error = new Alert(String.valueOf(Messages.get(15)) + ":", String.valueOf(Messages.get(141)) + "\n" + e.getMessage(), null, AlertType.ERROR);

                Display.getDisplay(this.main).setCurrent(error, this);
            }
        } else if (command == this.categoriesCommand) {
            openCategories();
        } else if (command == this.enewsCommand) {
            openEnews();
        } else if (command == this.optionsCommand) {
            this.main.showOptions(this);
        } else if (command == this.helpCommand) {
            // This is the same help text the MIDlet shows when a newly created library has no
            // entries.
            Alert help = new Alert(Messages.get(6), Messages.getFormatted(142, new String[]{"\"miscellaneous\\ebooks\""}), null, AlertType.INFO);
            help.setTimeout(Alert.FOREVER);
            Display.getDisplay(this.main).setCurrent(help, this);
        } else if (command == this.aboutCommand) {
            this.main.showAbout(this);
        } else if (command == this.debugCommand) {
            Runtime.getRuntime().gc();
        } else if (command == this.updateCommand) {
            this.controller.updateAll();
        } else if (command == this.cleanCommand) {
            ((FeedListItem) item).holder.delete();
            repaintFeeds();
        }
    }

    public final void onDialogResult(int code, boolean accepted, InputDialog dialog) {
        ListItem item;

        // dialog.target holds the FeedListItem that the dialog was opened for.
        if (code == this.removeCode) {
            if (accepted) {
                this.controller.deleteEntry((FeedListItem) dialog.target);
            }
        } else if (code == this.openCode) {
            if (accepted) {
                this.controller.deleteEntry((FeedListItem) dialog.target);
            } else {
                FeedHolder holder = (FeedHolder) ((FeedListItem) dialog.target).data;
                BookInfo book = holder.getBook();
                this.main.openBook(book);
            }
        } else if (code == this.infoCode) {
            // An accepted info dialog adds the selected row's data to the model. When addEntry
            // refuses it, an error alert waits for the user to dismiss it. The rows are rebuilt in
            // either case.
            if (accepted) {
                item = (ListItem) get(this.selectedIndex);

                if (!this.model.addEntry(item.data)) {
                    Alert warning;
                    (warning = new Alert(String.valueOf(Messages.get(15))
                            + " :", Messages.get(14), null,
                            AlertType.ERROR)).setTimeout(Alert.FOREVER);

                    Display.getDisplay(this.main).setCurrent(warning, this);
                }

                rebuild();
            }
        }
    }

    public final void setMode(int keyCode) {
        this.savedIndex = this.selectedIndex;

        int current = this.main.library.libDetails;
        int newMode = current;
        // KEY_NUM0 cycles to the next mode through mapMode. KEY_NUM7, 8 and 9 select 0, 1 and 2.
        // Any other key reapplies the current mode.
        if (keyCode == Canvas.KEY_NUM0) {
            // For example, mode 2 with KEY_NUM0 moves back to mode 0.
            newMode = mapMode(current);
        }

        if (keyCode == Canvas.KEY_NUM7) {
            newMode = 0;
        } else if (keyCode == Canvas.KEY_NUM8) {
            newMode = 1;
        } else if (keyCode == Canvas.KEY_NUM9) {
            newMode = 2;
        }

        this.main.library.setLibDetails(newMode);

        applyMode();
    }

    /**
     * Mode 0 gives 1, mode 1 gives 2, and any other value gives 0.
     */
    private static int mapMode(int current) {
        int result;
        switch (current) {
            case 0: {
                result = 1;
                break;
            }

            case 1: {
                result = 2;
                break;
            }

            default: {
                result = 0;
            }
        }

        return result;
    }

    private void updateCommands(int mode) {
        // All three commands are removed first so that exactly one is present afterwards;
        // removeCommand ignores a command that is not there.
        removeCommand(this.detailsNoneCommand);
        removeCommand(this.detailsShortCommand);
        removeCommand(this.detailsFullCommand);

        // The command offered is for the next mode in the cycle: mode 0 offers short, 1 offers
        // full, 2 offers none, and any other value offers short.
        switch (mode) {
            case 0: {
                addCommand(this.detailsShortCommand);
                break;
            }

            case 1: {
                addCommand(this.detailsFullCommand);
                break;
            }

            case 2: {
                addCommand(this.detailsNoneCommand);
                break;
            }

            default: {
                addCommand(this.detailsShortCommand);
            }
        }
    }

    public final void applyMode() {
        int mode = this.main.library.libDetails;
        updateCommands(mode);

        int items;
        // An empty form gets only the command update.
        if ((items = size()) > 0) {
            ListItem first = (ListItem) get(0);
            ListItem last = (ListItem) get(items - 1);

            // If the first and last rows already have this mode, all rows are taken to have it and
            // none is changed. The last row is the status row, and it is updated together with the
            // others.
            if ((mode == first.mode) && (mode == last.mode)) {
                return;
            }

            for (int i = 0; i < items; i++) {
                ((ListItem) get(i)).setMode(mode);
            }
        }
    }

    private void openItem() {
        FeedHolder holder;
        // A holder that is a book opens immediately; any other holder first asks through an
        // InputDialog.
        if ((holder = ((FeedListItem) get(this.selectedIndex)).holder).isBook()) {
            BookInfo book = holder.getBook();
            this.main.openBook(book);
        } else {
            // The answer comes back through onDialogResult with openCode. target tells it which item was
            // meant.
            InputDialog dialog = new InputDialog(this.main, this.openCode, Messages.get(138), InputDialog.TEXT, this);
            dialog.setPrompt(Messages.get(139));

            dialog.target = get(this.selectedIndex);
            dialog.show();
        }
    }

    public final ListItem currentItem() {
        return (ListItem) get(this.selectedIndex);
    }

    public final void selectItem(ListItem item) {
        // Rows are matched by identity, and an item that is not in the form leaves selectedIndex
        // unchanged.
        int index = 0;
        boolean found = false;
        while ((!found) && (index < size())) {
            if (get(index) == item) {
                found = true;
                this.selectedIndex = index;
            }
            index++;
        }
    }

    public final void showPrevious() {
        int items;
        // The second-to-last row is the last entry before the status row, so this needs at least
        // one entry.
        if ((items = size()) > 1) {
            this.main.focusItem(get(items - 2));
        }
    }

    private void openCategories() {
        // New screens go through showScreen so the MIDlet remembers this form for
        // returnToPrevious.
        CategoryList list = new CategoryList(this.main);
        this.main.showScreen(list);
    }

    private void openEnews() {
        EnewsMenu menu = new EnewsMenu(this.main, this.model.library);
        this.main.showScreen(menu);
    }

    public final void refreshSelected() {
        // Both refresh methods do the same thing: refresh through the controller, then focus the
        // selected row again.
        this.controller.refresh();
        this.main.focusItem(currentItem());
    }

    public final void refreshCurrent() {
        this.controller.refresh();
        this.main.focusItem(currentItem());
    }
}
