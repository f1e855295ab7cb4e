/*
 * Form that sends an entry's link or a feed's URL as a message to a phone number the user enters.
 * The send command checks the number, replaces this form with a wait screen and starts a
 * MessageSender whose events come back to onEvent. Back cancels a started send by unregistering
 * its handle. isValidText lets callers check up front that an item has text of 1 to 160
 * characters.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class ShareForm extends Form implements CommandListener, EventListener {
  
  private Logger log = Logger.getLogger(ShareForm.class);
  
  private Command backCommand = CommandFactory.create("back", Command.BACK, 10, ' ');
  private Command sendCommand = CommandFactory.create("send", Command.ITEM, 20, ' ');
  private TextField phoneField = null;
  private Spacer topSpacer = new Spacer(this.getWidth(), 3);
  private Spacer bottomSpacer = new Spacer(this.getWidth(), 3);
  private StringItem contentItem, textItem;
  private MessageSender sender;
  private Object sendHandle;
  private String text = "";
  
  public ShareForm(String title, Item item) {
    super(title);
    
    // Items of any other type keep the empty text.
    if (item instanceof EntryItem) {
      text = ((EntryItem) item).getEntry().getLink();
    } else if (item instanceof Feed) {
      text = ((Feed) item).getUrl();
    }
    
    phoneField = FormItems.createTextField(Strings.get("enter.phone.number"), "", TextField.LAYOUT_NEWLINE_AFTER, 20, TextField.PHONENUMBER);
    contentItem = FormItems.createLabel(Strings.get("content"));
    textItem = FormItems.createText(text);
    
    this.addCommand(backCommand);
    this.addCommand(sendCommand);
    this.append(topSpacer);
    this.append(phoneField);
    this.append(bottomSpacer);
    this.append(contentItem);
    this.append(textItem);
    this.setCommandListener(this);
  }
  
  public void commandAction(Command c, Displayable d) {
    if (c == backCommand) {
      if (sendHandle != null) {
        ThreadRegistry.unregister(sendHandle);
        sender.removeListener(this);
        sender = null;
      }
      Screens.pop();
    } else if (c == sendCommand && Screens.current() == this) {
      // A number made only of spaces counts as empty.
      if ("".equals(phoneField.getString().trim())) {
        Screens.push(new NoticeScreen(Strings.get("empty.alert")));
        FormItems.focus(phoneField);
      } else {
        WaitScreen waitScreen = new WaitScreen();
        waitScreen.setListener(this);
        // replace takes this form off the history, so popping the wait screen later returns to the
        // screen below this form.
        Screens.replace(waitScreen);
        sender = new MessageSender(phoneField.getString(), text);
        sender.addListener(this);
        sendHandle = sender.start();
      }
    }
  }
  
  public void onEvent(EventEmitter source, Event e) {
    log.debug("Event: " + e);
    
    if (Screens.current() instanceof WaitScreen) {
      Screens.pop();
    }
    
    if (e instanceof ErrorEvent) {
      ErrorListForm errorListForm = ErrorListForm.getInstance();
      errorListForm.enqueue((ErrorEvent) e);
      Screens.push(errorListForm);
    } else if (e instanceof CancelEvent) {
      // On CancelEvent only the handle is unregistered; the wait screen was already popped above.
      ThreadRegistry.unregister(sendHandle);
    } else if (e instanceof SentEvent) {
      Screens.showAlert("", Strings.get("message.sent"), 3000, AlertType.INFO);
    }
  }
  
  public static boolean isValidText(Item item) {
    if (item == null) {
      return false;
    }
    
    String text = "";
    
    if (item instanceof EntryItem) {
      text = ((EntryItem) item).getEntry().getLink();
    } else if (item instanceof Feed) {
      text = ((Feed) item).getUrl();
    }
    
    // For example, a 161-character link, an empty URL or an item of another type each give false.
    if (text == null || text.length() > 160 || text.length() == 0) {
      return false;
    }
    
    return true;
  }
}
