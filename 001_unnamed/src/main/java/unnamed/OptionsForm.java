package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import com.ralvavex.j2me.gui.MainMidlet;

/**
 * The options screen, from the library and from the reader: start in the library instead of the
 * last book, striped library rows, the search flags and which way search again goes, and the way
 * to the colour settings. Save keeps the choices, saves the settings file and redraws the open
 * views; Back leaves them as they were.
 */
public final class OptionsForm extends Form implements CommandListener {
	private final MainMidlet midlet;
	private final Displayable parent;

	private final ChoiceGroup flags = new ChoiceGroup(Messages.get(11), Choice.MULTIPLE);
	private final ChoiceGroup searchAgain = new ChoiceGroup(Messages.get(194), Choice.EXCLUSIVE);

	private final Command colorsCommand = new Command(Messages.get(119), Command.SCREEN, 1);
	private final Command saveCommand = new Command(Messages.get(85), Command.OK, 1);
	private final Command backCommand = new Command(Messages.get(43), Command.BACK, 2);

	public OptionsForm(MainMidlet midlet, Displayable parent) {
		super(Messages.get(11));
		this.midlet = midlet;
		this.parent = parent;
		Preferences prefs = midlet.library;

		// Flag order: OpenLib, Pyjama, SMatchCase, SWholeWord.
		flags.append(Messages.get(190), null);
		flags.append(Messages.get(191), null);
		flags.append(Messages.get(192), null);
		flags.append(Messages.get(193), null);
		flags.setSelectedFlags(new boolean[] {prefs.openLib, prefs.pyjama, prefs.matchCase, prefs.wholeWord});
		append(flags);

		// Entry 0 is search option 1 (searchFromHereCommand), entry 1 is option 2
		// (searchFromStartCommand).
		searchAgain.append(Messages.get(146), null);
		searchAgain.append(Messages.get(147), null);
		searchAgain.setSelectedIndex(prefs.searchOption == 2 ? 1 : 0, true);
		append(searchAgain);

		addCommand(colorsCommand);
		addCommand(saveCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == colorsCommand) {
			midlet.showScreen(new SettingsForm(midlet, this));
		} else if (c == saveCommand) {
			Preferences prefs = midlet.library;
			prefs.setOpenLib(flags.isSelected(0));
			prefs.setPyjama(flags.isSelected(1));
			prefs.setMatchCase(flags.isSelected(2));
			prefs.setWholeWord(flags.isSelected(3));
			prefs.setSearchOption(searchAgain.getSelectedIndex() + 1);
			midlet.refreshAll();
			back();
		} else if (c == backCommand) {
			back();
		}
	}

	/**
	 * Back to the reader, or to the library, which drops the reader the colour settings made
	 * without a book.
	 */
	private void back() {
		if (parent instanceof ReaderCanvas) {
			midlet.showScreen(parent);
		} else {
			midlet.showLibrary(false, null);
		}
	}
}
