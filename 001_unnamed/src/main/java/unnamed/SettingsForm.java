/*
 * Form for editing four display colors, either one at a time through a color picker or all at once
 * from a list of presets. Edits live only in the items' checked values until Save copies them into
 * the shared DisplaySettings. Cancel returns to the previous screen without copying anything.
 * Whenever a color changes through the picker, the preset choice moves to the preset matching all
 * four colors, or to its first entry when none matches.
 */
package unnamed;

import com.ralvavex.j2me.gui.MainMidlet;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;

public final class SettingsForm extends Form implements CommandListener, ItemCommandListener, ItemStateListener {

	private Command editCommand;
	private Command saveCommand;
	private Command cancelCommand;

	private final MainMidlet midlet;
	private final OptionsForm previousScreen;
	private final DisplaySettings settings;

	private final CheckboxItem progressItem;
	private final CheckboxItem textItem;
	private final CheckboxItem backgroundItem;
	private final CheckboxItem highlightItem;

	private ChoiceGroup presetChoice;

	private CheckboxItem selectedItem;
	private ColorPickerForm editor;

	public SettingsForm(MainMidlet midlet, OptionsForm lastScreen) {
		super(Messages.get(84) + " - " + Messages.get(119));
		editCommand = new Command(Messages.get(2), Command.ITEM, 1);
		saveCommand = new Command(Messages.get(85), Command.OK, 1);
		cancelCommand = new Command(Messages.get(43), Command.BACK, 2);
		presetChoice = new ChoiceGroup(Messages.get(155) + ":", Choice.POPUP);

		this.midlet = midlet;
		this.previousScreen = lastScreen;
		this.settings = midlet.getDisplaySettings();

		// Preset choices
		presetChoice.append(Messages.get(156), null);
		presetChoice.append(Messages.get(157), null);
		presetChoice.append(Messages.get(158), null);
		presetChoice.append(Messages.get(159), null);
		presetChoice.append(Messages.get(160), null);
		presetChoice.append(Messages.get(161), null);
		presetChoice.append(Messages.get(162), null);
		this.append(presetChoice);

		// Add items
		// The four items map in this order to progressColor, foreground, background and highlight.
		// applySettings writes them back in the same order, and preset columns 0 to 3 follow it
		// too.
		progressItem = new CheckboxItem(Messages.get(120), this.getWidth(), settings.progressColor, false);
		progressItem.addCommand(editCommand);
		progressItem.setDefaultCommand(editCommand);
		progressItem.setItemCommandListener(this);
		append(progressItem);

		textItem = new CheckboxItem(Messages.get(121), this.getWidth(), settings.foreground, false);
		textItem.addCommand(editCommand);
		textItem.setDefaultCommand(editCommand);
		textItem.setItemCommandListener(this);
		append(textItem);

		backgroundItem = new CheckboxItem(Messages.get(122), this.getWidth(), settings.background, true);
		backgroundItem.addCommand(editCommand);
		backgroundItem.setDefaultCommand(editCommand);
		backgroundItem.setItemCommandListener(this);
		append(backgroundItem);

		highlightItem = new CheckboxItem(Messages.get(124), this.getWidth(), settings.highlight, false);
		highlightItem.addCommand(editCommand);
		highlightItem.setDefaultCommand(editCommand);
		highlightItem.setItemCommandListener(this);
		append(highlightItem);

		// selectedItem is still null here, so refresh does nothing. selectMatchingPreset then
		// marks the preset that matches the current settings.
		refresh();
		selectMatchingPreset();
		// Add commands
		addCommand(cancelCommand);
		addCommand(saveCommand);
		setCommandListener(this);
		setItemStateListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == cancelCommand) {
			this.midlet.showScreen(previousScreen);
		}
		else if (c == saveCommand) {
			applySettings();
			this.midlet.showScreen(previousScreen);
		}
	}

	/**
	 * Remembers which item is being edited, so that refresh can copy the picker's value back into
	 * it. The picker gets the current color and the item's selectable flag, which is true only for
	 * the background item.
	 */
	public final void commandAction(Command c, Item itm) {
		if (c == editCommand) {
			selectedItem = (CheckboxItem)itm;
			editor = new ColorPickerForm(
				midlet, this, selectedItem.checked, selectedItem.selectable);
			midlet.showScreen(editor);
		}
	}
	public final void itemStateChanged(Item itm) {
		if (itm instanceof ChoiceGroup) {
			// Subtracting one skips entry 0. For example, entry 3 loads preset row 2 into the four
			// items, while entry 0 gives -1 and leaves them unchanged.
			int i = presetChoice.getSelectedIndex() - 1;
			if (i >= 0 && i < 6) {
				int[] preset = PresetTable.getPreset(i);
				progressItem.checked = preset[0];
				textItem.checked = preset[1];
				backgroundItem.checked = preset[2];
				highlightItem.checked = preset[3];
			}
		}
	}

	/**
	 * Reads editor.value, so it acts only once an edit has opened a picker. An unchanged value
	 * skips the preset update, but the edited item still gets focus back.
	 */
	public final void refresh() {
		if (selectedItem != null) {
			// Changed the value
			if (selectedItem.checked != editor.value) {
				selectedItem.checked = editor.value;
				selectMatchingPreset();
			}
			// Refresh selection in UI
			Display.getDisplay(midlet).setCurrentItem(selectedItem);
		}
	}

	private void selectMatchingPreset() {
		int i = PresetTable.findPreset(
			progressItem.checked,
			textItem.checked,
			backgroundItem.checked,
			highlightItem.checked);
		// findPreset gives a negative index when no row matches, and then entry 0 is selected. A
		// match at row 2 selects entry 3.
		if (i >= 0) {
			presetChoice.setSelectedIndex(i + 1, true);
		}
		else presetChoice.setSelectedIndex(0, true);
	}

	/**
	 * Writes into the same object returned by midlet.getDisplaySettings(), so the new colors reach
	 * it only through Save.
	 */
	private void applySettings() {
		settings.progressColor = progressItem.checked;
		settings.foreground = textItem.checked;
		settings.background = backgroundItem.checked;
		settings.highlight = highlightItem.checked;
	}
}
