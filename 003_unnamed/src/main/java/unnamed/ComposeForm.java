/*
 * Form for sending an item's title and link as a message to an address. The constructor fills
 * subject and content from an EntryItem's entry or from a Feed. Send checks the address, swaps in
 * a WaitScreen and starts a MessageSender with this form as listener, keeping the returned handle
 * in pending. onEvent removes the wait screen, shows an error, sent or settings notice, and
 * unregisters pending on an error or a cancel. Back also unregisters it and detaches from the
 * sender.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextField;

public class ComposeForm extends Form implements CommandListener, EventListener {

    private Logger logger = Logger.getLogger(ComposeForm.class);

    private int maxLength = 256;

    private static Command backCommand = CommandFactory.create("back",
            Command.BACK, 10, ' ');

    private static Command sendCommand = CommandFactory.create("send",
            Command.ITEM, 20, ' ');

    private TextField toField = null;

    private TextField subjectField = null;

    private Spacer spacerTop = new Spacer(getWidth(), 3);

    private Spacer spacerMid = new Spacer(getWidth(), 5);

    private Spacer spacerBottom = new Spacer(getWidth(), 5);

    // message content
    private TextField contentField = null;

    private Object pending;

    private MessageSender sender;

    public ComposeForm(String title, Item item) {
        super(title);

        // get item data
        String subject = "";
        String url = "";

        if (item instanceof EntryItem) {
            EntryItem itemObj = (EntryItem) item;
            subject = itemObj.getEntry().getTitle();
            url = itemObj.getEntry().getAlternateUrl();
        } else if (item instanceof Feed) {
            Feed feed = (Feed) item;
            subject = feed.getTitle();
            url = feed.getUrl();

        }

        // A null title or URL becomes empty text, so the length checks and text fields never
        // receive null.
        String content = url == null ? "" : url;
        subject = subject == null ? "" : subject;

        // check text length
        if (subject.length() > maxLength) {
            // Truncation keeps maxLength - 1 characters, so a 300-character subject becomes 255
            // characters.
            subject = subject.substring(0, maxLength - 1);
        }
        if (content.length() > maxLength) {
            content = content.substring(0, maxLength - 1);
        }

        append(spacerTop);

        toField = FormItems.createTextField(Strings
                .get("to") + ":", "", maxLength, 128,
                TextField.EMAILADDR);

        subjectField = FormItems.createTextField(Strings
                .get("subject") + ":", subject, maxLength, 256,
                TextField.ANY);

        contentField = FormItems.createTextField(Strings.get("content"),
                content, maxLength, 256, TextField.ANY);

        addCommand(backCommand);
        addCommand(sendCommand);

        append(toField);
        append(spacerMid);
        append(subjectField);
        append(spacerBottom);
        append(contentField);

        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            // pending is set only once a send has started; while it is null there is no job or
            // sender to detach.
            if (pending != null) {
                ThreadRegistry.unregister(pending);
                sender.removeListener(this);
                sender = null;
            }
            Screens.pop();
        } else if (command == sendCommand) {
            // Send is ignored unless this form is on top, for example while a wait or notice
            // screen covers it.
            if(Screens.current() != this) {
                return;
            }
            // validate
            String address = toField.getString().trim();
            // Only an address that is blank after trimming is rejected; the untrimmed text is what
            // goes to MessageSender.
            if ("".equals(address)) {
                Screens.push(new NoticeScreen(Strings
                        .get("empty.alert")));

                FormItems.focus(toField);
            } else {

                WaitScreen waitScreen = new WaitScreen();
                waitScreen.setListener(this);
                // The wait screen takes this form's place on the stack, so when onEvent pops it,
                // the screen that was below the form is uncovered.
                Screens.replace(waitScreen);

                sender = new MessageSender(toField.getString(),
                        subjectField.getString(), contentField.getString());

                sender.addListener(this);
                // The handle from start is kept so back, error or CancelEvent events can
                // unregister the job.
                pending = sender.start();
            }
        }
    }

    public void onEvent(EventEmitter evtSource, Event event) {
        logger.debug("Event: " + event);

        // Every event first removes a wait screen that is still on top, and only then is a result
        // screen pushed.
        if (Screens.current() instanceof WaitScreen) {
            Screens.pop();
        }

        if (event instanceof ErrorEvent) {
            ErrorListForm errorForm = ErrorListForm.getInstance();
            errorForm.enqueue((ErrorEvent) event);
            ThreadRegistry.unregister(pending);
            Screens.push(errorForm);
        } else if (event instanceof CancelEvent) {
            ThreadRegistry.unregister(pending);
        } else if (event instanceof SentEvent) {
            Screens.push(new NoticeScreen(Strings.get("message.sent")));
        } else if (event instanceof SettingsEvent) {
            Screens.push(new NoticeScreen(Strings.get("settings.uncompiled")));
        }
    }
}
