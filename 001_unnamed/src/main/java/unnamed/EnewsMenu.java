package unnamed;

import com.ralvavex.j2me.gui.MainMidlet;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Top-level catalog menu. mode switches between the fixed menu and the genre list built from the
 * catalog.
 */
public final class EnewsMenu extends List implements CommandListener {
public MainMidlet midlet;
private Library library;

private Command backCommand = new Command(Messages.get(1), Command.BACK, 1);
private Command selectCommand = new Command(Messages.get(10), Command.ITEM, 1);
private EnewsClient catalog = null;
private EnewsClient.Genre[] items = null;
private int menuMode = 0;
private int listMode = 1;
private int mode = menuMode;
private Image folderIcon = Messages.loadImage("folder.png");
private Image searchIcon = Messages.loadImage("search.png");

public EnewsMenu(MainMidlet _midlet, Library _library) {
	super(Messages.get(183), Choice.IMPLICIT);
	catalog = new EnewsClient(Downloader.getInstance());

	midlet = _midlet;
	library = _library;

	buildMenu();

	setCommandListener(this);
	addCommands();
}

private void buildMenu() {
	deleteAll();
	if (mode == menuMode) {
		// The order of these five entries must match the index checks in commandAction.
		append(Messages.get(184), folderIcon);
		append(Messages.get(185), folderIcon);
		append(Messages.get(186), folderIcon);

		append(Messages.get(187), searchIcon);
		append(Messages.get(188), searchIcon);
		return;
	}
	// Commands stay removed while the genre list loads, so no selection can reach a half-filled
	// list. They come back when loading ends.
	removeCommands();

	// listGenres does a network fetch, so it runs off the UI thread.
	Thread th = new Thread() {
		public final void run() {
			if (mode == listMode) {
				// Genre menu
				items = catalog.listGenres();
				// One extra row comes before the genres, so list index i maps to items[i - 1] and
				// index 0 passes an empty genre id.
				append(Messages.get(189), null);
				for (int i = 0; i < items.length; i++) {
					append(items[i].toString(), folderIcon);
				}
			}
			addCommands();
		}
	};
	th.start();
}

public final void commandAction(Command c, Displayable s) {
	if (c == backCommand) {
		if (mode == menuMode) {
			midlet.showLibrary(false, null);
			return;
		}
		mode = menuMode;
		buildMenu();
		return;
	}
	if (c == selectCommand) {
		int index = getSelectedIndex();
		if (mode == menuMode) {
			if (index == 0) { // Best
				Displayable sl = new ResultsList(midlet, library, catalog, "Best", "", "");
				midlet.showScreen(sl);
				return;
			}
			if (index == 1) { // New
				Displayable sl = new ResultsList(midlet, library, catalog, "New", "", "");
				midlet.showScreen(sl);
				return;
			}
			if (index == 2) { // Genre list
				mode = listMode;
				buildMenu();
				return;
			}
			if (index == 3) {
				Displayable sl = new SearchForm(midlet, library);
				midlet.showScreen(sl);
				return;
			}
			if (index == 4) {
				Displayable sl = new FeedForm(midlet, library);
				midlet.showScreen(sl);
				return;
			}
		} else if (mode == listMode) {
			String gname = "";
			if (index > 0) {
				gname = items[index - 1].id;
			}
			Displayable sl = new ResultsList(midlet, library, catalog, "", "", gname);
			midlet.showScreen(sl);
			return;
		}
	}
}

private void addCommands() {
	addCommand(backCommand);
	setSelectCommand(selectCommand);
}

private void removeCommands() {
	removeCommand(backCommand);
	removeCommand(selectCommand);
}
}
