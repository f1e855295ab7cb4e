/*
 * One form serves both adding and renaming. The folder argument picks the mode, and the name field
 * starts blank or with the folder's current title. Save trims the field and hands the change to
 * the feed service.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextField;

/**
 * Adds a folder under parent when folder is null, otherwise renames the given one. The result is
 * shown as a notice that replaces this form; a blank name shows a notice over it.
 */
public class FolderForm extends Form implements CommandListener {

    /**
     * Where a new folder is added; read only when folder is null.
     */
    private Item parent;

    private FolderNode folder;

    private TextField nameField;

    private Command backCommand = CommandFactory.create("back", Command.BACK, 10, ' ');

    private Command saveCommand = CommandFactory.create("save", Command.OK, 20, ' ');

    public FolderForm(String title, Item parent, FolderNode folder) {
        super(title);
        this.parent = parent;
        this.folder = folder;
        // The name is capped at 256 characters and put on its own line below a 3-pixel spacer.
        nameField = FormItems.createTextField(Strings.get("folder.name"),
                folder == null ? "" : folder.getTitle(), TextField.LAYOUT_NEWLINE_AFTER, 256, TextField.ANY);
        append(new Spacer(getWidth(), 3));
        append(nameField);
        addCommand(backCommand);
        addCommand(saveCommand);
        setCommandListener(this);
    }

    public void commandAction(Command cmd, Displayable d) {
        if (cmd == backCommand) {
            Screens.pop();
        } else if (cmd == saveCommand) {
            // Trimming makes an entry of only spaces, such as "   ", count as empty.
            String name = nameField.getString().trim();
            if ("".equals(name)) {
                // Pushed rather than replaced, so this form and its text stay below the notice in
                // the screen stack.
                Screens.push(new NoticeScreen(Strings.get("empty.alert")));
            } else if (folder == null) {
                ServiceLocator.feedService().addFolder(parent, name);
                Screens.replace(new NoticeScreen(Strings.get("folder.added")));
            } else {
                ServiceLocator.feedService().update(folder, name, null);
                Screens.replace(new NoticeScreen(Strings.get("folder.changed")));
            }
        }
    }
}
