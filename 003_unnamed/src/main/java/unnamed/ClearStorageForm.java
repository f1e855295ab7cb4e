/*
 * Confirmation screen for wiping the application's storage. Confirm puts a WaitScreen in this
 * form's place, shuts services down through ServiceLocator, and then runs a StorageClearer on the
 * calling thread with this form as its listener. A ShowScreenEvent from the clearer resets the
 * screen stack to the screen it carries. Back simply pops the form.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public class ClearStorageForm extends Form implements CommandListener,
        EventListener {

    // Logging
    private Logger logger = Logger.getLogger(ClearStorageForm.class);

    private static Command backCommand = CommandFactory.create("back",
            Command.BACK, 10, ' ');

    private static Command confirmCommand = CommandFactory.create("confirm",
            Command.ITEM, 20, ' ');

    // message content
    private StringItem messageItem;

    private int maxLength = 256;

    private Spacer spacer = new Spacer(getWidth(), 3);

    public ClearStorageForm(String title) {
        super(title);

        messageItem = FormItems.createStringItem("", Strings
                .get("clear.application.storage"), maxLength, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);

        addCommand(backCommand);
        addCommand(confirmCommand);

        append(spacer);
        append(messageItem);
        setCommandListener(this);
    }

    /** Command actions */
    public void commandAction(Command command, Displayable displayable) {
        if (command == confirmCommand) {
            // The command is skipped unless this form is still on top, so a confirm that arrives
            // after the wait screen has replaced it does nothing.
            if (Screens.current() instanceof ClearStorageForm) {
                WaitScreen waitScreen = new WaitScreen();
                waitScreen.setListener(this);
                Screens.replace(waitScreen);
                // Runs on the UI call's own thread after the wait screen is set; any exception
                // inside is swallowed.
                clearStorage();
            }
        } else if (command == backCommand) {
            Screens.pop();
        }
    }

    private boolean clearStorage() {
        try {
            // Services are shut down before StorageClearer runs, so clearing happens with them
            // stopped.
            ServiceLocator.shutdown();

            // clear application storage
            StorageClearer storageClearer = new StorageClearer();
            storageClearer.addListener(this);
            storageClearer.run();
        } catch (Exception exception) {
        }
        return false;
    }

    public void onEvent(EventEmitter source, Event evObject) {
        if (evObject instanceof ShowScreenEvent) {
            ShowScreenEvent sev = (ShowScreenEvent) evObject;
            // Emptying the stack first leaves the event's screen as the only entry, so back can't
            // return to screens from before the wipe.
            Screens.clear();
            Screens.push(sev.getScreen());
        } else if (evObject instanceof CancelEvent) {
        }
    }
}
