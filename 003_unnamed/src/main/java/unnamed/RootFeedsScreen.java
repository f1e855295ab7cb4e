package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * The first screen: the feed list over the tree from the store's root, with all of
 * FeedListScreen's commands and clear storage. The folder on display is the feed service's
 * selected folder, and its title the screen's title.
 */
public class RootFeedsScreen extends FeedListScreen {

    private Command clearCommand = CommandFactory.create("clear.storage", Command.SCREEN, 175,
            ' ');

    public RootFeedsScreen(RootNode root) {
        super(root, root.getTitle());
        addCommand(openCommand);
        addCommand(backCommand);
        addCommand(addFeedCommand);
        addCommand(addCategoryCommand);
        addCommand(searchCommand);
        addCommand(manageCommand);
        addCommand(actionsCommand);
        addCommand(loggingCommand);
        addCommand(helpCommand);
        addCommand(aboutCommand);
        addCommand(exitCommand);
        addCommand(quitCommand);
        addCommand(clearCommand);
        setCommandListener(this);
        setCategory(root);
        // setCategory adds the listener only when the node changes.
        root.addListener(this);
    }

    public void setCategory(Item node) {
        super.setCategory(node);
        setTitle(node.getTitle());
        ServiceLocator.feedService().setSelected(node);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == clearCommand) {
            Screens.push(new ClearStorageForm(Labels.title));
        } else {
            super.commandAction(command, displayable);
        }
    }
}
