/*
 * Shows one catalog book: the constructor puts a placeholder icon and a loading message on the
 * form, then starts a background thread that asks the WebServiceClient for the book's details,
 * fetches its cover and rebuilds the form with name, author and a cleaned-up abstract. When
 * getDownloadInfo reports noDescription, the thread stores the link in feedUrl and adds a download
 * command labelled with the size. Choosing that command runs startDownload, whose StoppableThread
 * hands feedUrl to a MobiDownloader with a DownloadProgress listener and opens the finished file
 * in the library. Back asks any running download to stop and returns to the screen saved by show,
 * so show should be the way the form is displayed.
 */
package unnamed;

import com.ralvavex.j2me.gui.MainMidlet;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

/**
 * <code>BookDetailForm</code> displays a Form where a particular book and a link to download it are shown.
 */
public final class BookDetailForm extends Form implements CommandListener {

    /**
     * Returns at once; the network work runs on the thread started at the end, so the form can be
     * shown while it is still loading.
     */
    public BookDetailForm(MainMidlet midlet, BookResult entry, WebServiceClient catalog) {
        super(Messages.get(177));
        this.catalog = catalog;

        this.midlet = midlet;
        this.feedEntry = entry;

        // A missing or unreadable icon is ignored and the form starts without it.
        try {
            Image imageMeta = Image.createImage("/com/ralvavex/common/rss/book.png");
            this.append(imageMeta);
        } catch (Exception e) {

        }

        StringItem sItemTitle = new StringItem(null, this.feedEntry.title);
        sItemTitle.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD , Font.SIZE_LARGE));
        this.append(new StringItem("", Messages.get(169)));

        // Field initializers run after super() and before this line, so backCommand is already
        // built even though its declaration comes later in the class.
        this.addCommand(backCommand);
        this.setCommandListener(this);

        final Thread bookDetail = new Thread() {
            public void run() {
                WebServiceClient service = getCatalog(BookDetailForm.this);
                // The detail map is read below under the keys Cover, Name, Author and Abstract.
                Hashtable meta = service.getBookDetails(feedEntry.id);
                // The form is cleared twice: first to swap the loading text for the message shown
                // while the cover downloads, then again once the cover fetch returns, before the
                // final content is appended.
                deleteAll();
                append(Messages.get(170));

                String urlDownload = (String) meta.get("Cover");
                Downloader dl = new Downloader();

                byte[] imageData = dl.fetchBytes(urlDownload, null);
                deleteAll();

                // A failed cover download (null) or bytes that are no image just leave the image out.
                if (imageData != null) {
                    try {
                        Image imageMeta = Image.createImage(imageData, 0, imageData.length);
                        append(imageMeta);
                        append("\n");
                    } catch (Exception e) {
                    }
                }

                String nameValue = (String) meta.get("Name");
                StringItem siName = new StringItem("", nameValue);
                siName.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD , Font.SIZE_LARGE));
                append(siName);
                append("\n");

                String author = (String) meta.get("Author");
                if (author.length() > 0) {
                    StringItem siAuthor = new StringItem("", author);
                    siAuthor.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD , Font.SIZE_MEDIUM));
                    append(siAuthor);
                    append("\n");
                }

                String summary = (String) meta.get("Abstract");
                if (summary != null && summary.length() > 0) {
                    summary = stripHtml(summary);
                    StringItem siSummary = new StringItem("", summary);
                    siSummary.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN , Font.SIZE_SMALL));
                    append(siSummary);
                }

                addCommand(backCommand);

                // If noDescription is false, feedUrl stays null and no download command is
                // offered.
                DownloadInfo info = service.getDownloadInfo(feedEntry.id);
                if (info.noDescription) {
                    feedUrl = info.link;
                    // This object replaces the one built at field initialization; commandAction
                    // compares by identity against the field, so it is this new command that
                    // triggers startDownload. A size of 350 gives a label ending in " (350KB)".
                    detailCommand = new Command(Messages.get(171)+" (" + info.size + "KB)", Command.ITEM, 1);
                    addCommand(detailCommand);
                }
            }

            // Works on escaped markup, where tags appear as "&lt;...&gt;" text, and returns plain
            // text with newlines for breaks and "- " for list starts.
            private String stripHtml(String summary) {
                // Whole img elements are removed first. Line breaks become newlines before the
                // listed tags are removed with their text kept, since "b" also matches "br".
                summary = this.removeElement(summary, "img");
                summary = StringUtil.replace(summary,"&lt;br&gt;", "\n");

                summary = removeTag(summary, "font" );
                summary = removeTag(summary, "/font");
                summary = removeTag(summary, "span" );
                summary = removeTag(summary, "/span");
                summary = removeTag(summary, "strong" );
                summary = removeTag(summary, "/strong");
                summary = removeTag(summary, "b" );
                summary = removeTag(summary, "/b");
                summary = removeTag(summary, "p");
                summary = removeTag(summary, "/p");
                summary = removeTag(summary, "a" );
                summary = removeTag(summary, "/a");

                summary = StringUtil.replace(summary,"&lt;LI&gt;", "- ");
                summary = StringUtil.replace(summary,"&lt;UL&gt;", "- ");
                summary = StringUtil.replace(summary,"&lt;/LI&gt;", "\n");
                summary = StringUtil.replace(summary,"&lt;/UL&gt;", "\n");

                // &amp; is decoded after the tag passes, so a literal encoded "&amp;lt;" stays as
                // text and is not read as a tag.
                summary = StringUtil.replace(summary,"&amp;", "&");
                summary = StringUtil.replace(summary,"&nbsp;", " ");

                return summary;
            }

            // removes an escaped element together with everything up to its closing tag
            private String removeElement(String input, String tag) {
                int startPos = 0;

                // Each pass removes one element and rescans the shortened string from the start,
                // lowercasing both sides so case does not matter. For img, "x&lt;img
                // src=1&gt;cap&lt;/img&gt;y" becomes "xy", since everything from the opening tag
                // through "/img&gt;" is cut.
                while ((startPos = input.toLowerCase().indexOf("&lt;" + tag.toLowerCase())) != -1) {
                    int endPos = input.toLowerCase().indexOf("/" + tag.toLowerCase() + "&gt;");

                    String firstPart = "";
                    String secondPart = "";

                    if (startPos > 0)
                        firstPart = input.substring(0, startPos);

                    // The closing text "/tag&gt;" is tag.length()+5 chars; for img, "/img&gt;" is
                    // 8. With no closing tag, only the opening tags are removed.
                    if (endPos != -1) {
                        if (endPos + tag.length() + 5 < input.length())
                            secondPart = input.substring(endPos + tag.length() + 5);
                    } else {
                        // All remaining opening tags of this kind from startPos on are stripped,
                        // and firstPart holds none, so the next loop check fails and the loop
                        // ends.
                        secondPart = removeTag(input.substring(startPos), tag);
                    }

                    input = firstPart + secondPart;
                }

                return input;
            }

        };
        // Started last, after the commands and listener are in place.
        bookDetail.start();
    }


    // removes each escaped tag, keeping the text around it
    private static String removeTag(String input, String tag) {
        int startPos = 0;

        while ((startPos = input.toLowerCase().indexOf("&lt;" + tag.toLowerCase())) != -1) {
            // The search starts at startPos so this tag's own "&gt;" is found, and +4 skips it.
            // With no "&gt;", the rest of the input is dropped.
            int endPos = input.toLowerCase().indexOf("&gt;", startPos);

            String firstPart = "";
            String secondPart = "";

            if (startPos > 0)
                firstPart = input.substring(0, startPos);

            if (endPos != -1) {
                // When "&gt;" ends the string, endPos + 4 equals the length and nothing follows
                // the tag, so secondPart stays empty.
                if (endPos + 4 < input.length())
                    secondPart = input.substring(endPos + 4);
            }

            input = firstPart + secondPart;
        }

        return input;
    }

    /**
     * catalog, midlet and feedEntry come from the constructor; feedUrl is set by the detail thread
     * once a download link is known and read by the download thread.
     */
    private WebServiceClient catalog  = null;
    private String feedUrl            = null;

    private Command backCommand       = new Command(Messages.get(1),   Command.BACK, 1);
    private Command detailCommand     = new Command(Messages.get(168), Command.OK, 1);

    private Displayable previousScreen = null;
    private MainMidlet midlet          = null;

    private BookResult feedEntry       = null;
    private Downloader downloader = new Downloader();

    /**
     * The download running now, if any: commandAction asks it to stop, DownloadProgress polls its
     * stop flag, and the download thread sets it back to null when it ends.
     */
    private StoppableThread task = null;

    /**
     * Saves whatever screen is showing before this form takes over, so Back can return to it.
     */
    public final void show () {
        previousScreen = Display.getDisplay(midlet).getCurrent();
        Display.getDisplay(midlet).setCurrent(this);
    }

    public final void commandAction(Command command, Displayable disp) {
        if (command == backCommand) {
            if (task != null) {
                task.requestStop();
            }
            Display.getDisplay(midlet).setCurrent(previousScreen);
        } else if (command == detailCommand) {
            startDownload();
        }
    }

    /**
     * The download command is taken off while the task runs so it is not offered again during the
     * download; the IOException path adds it back.
     */
    private void startDownload() {
        if (feedUrl != null) {
            this.removeCommand(detailCommand);
        }

        task = new StoppableThread() {
            public void run() {
                // The midlet's storage and this form's shared Downloader go to the MobiDownloader;
                // DownloadProgress replaces the form contents with a gauge as bytes arrive.
                MobiDownloader mobiDownloader = new MobiDownloader(getMidlet(BookDetailForm.this).storage, getDownloader(BookDetailForm.this));
                String filePath = null;

                try {
                    DownloadProgress externalListener = new DownloadProgress(BookDetailForm.this, mobiDownloader);
                    filePath = mobiDownloader.download(getFeedUrl(BookDetailForm.this), externalListener);
                } catch (IOException e) {
                    // The failure is shown and the download offered again; no file is opened.
                    addCommand(getDetailCommand(BookDetailForm.this));
                    Display.getDisplay(getMidlet(BookDetailForm.this)).setCurrent(new Alert(Messages.get(15), Messages.get(141), null, AlertType.ERROR), BookDetailForm.this);
                }

                // filePath is null after an IOException, so the library and the file are opened
                // only when download returned a path.
                if (filePath != null) {
                    try {
                        getMidlet(BookDetailForm.this).showLibrary(true, null);
                        getMidlet(BookDetailForm.this).openFile(filePath);
                    } catch (Exception ex) {
                        //could not display it
                    }
                }
                // Cleared on both the success and the IOException path, so Back does not call
                // requestStop on a finished task.
                setTask(BookDetailForm.this, null);
            }

        };
        task.start();
    }

    /**
     * Static accessors through which the anonymous threads and DownloadProgress read and write
     * this form's private state.
     */
    public static WebServiceClient getCatalog(BookDetailForm bookDetailForm) {
        return bookDetailForm.catalog;
    }

    public static Command getDetailCommand(BookDetailForm bookDetailForm) {
        return bookDetailForm.detailCommand;
    }

    public static MainMidlet getMidlet(BookDetailForm bookDetailForm) {
        return bookDetailForm.midlet;
    }

    public static Downloader getDownloader(BookDetailForm bookDetailForm) {
        return bookDetailForm.downloader;
    }

    public static String getFeedUrl(BookDetailForm bookDetailForm) {
        return bookDetailForm.feedUrl;
    }

    public static void setTask(BookDetailForm bookDetailForm, StoppableThread task) {
        bookDetailForm.task = task;
    }

    public static StoppableThread getTask(BookDetailForm bookDetailForm) {
        return bookDetailForm.task;
    }
}
