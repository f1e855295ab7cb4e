package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

/**
 * Error list form is used to notify user about multiple errors. Next and ok
 * commands step through the queued messages.
 * 
 */
public class ErrorListForm extends Form implements CommandListener
{
	private static Logger logger = Logger.getLogger(ErrorListForm.class);

	/**
	 * Single shared form, so all errors go into one queue.
	 */
	private static ErrorListForm instance = null;

	/**
	 * The queue of incoming messages to be shows.
	 */
	private Vector queue = null;

	/**
	 * The currently shown message.
	 */
	private ErrorEvent currentMessage = null;

	/**
	 * Flags passed when creating the message item.
	 */
	private int messageLayout = StringItem.LAYOUT_CENTER | StringItem.LAYOUT_NEWLINE_BEFORE;

	private static Command okCommand = CommandFactory.create("ok",
			Command.OK, 10, ' ');

	private static Command nextCommand = CommandFactory.create("next",
			Command.SCREEN, 5, ' ');
	
	private StringItem messageItem;

	private ErrorListForm()
	{
		super(Strings.get("error"));

		queue = new Vector();

		messageItem = FormItems.createStringItem("", "", messageLayout, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		// A spacer one third of the screen height pushes the message down.
		append(new Spacer(getWidth(), getHeight() / 3));
		append(messageItem);
		setCommandListener(this);
	}

	public static ErrorListForm getInstance()
	{
		if (instance == null)
			instance = new ErrorListForm();
		return instance;
	}

	/**
	 * Add the message in the queue
	 * 
	 * @param message
	 *            the message to add
	 */
	public void enqueue(ErrorEvent message)
	{
		// The head of the queue is the message on screen. Only an enqueue into an empty queue
		// changes what is shown, and later ones wait.
		queue.addElement(message);

		// Display the first message..
		if (queue.size() == 1)
		{
			currentMessage = message;
			showMessage(currentMessage);
		}

		// e.g. with one message queued ok is shown; a second enqueue switches it to next.
		updateCommands();
	}

	/**
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
	 *      javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command c, Displayable d)
	{
		// Clear the viewed message from the queue.
		if (currentMessage != null)
			queue.removeElement(currentMessage);

		// Show next message.
		if (c == nextCommand)
		{
			// The viewed message was removed above, so the next one is at index 0.
			if (queue.size() > 0)
			{
				currentMessage = (ErrorEvent) queue.elementAt(0);
				// Commands are updated after the removal, so when one message is left ok replaces
				// next.
				updateCommands();
				showMessage(currentMessage);
			}
		}
		else if (c == okCommand)
		{
			// Ok is offered only with one message queued, so after its removal the queue is empty
			// when the form is popped.
			Screens.pop();
		}
	}

	/**
	 * Displays the given error message.
	 * 
	 * @param event -
	 *            the error message to be shown
	 */
	private void showMessage(ErrorEvent event)
	{
		// Show the message text.

		messageItem.setText(event.getMessage());
	}

	/**
	 * Updates the commands: ok and next.
	 * 
	 * With only one message in the queue the ok command is shown, otherwise
	 * the next command is shown.
	 * 
	 */
	private void updateCommands()
	{
		// If there is only one message...
		if (queue.size() == 1)
		{
			// add close command...
			addCommand(okCommand);
			// Adding a command already present or removing an absent one has no effect, so this
			// can run on every change.
			removeCommand(nextCommand);
		}
		else
		{
			// add next command
			addCommand(nextCommand);
			removeCommand(okCommand);
		}
	}
}
