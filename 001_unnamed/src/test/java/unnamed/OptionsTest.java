package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Gauge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ralvavex.j2me.gui.MainMidlet;

import harness.Emulator;

/**
 * The options screen from the library: the striped rows turned off, and the colour settings
 * form with a preset and one colour picked; both saved.
 */
public class OptionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void changesPreferencesAndColours() throws Exception {
        LibraryForm form = LibrarySetup.start(tmp.getRoot(), true);
        MainMidlet midlet = (MainMidlet) Emulator.midlet();
        Emulator.pressItem(form.get(form.size() - 1), Messages.get(11));
        OptionsForm options = Emulator.waitFor(OptionsForm.class, NewsSetup.WAIT);
        ((ChoiceGroup) options.get(0)).setSelectedIndex(1, false);

        Emulator.press(Messages.get(119));
        SettingsForm colours = Emulator.waitFor(SettingsForm.class, NewsSetup.WAIT);
        // A pause here meets the reader the colour settings made, which holds no book.
        midlet.pauseApp();
        ChoiceGroup presets = (ChoiceGroup) colours.get(0);
        presets.setSelectedIndex(3, true);
        colours.itemStateChanged(presets);
        Emulator.pressItem(colours.get(3), Messages.get(2));
        ColorPickerForm picker = Emulator.waitFor(ColorPickerForm.class, NewsSetup.WAIT);
        ((Gauge) picker.get(0)).setValue(0x12);
        ((Gauge) picker.get(1)).setValue(0x34);
        ((Gauge) picker.get(2)).setValue(0x56);
        Emulator.press(Messages.get(85));
        Emulator.waitFor(SettingsForm.class, NewsSetup.WAIT);
        assertEquals("a custom colour is no preset", 0, presets.getSelectedIndex());
        Emulator.press(Messages.get(85));

        Emulator.waitFor(OptionsForm.class, NewsSetup.WAIT);
        Emulator.press(Messages.get(85));
        Emulator.waitFor(LibraryForm.class, NewsSetup.WAIT);
        assertFalse(midlet.library.pyjama);
        DisplaySettings saved = ParameterStore.getInstance().displaySettings;
        assertEquals(PresetTable.getPreset(2)[1], saved.foreground);
        assertEquals(0x123456, saved.background);
        // Save wrote the settings file: the name and value of the preference, as writeUTF gives them.
        byte[] file = Files.readAllBytes(new File(Emulator.fileSystemRoot(tmp.getRoot()), "c/ralvavex.par").toPath());
        assertTrue(new String(file, "ISO-8859-1").contains("Pyjama\u0000\u00010"));
    }
}
