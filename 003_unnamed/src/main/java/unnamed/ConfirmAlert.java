package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Base class for confirm alerts with a positive and a negative command.
 * 
 */
public abstract class ConfirmAlert extends Alert implements CommandListener
{
	/** Confirm button */
	private Command positiveCommand = null;

	/** Cancel button */
	private Command negativeCommand = null;

	/** Alert text */
	public String text = null;

	/**
	 * Creates the alert with its commands and no timeout.
	 * 
	 * @param title
	 *            Title of the alert
	 * @param text
	 *            Text of the alert
	 * @param image
	 *            Optional image of the alert
	 * @param type
	 *            type of the alert (alarm, information, confirmation, error,
	 *            warning, etc)
	 * @param positiveName
	 *            Translation key of the positive button, if null, then yes is
	 *            used
	 * @param negativeName
	 *            Translation key of the negative button, if null, then no is
	 *            used
	 */
	public ConfirmAlert(String title, String text, Image image,
			AlertType type, String positiveName, String negativeName)
	{
		// Construction order: commands and listener are set up before the timeout.
		super(title, text, image, type);
		// Adding own commands removes the Alert's implicit dismiss command, so only these two can
		// close it.
		initCommands(positiveName, negativeName);
		// FOREVER keeps the alert up until a command is chosen. With a timed alert it could close
		// by itself without either callback running.
		setTimeout(Alert.FOREVER);
	}

	/**
	 * Initializes the command buttons (yes/no) and sets them visible.
	 * 
	 * @param positiveName
	 *            Translation key of the positive button, if null, then yes is
	 *            used
	 * @param negativeName
	 *            Translation key of the negative button, if null, then no is
	 *            used
	 */
	private void initCommands(String positiveName, String negativeName)
	{
		if (negativeName == null)
		{
			negativeName = "no";
		}
		if (positiveName == null)
		{
			positiveName = "yes";
		}
		// Names are translation keys, with "yes" and "no" as defaults. Both use priority 1, and
		// the OK and BACK kinds let the device place them as positive and negative choices.
		positiveCommand = CommandFactory.create(positiveName,
				Command.OK, 1, ' ');
		negativeCommand = CommandFactory.create(negativeName,
				Command.BACK, 1, ' ');
		addCommand(negativeCommand);
		addCommand(positiveCommand);
		// A non-null listener replaces the alert's default handling, so onPositive and onNegative
		// must themselves move away from the alert.
		setCommandListener(this);
	}

	/**
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
	 *      javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command command, Displayable d)
	{
		// Commands are compared by identity, so only the two instances created here trigger the
		// callbacks.
		if (command == negativeCommand)
		{
			onNegative();
		}
		else if (command == positiveCommand)
		{
			onPositive();
		}
	}

	/**
	 * Callback call, which is invoked when user pressed positive button
	 */
	public abstract void onPositive();

	/**
	 * Callback call, which is invoked when user pressed negative button
	 */
	public abstract void onNegative();
}
