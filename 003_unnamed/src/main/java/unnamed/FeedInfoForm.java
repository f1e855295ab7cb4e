/*
 * Builds a form of feed details as label and value pairs. Each append method adds a label, then
 * the value or the "not.available" text, then the spacer that belongs to it. The caller's order of
 * calls sets the on-screen order. Each of these methods should run at most once per form, because
 * LCDUI rejects appending an item that a form already owns.
 */
package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;

public class FeedInfoForm extends Form
{
	public static Command backCommand = CommandFactory.create("back", Command.BACK, 10, ' ');

	public Spacer topSpacer = new Spacer(getWidth(), 3);

	public Spacer titleSpacer = new Spacer(getWidth(), 3);

	public Spacer authorSpacer = new Spacer(getWidth(), 3);

	public Spacer dateSpacer = new Spacer(getWidth(), 3);

	public Spacer itunesAuthorSpacer = new Spacer(getWidth(), 3);

	public Spacer keywordsSpacer = new Spacer(getWidth(), 3);

	public FeedInfoForm(String s)
	{
		super(s);
	}

	/**
	 * Builds one line per author: the name, then the email in parentheses, then the URI after a
	 * comma. For example, name "Ann", email "E" and URI "U" give "Ann (E), U", and an email alone
	 * gives just "E". Blank lines are skipped. If no author yields text, a single "not.available"
	 * line is shown.
	 */
	public void appendAuthors(AuthorInfo[] authors)
	{
		append(FormItems.createLabel(Strings.get("author") + ":"));
		boolean parsed = false;

		if (authors != null && authors.length > 0)
			for (int j = 0; j < authors.length; j++)
			{
				String text = null;
				AuthorInfo author = authors[j];
				String s = author.getName();
				if (s != null)
					text = s;
				s = author.getEmail();

				if (s != null)
					text = text != null ? text + " (" + s + ")" : s;

				s = author.getUri();

				if (s != null)
					text = text != null ? text + ", " + s : s;

				if (text != null && !text.trim().equals(""))
				{
					append(FormItems.createText(text));
					parsed = true;
				}
			}

		if (!parsed)
			append(FormItems.createText(Strings.get("not.available")));
		append(authorSpacer);
	}

	public void appendPublishDate(String s)
	{
		append(FormItems.createLabel(Strings.get("publish.date") + ":"));

		if (s != null)
		{
			// A date that parses is shown in a date-only DateField. A string DateParser cannot
			// read is still shown as raw text.
			Date timestamp = new DateParser().parse(s);
			if (timestamp != null)
			{
				DateField date = new DateField("", DateField.DATE);
				date.setDate(timestamp);
				append(date);
			}
			else
			{
				append(FormItems.createText(s));
			}
		}
		else
		{
			append(FormItems.createText(Strings.get("not.available")));
		}
		append(dateSpacer);
	}

	public void appendTitle(String s)
	{
		append(FormItems.createLabel(Strings.get("title") + ":"));

		if (s == null)
			s = Strings.get("not.available");
		append(FormItems.createText(s));
		append(titleSpacer);
	}

	public void appendItunesAuthor(String s)
	{
		append(FormItems.createLabel(Strings.get("itunes.author") + ":"));
		if (s == null)
			s = Strings.get("not.available");
		append(FormItems.createText(s));
		append(itunesAuthorSpacer);
	}

	public void appendItunesKeywords(String s)
	{
		append(FormItems.createLabel(Strings.get("itunes.keywords") + ":"));
		if (s == null)
			s = Strings.get("not.available");
		append(FormItems.createText(s));
		append(keywordsSpacer);
	}
}
