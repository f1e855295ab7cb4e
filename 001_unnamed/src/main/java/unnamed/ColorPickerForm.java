package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

import com.ralvavex.j2me.gui.MainMidlet;

/**
 * Picks one colour with a gauge for each of red, green and blue (0 to 255). OK puts the colour
 * in value; either command goes back to the settings form and has it refresh.
 */
public final class ColorPickerForm extends Form implements CommandListener {
	/** The colour picked, as 0xRRGGBB; the one given until OK. */
	public int value;

	private final MainMidlet midlet;
	private final SettingsForm settings;
	private final Gauge red;
	private final Gauge green;
	private final Gauge blue;
	private final Command okCommand = new Command(Messages.get(85), Command.OK, 1);
	private final Command cancelCommand = new Command(Messages.get(43), Command.BACK, 2);

	/**
	 * selectable tells which swatch is edited (the background one); the picker is the same for
	 * all.
	 */
	public ColorPickerForm(MainMidlet midlet, SettingsForm settings, int rgb, boolean selectable) {
		super(Messages.get(2));
		this.midlet = midlet;
		this.settings = settings;
		this.value = rgb;
		red = new Gauge(Messages.get(195), true, 255, (rgb >> 16) & 0xFF);
		green = new Gauge(Messages.get(196), true, 255, (rgb >> 8) & 0xFF);
		blue = new Gauge(Messages.get(197), true, 255, rgb & 0xFF);
		append(red);
		append(green);
		append(blue);
		addCommand(okCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			value = (red.getValue() << 16) | (green.getValue() << 8) | blue.getValue();
		}
		midlet.showScreen(settings);
		settings.refresh();
	}
}
