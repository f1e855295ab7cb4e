package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/** The clips just taken from a selection; selecting one opens it, Back returns to the page. */
public final class ClipsList extends List implements CommandListener {
    private final ReaderCanvas reader;
    private final ContentEntry[] clips;
    private final Command backCommand = new Command(Messages.get(1), Command.BACK, 1);

    public ClipsList(ReaderCanvas reader, ContentEntry[] clips) {
        super(Messages.get(54), List.IMPLICIT);
        this.reader = reader;
        this.clips = clips;
        for (int i = 0; i < clips.length; i++) {
            append(clips[i] instanceof BookInfo ? ((BookInfo) clips[i]).statusText : clips[i].toString(), null);
        }
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        reader.openDocument(c == List.SELECT_COMMAND && getSelectedIndex() >= 0 ? clips[getSelectedIndex()] : null);
    }
}
