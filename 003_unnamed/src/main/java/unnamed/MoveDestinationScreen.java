/*
 * Folder picker for moving an item: a FeedListScreen with showAll false, so only folders other
 * than the moved item are listed. setCategory also updates the title, icon and back command, and
 * drops the node listener that the base class adds, so tree changes don't update this list. Move
 * here passes the current folder and the source to feedService().move and closes the screen.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class MoveDestinationScreen extends FeedListScreen {

    // Logger utility
    private static Logger logger = Logger.getLogger(MoveDestinationScreen.class);

    public Command moveHereCommand = CommandFactory.create("move.here",
            Command.OK, 30, ' ');

    public Command cancelCommand = CommandFactory.create("cancel", Command.BACK, 20,
            ' ');

    private Item source;

    public MoveDestinationScreen(Item node, Item source, String title) {
        super(node, title);

        // These must be set before setCategory, because the base setCategory applies the filter;
        // source is both the item being moved and the folder kept out of the list.
        this.currentCategory = source;
        this.showAll = false;
        setCategory(node);
        this.source = source;

        addCommand(moveHereCommand);
        addCommand(cancelCommand);

        setCommandListener(this);
    }

    public void setCategory(Item node) {
        CommandFactory.setTitleIcon(this, node.getIcon());
        setTitle(node.getTitle());

        super.setCategory(node);

        // Undoes the registration the base setCategory made.
        currentNode.removeListener(this);
        updateBackCommand(currentNode);
    }

    public void openSelected() {
        Enumeration enumeration = currentNode.getChildren();
        int selectedIndex = getSelectedIndex();

        // Maps the selected row back to a child index by replaying the filter. For example, with
        // children [FeedA, Folder1, Folder2] and row 1 selected, FeedA is skipped at index 0,
        // Folder1 is row 0 at index 1, and Folder2 is row 1 at index 2, so child 2 is opened.
        int index = -1;
        int row = -1;

        // find selected item

        while (enumeration.hasMoreElements()) {
            Item item = (Item) enumeration.nextElement();

            index++;

            boolean listed = this.showAll
                    || ((item instanceof FolderNode) && item != this.currentCategory);

            if (!listed) {
                continue;
            }

            row++;
            if (row == selectedIndex) {
                break;
            }
        }

        Item item = currentNode.getChild(index);

        if (item == null || item.isLocked()) {
            return;
        }

        openItem(item);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            // Back is offered only when the node has a parent (see updateBackCommand), so the
            // parent passed here is not null.
            setCategory(currentNode.getParent());
        } else if (command == moveHereCommand) {
            ServiceLocator.feedService().move(currentNode, source);
            Screens.pop();
        } else if (command == SELECT_COMMAND) {
            openSelected();
        } else if (command == cancelCommand) {
            Screens.pop();
        }

    }

    /**
     * Called after every category change, so back appears only below the top of the tree.
     */
    private void updateBackCommand(Item node) {
        if (node.getParent() == null) {
            removeCommand(backCommand);
        } else {
            addCommand(backCommand);
        }
    }

}
