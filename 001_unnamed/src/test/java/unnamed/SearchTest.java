package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.List;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import harness.Emulator;

/**
 * A word is searched from the history screen; the match-case and whole-word options (set on
 * the options screen) narrow the hits of "search again"; a hit is gone to; the history offers the
 * word.
 */
public class SearchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void searchesWithItsOptions() throws Exception {
        ReaderCanvas reader = ReaderSetup.open(tmp.getRoot());
        ReaderSetup.command(reader, "searchCommand");
        HistoryScreen history = Emulator.waitFor(HistoryScreen.class, ReaderSetup.WAIT);
        ((TextField) history.get(0)).setString("zebra");
        ReaderSetup.command(history, "searchCommand");
        // "A Zebra met a zebra and two zebras": one row each, told apart by the text around it.
        List<String> all = Emulator.rows(Emulator.waitFor(Navigator.class, ReaderSetup.WAIT));
        assertEquals(3, all.size());

        assertEquals(all.subList(1, 3), searchAgain(reader, true, false));
        assertEquals(all.subList(1, 2), searchAgain(reader, true, true));
        assertEquals(all.subList(0, 2), searchAgain(reader, false, true));

        // A hit's row starts with its page.
        Navigator hits = Emulator.waitFor(Navigator.class, ReaderSetup.WAIT);
        String row = hits.getString(1);
        ReaderSetup.select(hits, 1);
        Emulator.waitFor(ReaderCanvas.class, ReaderSetup.WAIT);
        ReaderSetup.waitPage(ReaderSetup.engine(reader), Integer.parseInt(row.substring(0, row.indexOf(':'))));

        ReaderSetup.command(reader, "searchCommand");
        history = Emulator.waitFor(HistoryScreen.class, ReaderSetup.WAIT);
        assertEquals("zebra", ((ChoiceGroup) history.get(1)).getString(0));
        ReaderSetup.command(history, "searchCommand");
        assertEquals(2, Emulator.waitFor(Navigator.class, ReaderSetup.WAIT).size());
    }

    /** Back from the hits to the page, the search flags set on the options screen, and search again. */
    private static List<String> searchAgain(ReaderCanvas reader, boolean matchCase, boolean wholeWord) {
        ReaderSetup.command(Emulator.waitFor(Navigator.class, ReaderSetup.WAIT), "backCommand");
        Emulator.waitFor(ReaderCanvas.class, ReaderSetup.WAIT);
        ReaderSetup.command(reader, "optionsCommand");
        OptionsForm options = Emulator.waitFor(OptionsForm.class, ReaderSetup.WAIT);
        ((ChoiceGroup) options.get(0)).setSelectedIndex(2, matchCase);
        ((ChoiceGroup) options.get(0)).setSelectedIndex(3, wholeWord);
        ReaderSetup.command(options, "saveCommand");
        Emulator.waitFor(ReaderCanvas.class, ReaderSetup.WAIT);
        ReaderSetup.command(reader, "searchFromHereCommand");
        return Emulator.rows(Emulator.waitFor(Navigator.class, ReaderSetup.WAIT));
    }
}
