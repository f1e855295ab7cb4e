/*
 * Base list screen that shows the children of one tree node, currentNode, and navigates the feed
 * tree. setCategory rebuilds the rows from a node's children and moves this screen's listener
 * registration from the old node to the new one. commandAction maps each command to navigation or
 * to pushing another screen. insertNode, removeNode and updateNode are the listener callbacks that
 * keep the rows in step with the node. showAll and currentCategory filter which children become
 * rows.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class FeedListScreen extends ListBase implements
        CommandListener, Listener {

    // logging
    private static Logger logger = Logger.getLogger(FeedListScreen.class);

    // Commands
    public static Command backCommand = CommandFactory.create("back",
            Command.BACK, 5, ' ');

    public static Command openCommand = CommandFactory.create("open",
            Command.SCREEN, 10, ' ');

    public static Command addFeedCommand = CommandFactory.create("add.feed",
            Command.SCREEN, 10, ' ');

    public static Command addCategoryCommand = CommandFactory.create(
            "add.category", Command.SCREEN, 20, ' ');

    public static Command searchCommand = CommandFactory.create("search",
            Command.SCREEN, 25, ' ');

    public static Command manageCommand = CommandFactory.create("manage",
            Command.SCREEN, 30, ' ');

    public static Command actionsCommand = CommandFactory.create("actions",
            Command.SCREEN, 40, ' ');

    public Command loggingCommand = CommandFactory.create("logging",
            Command.SCREEN, 160, ' ');

    public static Command helpCommand = CommandFactory.create("help",
            Command.SCREEN, 170, ' ');

    public static Command aboutCommand = CommandFactory.create("about",
            Command.SCREEN, 180, ' ');

    public static Command exitCommand = CommandFactory.create("exit",
            Command.SCREEN, 200, ' ');

    /**
     * Same label as exitCommand but of type EXIT; both end the application through goBack.
     */
    public static Command quitCommand = CommandFactory.create("exit",
            Command.EXIT, 190, ' ');

    /**
     * When false, only folder children other than currentCategory are listed, which hides feeds
     * and the excluded folder.
     */
    public boolean showAll = true;

    public Item currentCategory = null;

    public FeedListScreen(Item category, String title) {
        super(category, title);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == quitCommand || command == exitCommand) {
            goBack();
        } else if (command == backCommand) {
            // openNode ignores a null parent, so back at a node without a parent does nothing.
            openNode(currentNode.getParent());
        } else if ((command == SELECT_COMMAND || command == openCommand)
                && getSelectedIndex() != -1) {
            openSelected();
        } else if (command == actionsCommand) {
            showMenu();
        } else if (command == searchCommand) {
            showSearch();
        } else if (command == addFeedCommand) {
            showAddFeed();
        } else if (command == addCategoryCommand) {
            showAddCategory();
        } else if (command == manageCommand) {
            showDetails();
        } else if (command == helpCommand) {
            showHelp();
        } else if (command == loggingCommand) {
            showLog();
        } else if (command == aboutCommand) {
            showAbout();
        }
    }

    /**
     * Exits the whole midlet rather than stepping back a screen.
     */
    public void goBack() {
        ((AppMidlet) Screens.getMidlet()).exit();
    }

    public void openNode(Item node) {
        if (node == null || node.isLocked()) {
            return;
        }
        setCategory(node);
    }

    public void showLog() {
        Screens.push(LogScreens.getScreen());
    }

    public void openSelected() {
        // The row index is used directly as a child index, which lines up only while every child
        // is listed (showAll true).
        Item item = currentNode.getChild(getSelectedIndex());
        if (item == null || item.isLocked()) {
            return;
        }
        openItem(item);
    }

    public void openItem(Item item) {
        // The root and search results open their own screens and a Feed opens an entry list; any
        // other item replaces this list's contents in place.
        if (item instanceof RootNode) {
            Screens.push(new RootFeedsScreen(ServiceLocator.feedStore().getRoot()));
        } else if (item instanceof Feed) {
            new EntryList(item.getTitle(), (Feed) item).show(false);
        } else if (item instanceof SearchResultsFolder) {
            Screens.push(new SearchResultsList(false));
        } else {
            setCategory(item);
        }
    }

    public void showMenu() {
        Screens.push(new HomeMenu());
    }

    public void showHelp() {
        Screens.push(new HelpScreen());
    }

    public void showAbout() {
        Screens.push(new AboutScreen());
    }

    public void showAddFeed() {
        Screens.push(new FeedEditForm(Labels.title, currentNode, null));
    }

    public void showAddCategory() {
        Screens.push(new FolderForm(Labels.title, currentNode, null));
    }

    public void showDetails() {
        // Nothing is pushed for other item kinds or when no child is found.
        Item item = currentNode.getChild(getSelectedIndex());
        if (item instanceof RootNode || item instanceof SearchResultsFolder) {
            Screens.push(new NoticeScreen(Strings
                    .get("not.applicable")));
        } else if (item instanceof FolderNode) {
            Screens.push(new FolderInfoForm(Labels.title, (FolderNode) item));
        } else if (item instanceof Feed) {
            Screens.push(new FeedDetailsForm(Labels.title, (Feed) item));
        }
    }

    public void showSearch() {
        Screens.push(new SearchScreen());
    }

    public void insertNode(Item item, int index) {
        // items outside the current node are inserted as well
        if (item.getParent() != currentNode) {
        }
        // An index of -1 means append after the last row.
        if (index == -1) {
            index = size();
        }
        insert(index, item.getTitle(), item.getIcon());
    }

    public void removeNode(Item item, int index) {
        // Remove from list
        if (size() > index) {
            delete(index);
        }
    }

    public void updateNode(Item item, int index) {
        // The row comes from the item's position among currentNode's children, not from index; a
        // child that is missing or past the list's end is skipped.
        int position = currentNode.indexOf(item);
        if (position == -1 || position >= size()) {
            return;
        }
        set(position, item.getTitle(), item.getIcon());
    }

    public void setCategory(Item node) throws ClassCastException {
        // Requires currentNode to be set before the first call, since it is dereferenced here;
        // each child is cast to Item, which can throw ClassCastException.
        boolean isNewNode = node != this.currentNode;
        // Remove itself from previous category
        if (isNewNode) {
            this.currentNode.removeListener(this);
        }
        // True if the new node is the parent
        boolean isParent = node == this.currentNode.getParent();
        Enumeration enumeration = node.getChildren();
        // Clear list
        deleteAll();
        // Set list based on children of this node
        while (enumeration.hasMoreElements()) {
            Item item = (Item) enumeration.nextElement();
            boolean listed = this.showAll
                    || (item instanceof FolderNode && item != this.currentCategory);
            if (!listed) {
                continue;
            }
            append(item.getTitle(), item.getIcon());
            // When moving up, the row of the folder just left is selected; for example, leaving
            // "News" for its parent highlights "News".
            if (isParent && item == this.currentNode) {
                setSelectedIndex(size() - 1, true);
            }
        }
        // currentNode is replaced only after the rows are rebuilt, and the new listener is
        // registered last.
        this.currentNode = node;
        if (isNewNode) {
            // Listen to the new node
            this.currentNode.addListener(this);
        }
    }
}
