/*
 * Shows a feed's title and URL, then the author, date and iTunes sections of FeedInfoForm, each
 * given null. Edit opens the edit form for the feed under its parent folder, and move opens the
 * folder picker from the store's root. Both take this form's place on the stack; any other command
 * pops it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Details of a feed: title, URL and the sections of FeedInfoForm. Edit opens the feed's edit
 * form and move the folder picker, each in place of this form.
 */
public class FeedDetailsForm extends FeedInfoForm implements CommandListener {

    private static Command editCommand = CommandFactory.create("edit", Command.SCREEN, 20, ' ');

    private static Command moveCommand = CommandFactory.create("move", Command.SCREEN, 30, ' ');

    private Feed feed;

    public FeedDetailsForm(String title, Feed feed) {
        super(title);
        this.feed = feed;
        append(topSpacer);
        appendTitle(feed.getTitle());
        append(FormItems.createLabel(Strings.get("url") + ":"));
        append(FormItems.createText(feed.getUrl()));
        appendAuthors(null);
        appendPublishDate(null);
        appendItunesAuthor(null);
        appendItunesKeywords(null);
        addCommand(backCommand);
        addCommand(editCommand);
        addCommand(moveCommand);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == editCommand) {
            // Replacing rather than pushing means this form is not left beneath the edit form or
            // the picker, so leaving them returns to the screen below.
            Screens.replace(new FeedEditForm(Labels.title, feed.getParent(), feed));
        } else if (c == moveCommand) {
            Screens.replace(new MoveDestinationScreen(ServiceLocator.feedStore().getRoot(), feed,
                    Strings.get("move")));
        } else {
            // Any other command, the inherited back command included, pops the form.
            Screens.pop();
        }
    }
}
