/*
 * Runs the MIDlet life cycle and switches the display between the library form, the reader canvas
 * and short-lived screens. startApp shows a splash screen, loads messages and parameters from
 * storage, and builds the Preferences held in library. It then shows the library and may reopen
 * the last book. Opening a book puts a progress form on screen, stores the BookInfo in pendingBook
 * and runs openTask on a new thread. If that succeeds, the thread posts refreshTask through
 * callSerially, so the reader shows its contents on the event thread. showScreen and
 * returnToPrevious keep one step of back history in previousScreen, which resetReader clears along
 * with the reader.
 */
package com.ralvavex.j2me.gui;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.LibraryForm;
import unnamed.BookStore;
import unnamed.StoragePaths;
import unnamed.ReaderCanvas;
import unnamed.BookInfo;
import unnamed.DisplaySettings;
import unnamed.Preferences;
import unnamed.PasswordCodec;
import unnamed.PasswordPrompt;
import unnamed.StorageFactory;
import unnamed.OptionsForm;
import unnamed.Messages;
import unnamed.Archive;
import unnamed.PathRegistry;
import unnamed.SplashCanvas;
import unnamed.ProgressForm;
import unnamed.Parameters;

public class MainMidlet extends MIDlet implements CommandListener {

    /**
     * These constants appear in the about alert, and APP_NAME also titles the library form.
     */
    public static final String APP_NAME = "Ebook Viewer";
    public static final String APP_VERSION = "v5.2";
    public static final String APP_BUILD = "0021";
    
    /// [LIBRARY] Library UI form
    private LibraryForm libraryForm = null;
    /**
     * The reader is created lazily by getDisplaySettings or openTask, and resetReader sets it back
     * to null, so a later open builds a fresh canvas.
     */
    private ReaderCanvas reader = null;
    /**
     * This is the screen that was current before the last showScreen call; returnToPrevious shows
     * it once and then clears it.
     */
    private Displayable previousScreen = null;
    /**
     * This text is appended to the message of every alert that showLibrary displays.
     */
    private static String alertSuffix = "";

    private Parameters parameters = null;
    public Preferences library = null;
    public Archive storage = null;

    /**
     * The constructor and startApp read this to choose between PathRegistry storage and
     * StorageFactory storage; nothing in this class changes it.
     */
    private boolean hasDeviceStorage = true;
    /**
     * disableAutoStart sets this, and startApp passes it to showLibrary as fetchFlag, so an
     * existing library form is rebuilt instead of only repainted.
     */
    private boolean autoStartDisabled = false;
    /**
     * commandAction reacts only to this command, and it returns to the library.
     */
    public Command libraryCommand = new Command(">> Library", Command.EXIT, 0);

    /// ---------------------------------------------------------------------------
    /// APPLICATION LIFE CYCLE
    /// ---------------------------------------------------------------------------
    public MainMidlet() {
        // The search paths and default directory must be registered before startApp asks
        // PathRegistry for storage, readiness and the root.
        if (hasDeviceStorage) {
            StoragePaths paths = new StoragePaths();
            PathRegistry.setSearchPaths(paths.getSearchPaths());
            PathRegistry.setDefaultDirectory(paths.getDefaultDirectory());
        }
        // PasswordPrompt reads these static fields, so they are set before any prompt or about box
        // is built.
        PasswordPrompt.propertyName = "device.imei";
        PasswordPrompt.midlet = this;
        new Form(MainMidlet.APP_NAME);
    }

    public final void startApp() throws MIDletStateChangeException {
        Display display = Display.getDisplay(this);
        SplashCanvas canvas = new SplashCanvas();
        canvas.setFullScreenMode(true);
        display.setCurrent(canvas);

        try {
            // A failure to load messages is ignored, so start-up still continues to the library.
            Messages.load();
        } catch (Exception e) {
        }

        canvas.setProgress(20);

        this.parameters = new Parameters();
        canvas.setProgress(50);
        
        Alert noMemory = null;
        if (this.hasDeviceStorage) {
            this.storage = PathRegistry.getStorage();
            // The error alert is shown over the library; loading continues whatever the storage
            // state.
            if (!PathRegistry.isReady()) {
                noMemory = new Alert("", Messages.get(126), null, AlertType.ERROR);
            }
            // The parameter file sits under the storage root; the fallback branch opens the same
            // name in a StorageFactory archive with no root prefix.
            this.parameters.load(PathRegistry.getStorage(), PathRegistry.getRoot() + "ralvavex.par");
        } else {
            this.storage = StorageFactory.create();
            this.parameters.load(StorageFactory.create(), "ralvavex.par");
        }
        canvas.setProgress(70);

        // Preferences is built from the parameters after they are loaded. It must exist before
        // showLibrary, because LibraryForm's constructor calls rebuild, which reads
        // library.libDetails.
        this.library = new Preferences(this.parameters);
        showLibrary(this.autoStartDisabled, noMemory);

        // The last book is reopened only when openLib is false; openFile then replaces the library
        // screen with its progress form.
        if ((!this.library.openLib) && (this.library.lastBook != null)) {
            openFile(this.library.lastBook);
        }
    }

    public final BookStore getLibraryModel() {
        // The library form is created lazily, which requires library to be set already, because
        // the form's constructor reads the detail mode from it.
        if (this.libraryForm == null) {
            this.libraryForm = new LibraryForm(this);
        }
        return this.libraryForm.getModel();
    }

    public final DisplaySettings getDisplaySettings() {
        // The reader canvas is created lazily, so its display state exists even before any book is
        // opened.
        if (this.reader == null) {
            this.reader = new ReaderCanvas(this);
        }
        return this.reader.getDisplayState();
    }

    /**
     * The reader is closed and settings are flushed here, and by destroyApp.
     */
    public final void pauseApp() {
        if (this.reader != null) {
            this.reader.close(true);
        }
        saveParameters();
    }

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // Pausing and destroying share the same close-and-save path.
        pauseApp();
    }

    public final void showScreen(Displayable screen) {
        // The current screen is remembered before switching, so returnToPrevious can go back one
        // step.
        this.previousScreen = Display.getDisplay(this).getCurrent();
        // The library form is shown through restoreSelection, which calls setCurrent itself and
        // focuses the saved row again.
        if (screen == this.libraryForm) {
            this.libraryForm.restoreSelection();
        } else {
            Display.getDisplay(this).setCurrent(screen);
        }
    }

    public final void focusItem(Item item) {
        // setCurrentItem does not accept null, so a missing item is skipped.
        if (item != null) {
            Display.getDisplay(this).setCurrentItem(item);
        }
    }

    /// ---------------------------------------------------------------------------
    /// [LIBRARY] LIBRARY MANAGEMENT
    /// ---------------------------------------------------------------------------
    public final void showLibrary(boolean fetchFlag, Alert alert) {
        // The reader and the back screen are dropped first, so the next open builds a new
        // ReaderCanvas in openTask.
        resetReader();

        if (this.libraryForm == null) {
            this.libraryForm = new LibraryForm(this);
            // rebuild always appends a status row, so fewer than two items means there are no
            // entries. The help text is shown, unless the caller brings an alert of its own.
            if (this.libraryForm.size() < 2 && alert == null) {
                alert = new Alert(Messages.get(6), Messages.getFormatted(142, new String[]{"\"miscellaneous\\ebooks\""}), null, AlertType.INFO);
            }
        } else if (fetchFlag) {
            this.libraryForm.rebuild();
        } else {
            this.libraryForm.repaintAll();
        }

        if (alert != null) {
            // The user must dismiss the alert.
            alert.setTimeout(Alert.FOREVER);
            alert.setString(String.valueOf(alert.getString()) + MainMidlet.alertSuffix);
            // Posted after the form's own setCurrent (restoreSelection), which the display may
            // still hold queued and would show over the alert.
            final Alert shown = alert;
            Display.getDisplay(this).callSerially(new Runnable() {
                public void run() {
                    Display.getDisplay(MainMidlet.this).setCurrent(shown, MainMidlet.this.libraryForm);
                }
            });
        } else {
            this.libraryForm.restoreSelection();
        }
    }



    /// ---------------------------------------------------------------------------
    /// [LIBRARY] BOOK EVENTS
    /// ---------------------------------------------------------------------------
    private BookInfo pendingBook;
    private Runnable openTask = new Runnable() {
        private final MainMidlet midlet;

        {
            this.midlet = MainMidlet.this;
        }

        public final void run() {
            // The canvas is recreated if resetReader cleared it.
            if (MainMidlet.getReader(this.midlet) == null) {
                MainMidlet.setReader(this.midlet, new ReaderCanvas(this.midlet));
            }
            // openSource runs on this worker thread, and only when it reports success is
            // showContents posted to the event thread through refreshTask.
            if (MainMidlet.getReader(this.midlet).openSource(MainMidlet.getPendingBook(this.midlet))) {
                Display.getDisplay(this.midlet).callSerially(MainMidlet.getRefreshTask(this.midlet));
            }
        }
    };
    private Runnable refreshTask = new Runnable() {
        private final MainMidlet midlet;

        {
            this.midlet = MainMidlet.this;
        }

        public final void run() {
            MainMidlet.getReader(this.midlet).showContents();
        }
    };

    /**
     * The result is true once the open has started, not once the book has loaded, because loading
     * runs on openTask's thread. Any exception while building the BookInfo or starting the open
     * gives false.
     */
    public final boolean openFile(String link) {
        boolean success;
        try {
            BookInfo info = new BookInfo(link, this.storage);
            openBook(info);
            success = true;
        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    public final void openBook(BookInfo source) {
        Display display = Display.getDisplay(this);
        ProgressForm form = new ProgressForm(Messages.getFormatted(23, new String[]{source.statusText}));
        display.setCurrent(form);
        display.setCurrentItem(form.gauge);
        // pendingBook must be set before the thread starts, because openTask reads it through
        // getPendingBook.
        this.pendingBook = source;
        new Thread(this.openTask).start();
    }

    public final void returnToPrevious() {
        // With no remembered screen, the library is shown. Otherwise the remembered screen is
        // shown and then cleared, because showScreen has just overwritten it with the screen being
        // left.
        if (this.previousScreen == null) {
            showLibrary(false, null);
        } else {
            showScreen(this.previousScreen);
            this.previousScreen = null;
        }
    }



    /// ---------------------------------------------------------------------------
    /// [LIBRARY] COMMANDS
    /// ---------------------------------------------------------------------------
    public final void commandAction(Command command, Displayable displayable) {
        // Only libraryCommand is handled here; any other command on a screen that uses this
        // listener is ignored.
        if (command == this.libraryCommand) {
            showLibrary(false, null);
        }
    }

    public final void showAbout(Displayable parent) {
        String pid;
        // The PID line falls back to a message text when nothing can be decoded from the stored
        // hash.
        if ((pid = PasswordCodec.decode(new PasswordPrompt().getStoredHash()))
                == null) {
            pid = Messages.get(20);
        }

        Alert about = new Alert(Messages.get(19), "  " + APP_NAME + "\n"
                + "    " + APP_VERSION + "  -  Build " + APP_BUILD + "\n    PID: " + pid,
                null, AlertType.INFO);
        about.setTimeout(Alert.FOREVER);
        // The about alert waits until the user dismisses it, then returns to parent.
        Display.getDisplay(this).setCurrent(about, parent);
    }

    public final void showOptions(Displayable parent) {
        // The options form is shown through showScreen, so the current screen is remembered for
        // returnToPrevious.
        showScreen(new OptionsForm(this, parent));
    }

    public final void resetReader() {
        this.reader = null;
        this.previousScreen = null;
    }

    public final void refreshAll() {
        // Parameters are saved before the reader and the library rows are redrawn.
        saveParameters();
        if (this.reader != null) {
            this.reader.refreshDisplay();
        }
        if (this.libraryForm != null) {
            this.libraryForm.applyMode();
        }
    }

    public final void saveParameters() {
        try {
            // Nothing is flushed until startApp has created parameters, and an IOException during
            // the flush is ignored.
            if (this.parameters != null) {
                Parameters.flush();
            }
        } catch (IOException e) {
        }
    }

    public final void disableAutoStart() {
        this.autoStartDisabled = true;
    }

    /**
     * These static accessors let the anonymous Runnables reach the private fields.
     */
    public static ReaderCanvas getReader(MainMidlet midlet) {
        return midlet.reader;
    }

    public static void setReader(MainMidlet midlet, ReaderCanvas reader) {
        midlet.reader = reader;
    }

    public static BookInfo getPendingBook(MainMidlet midlet) {
        return midlet.pendingBook;
    }

    public static Runnable getRefreshTask(MainMidlet midlet) {
        return midlet.refreshTask;
    }
}
