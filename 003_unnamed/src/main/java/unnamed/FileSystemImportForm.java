package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

/**
 * Start screen for importing feeds from the local file system.
 * 
 */
public class FileSystemImportForm extends Form implements CommandListener
{
	private static Logger logger = Logger.getLogger(FeedEditForm.class);

	private Item source;

	private StringItem descriptionItem = null;

	private Command cancelCommand = CommandFactory.create("cancel",
			Command.BACK, 10, ' ');

	private Command nextCommand = CommandFactory.create("next", Command.OK,
			20, ' ');

	/**
	 * Default constructor of screen.
	 * 
	 * @param source
	 *            file from local memory to be associated with this screen
	 */
	public FileSystemImportForm(Item source)
	{
		super(Strings.get("import.feeds.local"));
		this.source = source;
		buildForm();
	}

	/**
	 * Builds the form
	 */
	private void buildForm()
	{
		descriptionItem = FormItems.createStringItem("",
				Strings.get("import.fs.desc"), StringItem.LAYOUT_NEWLINE_AFTER, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		append(new Spacer(getWidth(), 3));
		append(descriptionItem);
		append(new Spacer(getWidth(), 3));

		addCommand(cancelCommand);
		addCommand(nextCommand);
		setCommandListener(this);
	}

	/**
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
	 *      javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command cmd, Displayable d)
	{
		if (cmd == cancelCommand)
		{
			// Cancel only pops this screen, since nothing has been imported at this point.
			close();
		}
		else if (cmd == nextCommand)
		{
			// Browsing starts from the file system roots.
			// Replaces this intro screen instead of pushing over it, so the import list takes its
			// place on the screen stack.
			Screens.replace(new ImportLocalFeedsForm(RootExplorer.getInstance()));
		}
	}

	/**
	 * Close call
	 */
	private void close()
	{
		Screens.pop();
	}
}
