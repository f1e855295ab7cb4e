/*
 * Counts the folder's direct children once, at construction, split into feeds and folders, and
 * shows both counts under the title. The counts do not follow later changes while the form is
 * shown. Edit swaps this form for a FolderForm in rename mode; any other command pops it.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Details of a folder: its title and how many feeds and folders it holds. Edit renames it.
 */
public class FolderInfoForm extends FeedInfoForm implements CommandListener {

    private static Command editCommand = CommandFactory.create("edit", Command.SCREEN, 20, ' ');

    private FolderNode folder;

    public FolderInfoForm(String title, FolderNode folder) {
        super(title);
        this.folder = folder;
        int feeds = 0;
        int folders = 0;
        // Only direct children count, and a child that is neither a Feed nor a FolderNode is in
        // neither total: a folder with 2 feeds and 1 subfolder holding 5 feeds shows 2 and 1.
        for (Enumeration e = folder.getChildren(); e.hasMoreElements();) {
            Object child = e.nextElement();
            if (child instanceof Feed) {
                feeds++;
            } else if (child instanceof FolderNode) {
                folders++;
            }
        }
        append(topSpacer);
        appendTitle(folder.getTitle());
        append(FormItems.createLabel(Strings.get("feeds") + ":"));
        append(FormItems.createText(String.valueOf(feeds)));
        append(FormItems.createLabel(Strings.get("folders") + ":"));
        append(FormItems.createText(String.valueOf(folders)));
        addCommand(backCommand);
        addCommand(editCommand);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == editCommand) {
            // Replaced rather than pushed, so leaving the edit form does not come back to this
            // details form.
            Screens.replace(new FolderForm(Labels.title, folder.getParent(), folder));
        } else {
            Screens.pop();
        }
    }
}
