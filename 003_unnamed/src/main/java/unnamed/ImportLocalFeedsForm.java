package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Lists local folders and importable items. Selecting an importable item
 * imports its feeds.
 * 
 */
public class ImportLocalFeedsForm extends ListBase implements CommandListener
{

	private static Logger logger = Logger.getLogger(ImportLocalFeedsForm.class);

	/**
	 * Opens or imports the selected item.
	 */
	private static Command importCommand = CommandFactory.create("import", Command.OK, 20, ' ');

	/**
	 * Cancels and closes the screen.
	 */
	private static Command cancelCommand = CommandFactory.create("cancel", Command.BACK, 10, ' ');

	/**
	 * Browsing starts at fileRoot. The select command both navigates and imports, and cancel pops
	 * this screen.
	 */
	public ImportLocalFeedsForm(Item fileRoot)
	{
		super(fileRoot, Strings.get("import.feeds.local"));
		currentNode = fileRoot;
		addCommand(cancelCommand);
		setSelectCommand(importCommand);
		setCommandListener(this);
		CommandFactory.setTitleIcon(this, ImageCache.getImage("/resources/icon.png"));
		showNode(currentNode);
	}

	/**
	 * 
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
	 *      javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command command, Displayable d)
	{
		if (command == cancelCommand)
		{
			onCancel();
		}
		else if (command == importCommand)
		{
			// The selected row index is used directly as a child index of currentNode, so the rows
			// shown must match currentNode's children one to one.
			Item item = currentNode.getChild(getSelectedIndex());
			openItem(item);
		}
	}

	private void onCancel()
	{
		Screens.pop();
	}

	/**
	 * Opens the item: moves up, enters a folder or imports an importable
	 * item.
	 * 
	 * @param item
	 *            file item
	 */
	private void openItem(Item item)
	{
		if (item instanceof UpNode)
		{
			// UpNode moves to currentNode's parent. At a node without a parent nothing changes.
			openParent(currentNode);
		}
		else if (item instanceof DirectoryNode)
		{
			showNode(item);
		}
		else if (item instanceof ImportableNode)
		{
			// check if view on screen
			if (Screens.current() == this)
			{
				Selection service = ServiceLocator.feedService();
				ImportableNode selectedNode = (ImportableNode) item;
				// Feeds go under the node selected in the feed service. That node must be a
				// FolderNode or the cast throws ClassCastException.
				FolderNode root = (FolderNode) service.getSelected();
				new FeedImporter().importFeeds(root, selectedNode.getContent());
			}
		}
		else
		{
			// in case of not applicable link, alert user
			Screens.push(new NoticeScreen(Strings.get("not.applicable")));
		}
	}

	/**
	 * Shows the parent of the given node, if it has one.
	 * 
	 * @param node
	 *            node whose parent is shown
	 */
	private void openParent(Item node)
	{
		if (node.getParent() != null)
		{
			showNode(node.getParent());
		}
	}
}
