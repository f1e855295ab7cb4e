/*
 * Shows a book page by page on a MIDP canvas and turns keys and menu commands into calls on a
 * PageView engine, whose layout, pager, cursor, markers, selector and searcher parts do the
 * reading work. paint renders the layout into an off-screen image, adds a status icon and a
 * progress bar, and copies the image to the screen, turned a quarter turn in full screen mode.
 * Most actions end in refreshCommands, which rebuilds the menu from the engine's current markers,
 * cursor, history and last search and then asks for a repaint. Two flags, markingMode and
 * highlightMode, switch the keys and the menu between reading and text selection. InputDialog
 * results come back through onDialogResult and are matched by request id.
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
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Holds one open book at a time in currentSource. After a jump into another book, previousSource
 * keeps the old one so that returnCommand can reopen it.
 */
public final class ReaderCanvas extends Canvas implements CommandListener, InputListener
{
    /**
     * Dialog identifiers. onDialogResult treats results with noteRequestId as note text and those
     * with gotoPageRequestId as a page number.
     */
    private int noteRequestId = 100;
    /**
     * Both ids are passed to the InputDialog constructors in commandAction. If they were equal,
     * every result would be taken as a note, because onDialogResult tests noteRequestId first.
     */
    private int gotoPageRequestId = 200;

    /**
     * Provides the storage, the Preferences object in library and the Display used for every
     * screen change in this class.
     */
    private final MainMidlet midlet;
    /** The text reading engine of this canvas. */
    private PageView engine;
    /**
     * Built from the layout's settings. paint sets its graphics field to a fresh buffer before
     * each render.
     */
    private GraphicsContext renderer;
    /** Indicates if the display is full screen. */
    private boolean fullScreen = false;

    /**
     * markingMode is on while the selector is active. highlightMode marks a selection started by
     * highlightCommand; inside marking mode it makes the arrow keys extend the selection instead
     * of moving it.
     */
    private boolean markingMode = false, highlightMode = false;

    /**
     * The book shown now. Its textLength scales the progress bar, and its statusText seeds the
     * search history screen.
     */
    private BookInfo currentSource;
    /**
     * Set only by openDocument when an entry leads into a different book, and cleared by
     * restorePreviousSource. While it is non-null, addReaderCommands offers returnCommand.
     */
    private BookInfo previousSource = null;

    /**
     * Loaded once in the constructor. paintIndicators draws at most one of these icons, in the top
     * right corner.
     */
    private final Image linkIcon, extLinkIcon, imageModeIcon, infoIcon, bookmarkIcon, noteIcon, highlightIcon;

    /**
     * Empty until startSearch runs. refreshCommands adds a search again command only when this
     * text is non-empty.
     */
    private String lastSearch = "";

    /**
     * Set by showContents. addReaderCommands adds contentsCommand only while this is true.
     */
    private boolean hasContents;

    /**
     * commandAction tells commands apart by identity. markCommand and unmarkCommand share priority
     * 7, and addNoteCommand and removeNoteCommand share 8, because refreshCommands shows only one
     * of each pair. The prev and back commands each come as a BACK type command plus an ITEM type
     * twin used in full screen. The last four commands form the selection mode menu.
     */
    private Command
            followLinkCommand = new Command(Messages.get(40),Command.ITEM,1),
            imageCommand = new Command(Messages.get(42),Command.ITEM,1),
            searchFromHereCommand = new Command(Messages.get(146),Command.ITEM,2),
            searchFromStartCommand = new Command(Messages.get(147),Command.ITEM,2),
            prevCommand = new Command(Messages.get(43),Command.BACK,3),
            prevFullCommand = new Command(Messages.get(43),Command.ITEM,3),
            backCommand = new Command(Messages.get(44),Command.BACK,4),
            backFullCommand = new Command(Messages.get(44),Command.ITEM,4),
            contentsCommand = new Command(Messages.get(41),Command.ITEM,5),
            editNoteCommand = new Command(Messages.get(45),Command.ITEM, 6),
            markCommand = new Command(Messages.get(46),Command.ITEM, 7),
            unmarkCommand = new Command(Messages.get(47),Command.ITEM, 7),
            addNoteCommand = new Command(Messages.get(48),Command.ITEM, 8),
            removeNoteCommand = new Command(Messages.get(50),Command.ITEM, 8),
            goToStartCommand = new Command(Messages.get(51),Command.ITEM,10),
            goToPageCommand = new Command(Messages.get(52),Command.ITEM,11),
            searchCommand = new Command(Messages.get(53),Command.ITEM, 12),
            optionsCommand = new Command(Messages.get(11),Command.ITEM,15),
            helpCommand = new Command(Messages.get(12),Command.ITEM,16),

            clipCommand = new Command(Messages.get(54),Command.ITEM, 1),
            highlightCommand = new Command(Messages.get(49),Command.ITEM, 2),
            cancelSelectCommand = new Command(Messages.get(1),Command.CANCEL, 5),
            returnCommand = new Command(Messages.get(55),Command.BACK, 2);

    /**
     * Constructor. Initializes some helper objects and adds appropriate commands.
     * @param parent The MIDlet's main class.
     */
    public ReaderCanvas(MainMidlet parent)
    {
        midlet = parent;

        // The canvas handles its own commands in commandAction.
        setCommandListener(this);

        Archive bookSource = midlet.storage;
        FontFaces fontProvider = new FontFaces();
        ImageDecoder imageDecoder = new ImageDecoder();
        PasswordPrompt drmHandler = new PasswordPrompt();

        // The engine receives the storage, font, image and password helpers. The rest of this
        // class works through its layout, pager, cursor, markers, selector and searcher members.
        engine = new PageView(bookSource, fontProvider, imageDecoder, drmHandler);
        renderer = new GraphicsContext(engine.layout.getSettings());

        // The full screen flag is read from the stored preferences. refreshDisplay later compares
        // this field against them to detect a change.
        fullScreen = midlet.library.fullScreen;
        setFullScreenMode(fullScreen);

        // In full screen the page is laid out with width and height swapped, because paint turns
        // the buffer a quarter turn. Otherwise 11 pixels are kept free at the bottom for the strip
        // that paintProgressBar draws.
        if (fullScreen)
            engine.layout.setSize(getHeight(), getWidth());
        else
            engine.layout.setSize(getWidth(), getHeight() - 11);

        linkIcon = Messages.loadImage("link.png");
        extLinkIcon = Messages.loadImage("extLink.png");
        imageModeIcon = Messages.loadImage("imageMode.png");
        infoIcon = Messages.loadImage("info.png");
        bookmarkIcon = Messages.loadImage("bookmark.png");
        noteIcon = Messages.loadImage("note.png");
        highlightIcon = Messages.loadImage("highlight.png");

        // hasContents and previousSource still hold their defaults here, false and null, so
        // neither contentsCommand nor returnCommand is added yet.
        addReaderCommands();

        // In full screen both back commands are present, which matches what refreshCommands keeps
        // in that mode.
        if (fullScreen)
            addCommand(backFullCommand);

        addCommand(backCommand);
    }

    /**
     * Called when a dialog is closed.
     * @param ret Identifier of the dialog.
     * @param ok True if the pressed button is `ok'.
     * @param t The `InputDialog' object that holds input data.
     */
    public final void onDialogResult(int ret, boolean ok, InputDialog t)
    {
        // Cancelled dialogs, and results with any other id, change nothing.
        if (ret == noteRequestId)
        {
            if (ok)
            {
                // addNote receives the entered text. A false return shows an error alert and
                // leaves the menu unchanged.
                if (!engine.markers.addNote(t.getText()))
                {
                    Alert alert;
                    alert = new Alert(Messages.get(15),Messages.get(58),null,AlertType.ERROR);

                    alert.setTimeout(Alert.FOREVER);
                    showAfterDialog(alert);

                    return;
                }

                // The menu is rebuilt so that removeNoteCommand replaces addNoteCommand for a page
                // that now carries a note.
                refreshCommands();
            }
        }
        else
        {
            if (ret == gotoPageRequestId)
            {
                if (ok)
                {
                    // The text comes from a NUMERIC field limited to 9 characters, as set up in
                    // commandAction.
                    String pageStr = t.getText();
                    int page;

                    // The empty and lone minus tests come first so parseInt never sees "" or "-".
                    // Page is only assigned for a number, and must be in 1..page count.
                    if (pageStr.equals("") || pageStr.equals("-") || (page = Integer.parseInt(pageStr)) < 1 || page > engine.pages.getPageCount())
                    {
                        Alert alert;
                        alert = new Alert(Messages.get(15),Messages.get(59),null,AlertType.ERROR);

                        alert.setTimeout(Alert.FOREVER);
                        showAfterDialog(alert);

                        return;
                    }

                    // The page number is 1-based, as checked above. With 40 pages, an entry of 40
                    // is accepted and 41 shows the error alert.
                    engine.pager.goToPage(page);
                    refreshCommands();
                }
            }
        }
    }

    /** Shows an alert over this canvas once the closed dialog has handed the display back. */
    private void showAfterDialog(final Alert alert)
    {
        // callSerially runs the switch after the event now being handled. The second argument to
        // setCurrent makes this canvas the screen shown once the alert is dismissed.
        Display.getDisplay(midlet).callSerially(new Runnable()
        {
            public void run()
            {
                Display.getDisplay(midlet).setCurrent(alert, ReaderCanvas.this);
            }
        });
    }

    /** @return The display settings of the engine. */
    public final DisplaySettings getDisplayState() { return engine.layout.getSettings(); }

    /**
     * Opens the given file. Displays an alert if the file could not be loaded.
     * @param e Book to open.
     * @return `true' if the book was loaded successfully, false if instead an exception was thrown.
     */
    public final boolean openSource(BookInfo e)
    {
        // A kind of -1 is rejected before any loading: an alert naming the file is shown over the
        // library, and false is returned.
        if (e.kind == -1)
        {
            String path = e.path;
            // The name is cut after the later of the last slash and the last backslash. For
            // books/a\b.txt the slash is at 5 and the backslash at 7, so 7 wins and b.txt remains.
            // With no separator both indexes are -1, and the whole path is kept.
            int lastSlash = Math.max(path.lastIndexOf('/'),-1);
            int lastSeparator = Math.max(path.lastIndexOf('\\'),lastSlash);
            String clippedFName = path.substring(lastSeparator + 1);

            Alert alert = null;
            alert = new Alert(Messages.get(17) + " :",Messages.getFormatted(25, new String[]{clippedFName}),null,null);

            midlet.showLibrary(false,alert);

            return false;
        }

        // currentSource is set before loading, so it already names this book if openBook throws.
        currentSource = e;

        try
        {
            // On success the display is left to the caller; this method changes the screen only on
            // failure.
            engine.openBook(e, true);
            return true;
        }
        catch (DrmException ex)
        {
            String msg = ex.getMessage();
            String alertStr;

            // The messages are compared by reference against the DrmException constants, so only
            // those exact String objects select a specific text. Any other message, even an equal
            // string built elsewhere, falls through to the generic text at the end.
            if (msg == DrmException.MALFORMED_FILE)
                alertStr = Messages.get(27);
            else if (msg == DrmException.TAMPERED_FILE)
                alertStr = Messages.get(37);
            else if (msg == DrmException.NO_HANDLER)
                alertStr = Messages.get(33);
            else if (msg == DrmException.READER_VERSION)
                alertStr = Messages.get(26);
            else if (msg == DrmException.WRONG_USER)
            {
                // For a wrong user, the alert includes the stored hash passed through
                // PasswordCodec.decode when a stored hash exists. Otherwise a plain message is
                // shown.
                PasswordPrompt pinDialog = new PasswordPrompt();

                if (pinDialog.getStoredHash() != null)
                    alertStr = Messages.getFormatted(30, new String[]{PasswordCodec.decode(pinDialog.getStoredHash())});
                else
                    alertStr = Messages.get(20);
            }
            else if (msg == DrmException.INVALID_USER_ID)
                alertStr = Messages.get(35);
            else if (msg == DrmException.CARD_REQUIRED)
                alertStr = Messages.get(32);
            else if (msg == DrmException.CARD_UNREADABLE)
                alertStr = Messages.get(38);
            else if (msg == DrmException.EXTRACTION_FAILED)
                alertStr = Messages.get(29);
            else if (msg == DrmException.UNSUPPORTED_PIL)
                alertStr = Messages.get(28);
            else
                alertStr = Messages.get(39);

            Alert alert = null;
            alert = new Alert(Messages.get(17) + " :", alertStr, null, null);

            // Each failure path shows the library with an alert, and false is returned at the end
            // of the method.
            midlet.showLibrary(false, alert);
        }
        catch (Exception ex)
        {
             // Any other exception gets the generic load error text.
             Alert alert;
             alert = new Alert(Messages.get(17) + " :", Messages.get(39), null, null);

             midlet.showLibrary(false,alert);
        }

        return false;
    }

    /**
     * Loads and displays the contents screen, or this canvas if the book has no contents.
     */
    public final void showContents()
    {
        // A null cursor means there are no contents. The result is recorded in hasContents so that
        // later calls to addReaderCommands keep or leave out contentsCommand.
        ResultCursor cursor = engine.getContents();

        hasContents = cursor != null;

        if (hasContents)
        {
            Display.getDisplay(midlet).setCurrent(new ContentsScreen(midlet, this, cursor));
            // contentsCommand is added here at once, because addReaderCommands reads hasContents
            // only when it runs again.
            addCommand(contentsCommand);
        }
        else
            Display.getDisplay(midlet).setCurrent(this);
    }

    /** Invoked when a marker is added. */
    public final void onMarkerAdded(Marker m)
    {
        // The marker is stored first, so that the menu rebuilt below sees it on the current page.
        engine.markers.add(m);

        // The prev command for the current mode is added while the pager has history.
        // refreshCommands makes the same choice and also removes the other mode's prev command.
        if (engine.pager.canGoBack())
        {
            if (fullScreen)
                addCommand(prevFullCommand);
            else
                addCommand(prevCommand);
        }

        refreshCommands();
    }

    /**
     * Starts a new query.
     * @param what Text to search for.
     * @param op Operation to apply on this text data.
     * @param wholeWord Whether to search for whole words or not.
     * @param caseSensitive Whether to make case-sensitive comparisons.
     */
    public final void startSearch(String what, int op, boolean wholeWord, boolean caseSensitive)
    {
        // The text is kept so that the search again commands can repeat it later.
        lastSearch = what;
        int optionFlags = op;

        // The whole word and case flags are ORed into op as the values 8 and 0x10. For op 1 with
        // both set, optionFlags is 1 | 8 | 0x10 = 25.
        if (wholeWord)
            optionFlags |= 8;
        if (caseSensitive)
            optionFlags |= 0x10;

        // The same Navigator instance is first passed to the searcher and then shown as the
        // current screen.
        Navigator resultScr = new Navigator(midlet, this);
        engine.searcher.search(resultScr, lastSearch, optionFlags);
        midlet.showScreen(resultScr);
    }

    /** Helper to update the menus related to the search again operation. */
    public final void updateSearchAgainCommands()
    {
        // Both commands are removed first, so the menu holds at most one search again command.
        removeCommand(searchFromHereCommand);
        removeCommand(searchFromStartCommand);

        int curSearchOpt = midlet.library.searchOption;
        
        // Search options 0 and 1 use searchFromHereCommand, and any other value uses
        // searchFromStartCommand.
        if (curSearchOpt == 0 || curSearchOpt == 1)
            addCommand(searchFromHereCommand);
        else
            addCommand(searchFromStartCommand);
    }

    /** Paints the canvas to buffer. */
    public final void paint(Graphics g)
    {
        int width = getWidth();
        int height = getHeight();

        Image buf;
        Graphics bufG;

        // A new buffer is made on each paint. In full screen its sides are swapped to match the
        // size given to the layout in the constructor and in refreshDisplay.
        buf = fullScreen ? Image.createImage(height, width) : Image.createImage(width, height);
        bufG = buf.getGraphics();

        // The renderer draws through this field, so the field must point at the buffer before
        // render is called.
        renderer.graphics = bufG;
        engine.layout.render(renderer);
        // The indicator and the progress bar are drawn after the page, so they sit on top of the
        // text.
        paintIndicators(bufG);

        // The progress bar is left out in full screen, where the layout uses the whole height.
        if (!fullScreen)
            paintProgressBar(bufG);

        // In full screen the buffer, created height wide and width tall, is drawn turned 90
        // degrees clockwise, so it fills the screen from (0,0). A sprite turned about a reference
        // pixel lands elsewhere where the platform keeps the sprite's unturned size.
        g.drawRegion(buf, 0, 0, buf.getWidth(), buf.getHeight(), fullScreen ? Sprite.TRANS_ROT90 : Sprite.TRANS_NONE, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /** Helper function to paint status indicators (e.g for a link). */
    private void paintIndicators(Graphics g)
    {
        // At most one icon is drawn. Later checks override earlier ones, so the order of the steps
        // below sets the precedence.
        Image inds = null;
        Marker[] markers = engine.markers.getCurrent();

        if (markers != null && markers.length > 0)
        {
            for (int i = 0; i < markers.length; ++i)
            {
                // A note marker always takes the note icon. A bookmark takes the bookmark icon
                // only if no icon was chosen yet. For markers of types 1 then 2 the result is the
                // note icon, and for types 2 then 1 it also stays the note icon.
                inds = markers[i].type == 2 ? noteIcon : inds == null && markers[i].type == 1 ? bookmarkIcon : inds;
            }
        }

        // Cursor types 0, 1, 5 and 6 choose the link, external link, image and info icons over any
        // marker icon. Any other type keeps the marker choice.
        if (engine.cursor.getType() != -1)
        {
            inds = engine.cursor.getType() == 0 ? linkIcon : engine.cursor.getType() == 1 ? extLinkIcon : inds;
            inds = engine.cursor.getType() == 5 ? imageModeIcon : inds;
            inds = engine.cursor.getType() == 6 ? infoIcon : inds;
        }

        // Highlight mode overrides every other indicator.
        if (highlightMode)
            inds = highlightIcon;

        // The icon is drawn at the top right, using the clip width as the buffer's width.
        if (inds != null)
            g.drawImage(inds, g.getClipWidth(), 0, Graphics.RIGHT | Graphics.TOP);
    }

    /** Helper function to paint the page progress bar*/
    private void paintProgressBar(Graphics g)
    {
        // The caller's colour is saved here and restored at the end.
        int saveClr = g.getColor();
        // 11 is the strip height that the non full screen layout leaves free at the bottom.
        int height = 11;

        g.setColor(engine.layout.getSettings().background);
        g.fillRect(0, g.getClipHeight() - height, g.getClipWidth(), height);

        // The value from getProgress is drawn as text at the right end of the strip.
        int totalPages = engine.pages.getProgress();
        Font pageFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        g.setFont(pageFont);
        String s = Integer.toString(totalPages);

        int numWidth = pageFont.charsWidth(s.toCharArray(), 0, s.length());
        int ascent = pageFont.getBaselinePosition();
        // The text top is set at clip height minus the font's baseline position when that position
        // exceeds 11, and at clip height minus 11 otherwise. With a baseline of 14 on a buffer 200
        // pixels high, textY is 186 and the string is drawn at 185.
        int textY = ascent > height ? g.getClipHeight() - ascent : g.getClipHeight() - height;

        g.setColor(getDisplayState().progressColor);
        g.drawString(s, g.getClipWidth() - 1, textY - 1, Graphics.RIGHT | Graphics.TOP);

        int showPage = engine.pages.getPosition();

        // The track starts at x 4. Its width is the strip width less the number's width and 10
        // pixels.
        g.setColor(0xDFDFFF);
        g.fillRoundRect(4, g.getClipHeight()-11, g.getClipWidth()-numWidth-10, 8, 4, 4);
        g.setColor(0x5f5fff);

        // The filled length is the track width times getPosition divided by the book's textLength.
        // The arithmetic is done in long so the product cannot overflow int. For a 200 pixel
        // track, position 5000 and length 20000, the result is 50.
        int barLen = (int)((long)(g.getClipWidth()-numWidth-10) * (long)showPage / (long)currentSource.textLength);

        // The length is capped at the track width when the position runs past the text length.
        barLen = barLen > g.getClipWidth()-numWidth-10 ? g.getClipWidth()-numWidth-10 : barLen;

        g.fillRoundRect(4, g.getClipHeight()-11, barLen, 8, 4, 4);

        g.setColor(saveClr);
    }

    /** Adds the regular reader commands to the menu. */
    private void addReaderCommands()
    {
        // returnCommand is offered only while a previous book is remembered, and contentsCommand
        // only when showContents found contents.
        if (previousSource != null)
            addCommand(returnCommand);
        if (hasContents)
            addCommand(contentsCommand);

        // markCommand and addNoteCommand are added in their default form. refreshCommands swaps
        // them for unmarkCommand and removeNoteCommand when the page has such markers.
        addCommand(editNoteCommand);
        addCommand(markCommand);
        addCommand(addNoteCommand);
        addCommand(goToStartCommand);
        addCommand(goToPageCommand);
        addCommand(searchCommand);
        addCommand(optionsCommand);
        addCommand(helpCommand);
    }

    /** Removes all reader commands from the menu. */
    private void removeAllCommands()
    {
        // Every reader command is taken off except returnCommand and, in full screen, backCommand.
        // This includes the search again, link, image and prev commands.
        removeCommand(contentsCommand);
        removeCommand(editNoteCommand);
        removeCommand(markCommand);
        removeCommand(addNoteCommand);
        removeCommand(unmarkCommand);
        removeCommand(removeNoteCommand);
        removeCommand(goToStartCommand);
        removeCommand(goToPageCommand);
        removeCommand(searchCommand);
        removeCommand(searchFromStartCommand);
        removeCommand(searchFromHereCommand);
        removeCommand(optionsCommand);
        removeCommand(helpCommand);
        removeCommand(followLinkCommand);
        removeCommand(imageCommand);
        removeCommand(prevCommand);
        removeCommand(prevFullCommand);

        if (!fullScreen)
            removeCommand(backCommand);

        removeCommand(backFullCommand);
    }

    /** Adds the commands for text selection mode to the menu. */
    private void addSelectionCommands()
    {
        // removeSelectionCommands takes off exactly these three commands.
        addCommand(clipCommand);
        addCommand(cancelSelectCommand);
        addCommand(highlightCommand);
    }

    /** Removes the commands for text selection mode from the menu. */
    private void removeSelectionCommands()
    {
        removeCommand(clipCommand);
        removeCommand(cancelSelectCommand);
        removeCommand(highlightCommand);
    }

    /**
     * Implementation of the command listener.
     * @param c The command to process.
     * @param d The displayable the command was performed on.
     */
    public final void commandAction(Command c, Displayable d)
    {
        // Commands are matched by identity against the fields, so each Command object leads to one
        // branch.
        if (c == followLinkCommand)
            followLink();
        else if (c == imageCommand)
            showImage();
        else if (c == searchFromHereCommand || c == searchFromStartCommand)
        {
            // Search from here repeats the last search with op 1, and search from start repeats it
            // with op 2. Both use the stored whole word and match case preferences.
            int opt = c == searchFromHereCommand ? 1 : 2;
            Preferences lib = midlet.library;

            startSearch(lastSearch, opt, lib.wholeWord, lib.matchCase);
        }
        else if (c == prevCommand || c == prevFullCommand)
        {
            // With no history left, only prevCommand is removed. Otherwise the pager steps back
            // and the menu is rebuilt, which drops both prev commands once the history runs out.
            if (!engine.pager.canGoBack())
                removeCommand(prevCommand);
            else
            {
                engine.pager.goBack();
                refreshCommands();
            }
        }
        else if (c == backFullCommand || c == backCommand)
            close(false);
        else if (c == contentsCommand)
        {
            // The contents are fetched again each time, and a new screen is built over them.
            ResultCursor cursor = engine.getContents();
            Display.getDisplay(midlet).setCurrent(new ContentsScreen(midlet, this, cursor));
        }
        else if (c == editNoteCommand)
            openNoteEditor();
        else if (c == markCommand)
            addBookmark();
        else if (c == unmarkCommand)
            removeMarkers(1);
        else if (c == addNoteCommand)
        {
            InputDialog note;
            // Uses noteRequestId so the entered text comes back to onDialogResult as a note, up to
            // 100 characters.
            note = new InputDialog(midlet, noteRequestId, Messages.get(48) + ":", InputDialog.TEXT, this);

            note.addField(Messages.get(48) + ": ", "", 100);
            note.show();
        }
        else if (c == removeNoteCommand)
            removeMarkers(2);
        else if (c == goToStartCommand)
        {
            // goToStart changes the page, so the menu is rebuilt for the new page's markers and
            // cursor.
            engine.pager.goToStart();
            refreshCommands();
        }
        else if (c == goToPageCommand)
        {
            InputDialog pageDialog;
            // The dialog uses gotoPageRequestId so that onDialogResult parses and checks the
            // entry. Its label is formatted with the current page and the page count.
            pageDialog = new InputDialog(midlet, gotoPageRequestId, Messages.get(52) + ":", InputDialog.NUMERIC, this);

            pageDialog.addField(Messages.getFormatted(60, new String[]{engine.pages.getCurrentPage() + "", engine.pages.getPageCount() + ""}), "", 9);
            pageDialog.show();
        }
        else if (c == searchCommand)
            midlet.showScreen(new HistoryScreen(midlet, this, currentSource.statusText, lastSearch));
        else if (c == optionsCommand)
            midlet.showOptions(this);
        else if (c == helpCommand)
        {
            Alert helpAlert;
            // The help text joins messages 149 and 148 in that order. The alert stays until
            // dismissed and then returns to this canvas.
            helpAlert = new Alert(Messages.get(12) + ":",Messages.get(149) + Messages.get(148),null,AlertType.INFO);
            helpAlert.setTimeout(Alert.FOREVER);

            Display.getDisplay(midlet).setCurrent(helpAlert,this);
        }
        else if (c == clipCommand)
        {
            showClips();
        }
        else if (c == cancelSelectCommand)
        {
            // Cancel ends the selector and restores the reader menu without extracting any clips.
            engine.selector.cancel();
            markingMode = false;
            highlightMode = false;

            removeSelectionCommands();
            addReaderCommands();
            refreshCommands();
        }
        else if (c == highlightCommand)
        {
            // A second press while highlighting closes the selection through cancelSelection. The
            // first press turns on highlight mode, drops clipCommand and calls begin on the
            // selector with the settings' highlight value.
            if (highlightMode)
                cancelSelection();
            else
            {
                highlightMode = true;
                removeCommand(clipCommand);
                engine.selector.begin(engine.layout.getSettings().highlight);
                refreshCommands();
            }
        }
        else if (c == returnCommand)
            restorePreviousSource();
    }

    /**
     * Implementation of the key handler.
     * @param keyCode The code of the key pressed.
     */
    public final void keyPressed(int keyCode)
    {
        // ds is the layout's settings object. Most cases below change its fields and then call
        // refreshDisplay so that the page is reflowed with them.
        DisplaySettings ds = engine.layout.getSettings();

        switch (keyCode)
        {
            // The # key toggles the stored full screen preference. refreshDisplay then sees that
            // the preference differs from the field and resizes the layout.
            case Canvas.KEY_POUND:
                midlet.library.setFullScreen(!midlet.library.fullScreen);
                refreshDisplay();
                break;

            case Canvas.KEY_STAR:
                // The * key removes the page's bookmarks when it has any, and adds one otherwise.
                boolean hasMarks = false;
                Marker[] marks = engine.markers.getCurrent();

                for (int i = marks.length - 1; i >= 0; --i)
                {
                    if (marks[i].type == 1)
                        hasMarks = true;
                }

                if (hasMarks)
                    removeMarkers(1);
                else
                    addBookmark();

                break;

            case Canvas.KEY_NUM0:
                // The 0 key steps through colour presets 0 to 5. findPreset gives the index of the
                // current colours, or a negative value when they match none. From index 5 the
                // increment gives 6, which fails the test and picks preset 0; unknown colours also
                // pick preset 0.
                int curColorPair = PresetTable.findPreset(ds.progressColor, ds.foreground, ds.background, ds.highlight);
                int nextPair[] = curColorPair < 0 ? PresetTable.getPreset(0) : ++curColorPair < 6 ? PresetTable.getPreset(curColorPair) : PresetTable.getPreset(0);

                // Each preset array holds the progress, foreground, background and highlight
                // colours in that order, the same order as the arguments to findPreset.
                ds.progressColor = nextPair[0];
                ds.foreground = nextPair[1];
                ds.background = nextPair[2];
                ds.highlight = nextPair[3];

                refreshDisplay();

                break;

            case Canvas.KEY_NUM1:
                // The 1 key returns to the library and closes the engine. Unlike close, it does
                // not record the book path as the last book.
                midlet.showLibrary(false, null);
                engine.close();

                break;

            case Canvas.KEY_NUM2:
                openNoteEditor();

                break;

            case Canvas.KEY_NUM3:
                // The 3 key jumps to the start, like goToStartCommand.
                engine.pager.goToStart();
                refreshCommands();

                break;

            case Canvas.KEY_NUM4:
                // The 4 key toggles justified text.
                ds.justified = !ds.justified;
                refreshDisplay();

                break;

            case Canvas.KEY_NUM5:
                FontWrapper curFont = engine.layout.getCurrentFont();
                // The 5 key sets the font name to the one FontCycler returns after the current
                // font.
                ds.fontName = FontCycler.next(curFont, new FontFaces());

                refreshDisplay();

                break;

            case Canvas.KEY_NUM6:
                int fontId;

                fontId = engine.layout.getCurrentFont().getFontSize();
                // The 6 key cycles the size from small to medium to large and back to small. Any
                // other size value also becomes small.
                fontId = fontId == Font.SIZE_MEDIUM ? Font.SIZE_LARGE : fontId == Font.SIZE_SMALL ? Font.SIZE_MEDIUM : Font.SIZE_SMALL;
                ds.fontId = fontId;

                // When the book's path is null, the new size is stored but the method returns
                // without reflowing.
                if (engine.book.path == null)
                    return;

                refreshDisplay();
                break;

            default:
                // All other keys are read as game actions.
                int keyCmd = getGameAction(keyCode);

                // The full screen display is rotated, so the directions are turned as well.
                if (fullScreen)
                {
                    // For example, pressing RIGHT in full screen is handled as UP below, which
                    // moves the cursor up or goes back a page.
                    switch (keyCmd)
                    {
                        case Canvas.UP:
                            keyCmd = Canvas.LEFT;
                            break;

                        case Canvas.LEFT:
                            keyCmd = Canvas.DOWN;
                            break;

                        case Canvas.RIGHT:
                            keyCmd = Canvas.UP;
                            break;

                        case Canvas.DOWN:
                            keyCmd = Canvas.RIGHT;
                            break;
                    }
                }

                if (markingMode)
                {
                    // In highlight mode the arrows extend the selection and FIRE ends it.
                    // Otherwise the arrows move the selector and FIRE opens the clips. Both
                    // branches use direction codes 3 for up, 1 for down, 2 for left and 0 for
                    // right.
                    if (highlightMode)
                    {
                        switch (keyCmd)
                        {
                            case Canvas.UP:
                                engine.selector.extend(3);
                                refreshCommands();
                                break;

                            case Canvas.DOWN:
                                engine.selector.extend(1);
                                refreshCommands();
                                break;

                            case Canvas.LEFT:
                                engine.selector.extend(2);
                                refreshCommands();
                                break;

                            case Canvas.RIGHT:
                                engine.selector.extend(0);
                                refreshCommands();
                                break;

                            case Canvas.FIRE:
                                cancelSelection();
                                break;
                        }
                    }
                    else
                    {
                        switch (keyCmd)
                        {
                            case Canvas.UP:
                                engine.selector.move(3);
                                refreshCommands();
                                break;

                            case Canvas.DOWN:
                                engine.selector.move(1);
                                refreshCommands();
                                break;

                            case Canvas.LEFT:
                                engine.selector.move(2);
                                refreshCommands();
                                break;

                            case Canvas.RIGHT:
                                engine.selector.move(0);
                                refreshCommands();
                                break;

                            case Canvas.FIRE:
                                showClips();
                                break;
                        }
                    }
                }
                else
                {
                    switch (keyCmd)
                    {
                        case Canvas.UP:
                            // UP and DOWN first try to move the cursor within the page, and the
                            // page turns only when moveCursor returns false. LEFT and RIGHT always
                            // turn the page.
                            if (moveCursor(false))
                            {
                                refreshCommands();
                                break;
                            }

                            engine.pager.previousPage();
                            refreshCommands();
                            break;

                        case Canvas.DOWN:
                            if (moveCursor(true))
                            {
                                refreshCommands();
                                break;
                            }

                            engine.pager.nextPage();
                            refreshCommands();
                            break;

                        case Canvas.LEFT:
                            engine.pager.previousPage();
                            refreshCommands();
                            break;

                        case Canvas.RIGHT:
                            engine.pager.nextPage();
                            refreshCommands();
                            break;

                        case Canvas.FIRE:
                            // FIRE acts on the cursor type. Types 0 and 1 follow a link, 5 opens
                            // the image viewer, and 6 shows the info text in an alert that returns
                            // to this canvas.
                            if (engine.cursor.getType() == 0 || engine.cursor.getType() == 1)
                                followLink();
                            else
                            {
                                if (engine.cursor.getType() == 5)
                                    showImage();
                                else
                                {
                                    if (engine.cursor.getType() == 6)
                                    {
                                        String infoMsg = engine.cursor.getInfoText();

                                        Display.getDisplay(midlet).setCurrent(new Alert("", infoMsg, null, AlertType.INFO),this);

                                        break;
                                    }
                                    else
                                    {
                                        // Any other cursor type starts the selector. markingMode
                                        // follows isActive, so it stays off, and the menu as it
                                        // is, if the selector did not start.
                                        engine.selector.begin(-1);
                                        markingMode = engine.selector.isActive();

                                        if (markingMode)
                                        {
                                            // The reader menu is swapped for the selection menu.
                                            // With markingMode set, refreshCommands then only
                                            // repaints.
                                            removeAllCommands();
                                            addSelectionCommands();
                                            refreshCommands();
                                        }
                                    }
                                }
                            }
                            break;
                    }
                }
                break;
        }
    }

    /** Adds or edits a note. */
    private void openNoteEditor()
    {
        // The last marker on the page, whatever its type, is handed to the editor. With no markers
        // the editor gets null.
        Marker note = null;
        Marker[] marks = engine.markers.getCurrent();

        if (marks != null && marks.length > 0)
            note = marks[marks.length-1];

        midlet.showScreen(new NoteEditor(midlet, this, engine.markers, note));
    }

    /** Adds a bookmark to the current page; shows an error alert if that fails. */
    private void addBookmark()
    {
        // On success the menu is rebuilt so that unmarkCommand replaces markCommand.
        if (!engine.markers.addBookmark())
        {
             Alert error;
             error = new Alert(Messages.get(15), Messages.get(57), null, AlertType.ERROR);

             error.setTimeout(Alert.FOREVER);
             Display.getDisplay(midlet).setCurrent(error,this);
        }
        else
            refreshCommands();
    }

    /** Exits copy selector mode. */
    private void cancelSelection()
    {
        // The flags are cleared before refreshCommands, so that it rebuilds the reader menu
        // instead of only repainting.
        markingMode = false;
        highlightMode = false;
        removeSelectionCommands();
        addReaderCommands();
        // The selector is ended with the highlight value from the settings.
        engine.selector.end(engine.layout.getSettings().highlight);
        refreshCommands();
    }

    /** Removes the markers of the given type from the current page. */
    private boolean removeMarkers(int type)
    {
        // hasMatch starts true for any page with markers, and each remove result overwrites it. A
        // failed remove shows an error and stops the loop. With markers of types 1, 2 and 1 and
        // type 1 requested, the first and third are removed when both calls succeed.
        boolean hasMatch = false;
        Marker[] marks = engine.markers.getCurrent();

        if (marks.length > 0)
            hasMatch = true;

        for (int i = 0; hasMatch && i < marks.length; ++i)
        {
            if (marks[i].type == type && !(hasMatch = engine.markers.remove(marks[i])))
            {
                Alert error;
                error = new Alert(Messages.get(15), Messages.get(57), null, AlertType.ERROR);

                error.setTimeout(Alert.FOREVER);
                Display.getDisplay(midlet).setCurrent(error,this);
            }
        }

        // The menu is rebuilt in every case, so the mark and note commands match the markers that
        // are left.
        refreshCommands();

        return hasMatch;
    }

    /**
     * Helper to move the cursor within the page.
     * @param down Whether to move downwards.
     * @return Whether to refresh the menu.
     */
    private boolean moveCursor(boolean down)
    {
        // The result decides in keyPressed whether the key moved the cursor or must turn the page.
        return down ? engine.cursor.selectNext() : engine.cursor.selectPrevious();
    }

    /** Follows the link under the cursor, inside the book or in the platform's browser. */
    private void followLink()
    {
        // Type 0 links are followed inside the book by the cursor. Type 1 links open their URL
        // through platformRequest.
        if (engine.cursor.getType() == 0 || engine.cursor.getType() == 1)
        {
            if (engine.cursor.getType() == 0)
            {
                engine.cursor.followLink();
                refreshCommands();
            }
            else
            {
                if (engine.cursor.getType() == 1)
                {
                    try
                    {
                        midlet.platformRequest(engine.cursor.getUrl());
                        // disableAutoStart runs only after platformRequest returns without
                        // throwing.
                        midlet.disableAutoStart();
                    }
                    catch (ConnectionNotFoundException ex)
                    {
                        Alert alert;
                        // The alert shows the exception message on a new line under the error
                        // text.
                        alert = new Alert(Messages.get(15) + ":", Messages.get(141) + "\n" + ex.getMessage(), null, AlertType.ERROR);
                        Display.getDisplay(midlet).setCurrent(alert, this);
                        return;
                    }
                }
            }
        }
        else
            removeCommand(followLinkCommand);
    }

    /**
     * Opens the given entry and shows this canvas again with a rebuilt menu. A null entry only
     * does the second part. When the entry leads into a different book, the old book is remembered
     * for returnCommand and selection mode is left.
     */
    public final void openDocument(ContentEntry e)
    {
        if (e != null)
        {
            try
            {
                engine.openEntry(e);
            }
            catch (DrmException ex)
            {
                // If the entry cannot be opened the current book is reopened under the alert, and
                // if that also fails the reader closes to the library.
                Display.getDisplay(midlet).setCurrent(new Alert(Messages.get(39)), this);

                try
                {
                    engine.openBook(currentSource, true);
                }
                catch (DrmException reopenEx)
                {
                    close(false);
                    return;
                }
                refreshCommands();
                return;
            }

            // A reference comparison detects the switch of book. The old book becomes
            // previousSource, and the selection state and menu are reset, so the reader menu, now
            // with returnCommand, is shown.
            if (engine.book != currentSource)
            {
                previousSource = currentSource;
                currentSource = engine.book;

                markingMode = false;
                highlightMode = false;

                removeSelectionCommands();
                addReaderCommands();
            }
        }

        Display.getDisplay(midlet).setCurrent(this);
        refreshCommands();
    }

    /**
     * Opens the image under the cursor in an ImageViewer screen that is given this canvas.
     */
    private void showImage()
    {
        midlet.showScreen(new ImageViewer(midlet,this,engine.cursor.getImage()));
    }

    /** Shows the clips taken from the current selection. */
    private void showClips()
    {
        try
        {
            ContentEntry clipboard[];

            // extract receives the library model and null. A null or empty result shows a warning
            // instead of the clips list.
            if ((clipboard = engine.selector.extract(midlet.getLibraryModel(),null)) != null && clipboard.length != 0)
            {
                Display.getDisplay(midlet).setCurrent(new ClipsList(this,clipboard));
                return;
            }

            Alert noClips;
            noClips = new Alert(Messages.get(17) + ":",Messages.get(61),null,AlertType.WARNING);

            Display.getDisplay(midlet).setCurrent(noClips,this);

            return;
        }
        catch (ClipboardException e)
        {
            // A ClipboardException from extract becomes a warning alert over this canvas.
            Alert ioError;
            ioError = new Alert(Messages.get(17) + ":",Messages.get(62),null,AlertType.WARNING);

            Display.getDisplay(midlet).setCurrent(ioError,this);
        }
    }

    /**
     * Applies a change of the full screen preference, using the same layout sizes as the
     * constructor, then reflows the page and rebuilds the menu. keyPressed calls it after each
     * settings change.
     */
    public final void refreshDisplay()
    {
        if (fullScreen != midlet.library.fullScreen)
        {
            fullScreen = midlet.library.fullScreen;
            setFullScreenMode(fullScreen);

            if (fullScreen)
                engine.layout.setSize(getHeight(), getWidth());
            else
                engine.layout.setSize(getWidth(), getHeight() - 11);
        }

        // reflow runs on every call, so edited colours, fonts or justification take effect even
        // when the mode is unchanged.
        engine.layout.reflow();
        refreshCommands();
    }

    /**
     * Rebuilds the menu to fit the current page, cursor, history and search, then calls
     * flashBacklight with 0 and repaints. In marking mode only those last two steps run.
     */
    private void refreshCommands()
    {
        if (markingMode)
        {
            Display.getDisplay(midlet).flashBacklight(0);
            repaint();

            return;
        }

        boolean hasMarker = false, hasNote = false;
        Marker[] marks;

        // The page's markers set hasMarker for type 1 and hasNote for type 2. Each command pair
        // then shows only the form that fits.
        for (int i = (marks = engine.markers.getCurrent()).length-1; i >= 0; --i)
        {
            if (marks[i].type == 1)
                hasMarker = true;
            else if (marks[i].type == 2)
                hasNote = true;
        }

        if (hasMarker)
        {
            removeCommand(markCommand);
            addCommand(unmarkCommand);
        }
        else
        {
            removeCommand(unmarkCommand);
            addCommand(markCommand);
        }

        if (hasNote)
        {
            removeCommand(addNoteCommand);
            addCommand(removeNoteCommand);
        }
        else
        {
            removeCommand(removeNoteCommand);
            addCommand(addNoteCommand);
        }

        // The link and image commands follow the cursor type, as in the FIRE handling in
        // keyPressed.
        if (engine.cursor.getType() == 0 || engine.cursor.getType() == 1)
            addCommand(followLinkCommand);
        else
            removeCommand(followLinkCommand);

        if (engine.cursor.getType() == 5)
            addCommand(imageCommand);
        else
            removeCommand(imageCommand);

        Command prevEnable, prevDisable;

        // In full screen the ITEM type prev command is used, and backCommand is always added.
        if (fullScreen)
        {
            prevEnable = prevFullCommand;
            prevDisable = prevCommand;

            addCommand(backCommand);
        }
        else
        {
            prevEnable = prevCommand;
            prevDisable = prevFullCommand;
        }

        // The other mode's prev command is always removed. The current mode's one is added only
        // while the pager can go back.
        if (!engine.pager.canGoBack())
        {
            removeCommand(prevDisable);
            removeCommand(prevEnable);
        }
        else
        {
            removeCommand(prevDisable);
            addCommand(prevEnable);
        }

        // backFullCommand is shown when there is history or in full screen; outside full screen it
        // then replaces backCommand. With no history, backCommand comes back. A normal screen with
        // history ends up holding prevCommand and backFullCommand.
        if (engine.pager.canGoBack() || fullScreen)
        {
            addCommand(backFullCommand);

            if (!fullScreen)
                removeCommand(backCommand);
        }
        else
        {
            removeCommand(backFullCommand);
            addCommand(backCommand);
        }

        // Search again commands are dropped on every refresh. updateSearchAgainCommands adds one
        // back once a search has been made.
        removeCommand(searchFromStartCommand);
        removeCommand(searchFromHereCommand);
        if (lastSearch.length() > 0)
            updateSearchAgainCommands();

        Display.getDisplay(midlet).flashBacklight(0);
        repaint();
    }

    /**
     * Reopens the remembered book. returnCommand is removed first and previousSource is cleared
     * before opening, so only one step back is possible. A failed reopen returns to the library
     * with an alert.
     */
    private void restorePreviousSource()
    {
        removeCommand(returnCommand);

        if (previousSource != null)
        {
            currentSource = previousSource;
            previousSource = null;

            try
            {
                // The engine is closed before the previous book is opened.
                engine.close();
                engine.openBook(currentSource, true);
                refreshCommands();
            }
            catch (DrmException ex)
            {
                Alert alert;
                alert = new Alert(Messages.get(17) + " :", Messages.get(39), null, null);
                midlet.showLibrary(false,alert);
            }
        }
    }

    /**
     * Records the book's path as the last book, returns to the library unless askDelivery is true,
     * and then closes the engine. The path is read before engine.close runs.
     */
    public final void close(boolean askDelivery)
    {
        midlet.library.setLastBook(engine.book.path);

        if (!askDelivery)
            midlet.showLibrary(false,null);

        engine.close();
    }
}
