package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextField;

public class FeedEditForm extends Form implements CommandListener
{

	private Logger logger = Logger.getLogger(FeedEditForm.class);

	private Item parent;

	private Item feed;

	private TextField titleField;

	private TextField urlField;

	private String defaultTitle = "";

	private Command backCommand = CommandFactory.create("back",
			Command.BACK, 10, ' ');

	private Command saveCommand = CommandFactory.create("save",
			Command.OK, 20, ' ');

	public FeedEditForm(String title, Item parent, Feed feed)
	{
		super(title);
		this.parent = parent;
		this.feed = feed;
		// Only a new feed gets a fallback title. When editing, defaultTitle stays "", so a blanked
		// title is refilled with "".
		if (feed == null)
		{
			defaultTitle = Strings.get("new.feed");
		}
		buildForm(feed);
	}

	private void buildForm(Feed feed)
	{
		String title = "";
		String url = "http://";
		if (feed != null)
		{
			title = feed.getTitle();
			url = feed.getUrl();
		}
		titleField = FormItems.createTextField(Strings.get("feed.title"), title,
				TextField.LAYOUT_NEWLINE_AFTER, 256, TextField.ANY);
		urlField = FormItems.createTextField(Strings.get("feed.url"), url,
				TextField.LAYOUT_NEWLINE_AFTER, 256, TextField.URL);

		append(new Spacer(getWidth(), 3));
		append(titleField);
		append(new Spacer(getWidth(), 3));
		append(urlField);

		addCommand(backCommand);
		addCommand(saveCommand);
		setCommandListener(this);
	}

	/**
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
	 *      javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command cmd, Displayable d)
	{
		if (cmd == backCommand)
		{
			onBack();
		}
		else if (cmd == saveCommand)
		{
			onSave();
		}
	}

	private void onBack()
	{
		Screens.pop();
	}

	private void onSave()
	{
		boolean validationOk = validateTitle();

		if (validationOk)
		{
			// The same service object handles both branches below; the feed field decides which
			// one runs.
			Selection service = ServiceLocator.feedService();
			if (feed != null)
			{
				// The boolean returned by update, given the feed and the current field values,
				// picks the success or failure notice.
				boolean updateOk = service.update(feed,
						titleField.getString(), urlField.getString());

				if (updateOk)
				{
					// Replacing instead of pushing puts the notice in this form's place, so
					// leaving the notice skips the finished form.
					Screens
							.replace(new NoticeScreen(Strings
									.get("feed.succesfully.changed")));
				}
				else
				{
					Screens.replace(new NoticeScreen(Strings
							.get("unable.change.feed")));
				}
			}
			else
			{
				// Any non-null result from addFeed counts as added.
				Object added = service.addFeed(parent,
						titleField.getString(), urlField.getString());
				if (added != null)
				{
					Screens.replace(new NoticeScreen(Strings
							.get("feed.succesfully.added")));
				}
				else
				{
					Screens.replace(new NoticeScreen(Strings
							.get("unable.add.feed")));
				}
			}
		}
	}

	/**
	 * Trims before checking, so "   " counts as empty and fails, while " News " passes. The
	 * trimmed text is written back into the field, so onSave then reads "News".
	 */
	private boolean validateTitle()
	{
		String title = titleField.getString().trim();
		if ("".equals(title))
		{
			titleField.setString(defaultTitle);
			// The notice is pushed over the form, so the user comes back to it to correct the
			// title, and nothing has been saved.
			Screens.push(new NoticeScreen(Strings.get("empty.alert")));
			return false;
		}
		titleField.setString(title);
		return true;
	}
}
