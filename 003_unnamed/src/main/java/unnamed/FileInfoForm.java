/*
 * Builds a read-only form from an Enclosure and, on Download, starts a DownloadTask with this form
 * listening both to the task and to the wait screen it pushes. The handle from start is kept in
 * pending so that a cancel can unregister it. Outcome events act only while a WaitScreen is on
 * top, and then replace it with a notice or the shared error list.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Details of an enclosure (file name, type, size, URL). Download saves it to the phone's media
 * folder for its type, behind a wait screen, and tells how it ended.
 */
public class FileInfoForm extends Form implements CommandListener, EventListener {
  
  private static Command backCommand = CommandFactory.create("back", Command.BACK, 10, ' ');
  private static Command downloadCommand = CommandFactory.create("download", Command.SCREEN, 20, ' ');
  
  private Enclosure media;
  private String fileName;
  /**
   * Handle returned by DownloadTask.start, null until Download is chosen; a cancel from the wait
   * screen unregisters it.
   */
  private Object pending;
  
  public FileInfoForm(String title, Enclosure media) {
    super(title);
    this.media = media;
    // The name is worked out once from URL and MIME type, so the name shown and the name handed to
    // the download are the same string.
    fileName = MediaFileUtil.buildFileName(media.getUrl(), media.getMimeType());
    append(FormItems.createLabel(Strings.get("file.name") + ":"));
    append(FormItems.createText(fileName));
    append(FormItems.createLabel(Strings.get("file.type") + ":"));
    append(FormItems.createText(media.getMimeType()));
    append(FormItems.createLabel(Strings.get("file.size") + ":"));
    // A length of -1 means unknown and shows the not-available text instead of a number.
    append(FormItems.createText(media.getLength() != -1 ? String.valueOf(media.getLength())
        : Strings.get("not.available")));
    append(FormItems.createLabel(Strings.get("url") + ":"));
    append(FormItems.createText(media.getUrl()));
    addCommand(backCommand);
    addCommand(downloadCommand);
    setCommandListener(this);
  }
  
  public void commandAction(Command c, Displayable d) {
    if (c == backCommand) {
      Screens.pop();
    } else if (c == downloadCommand) {
      // The wait screen is pushed before the task starts, so an outcome event finds it on top of
      // the stack.
      WaitScreen waitScreen = new WaitScreen();
      waitScreen.setListener(this);
      Screens.push(waitScreen);
      DownloadTask task = new DownloadTask(media, MediaFileUtil.folderForMime(media.getMimeType()),
          fileName);
      task.addListener(this);
      pending = task.start();
    }
  }
  
  /** The outcome replaces the wait screen; a cancel removes it and stops the download. */
  public void onEvent(EventEmitter source, Event e) {
    if (e instanceof CancelEvent) {
      ThreadRegistry.unregister(pending);
      Screens.pop();
    } else if (!(Screens.current() instanceof WaitScreen)) {
      return;
    } else if (e instanceof SentEvent) {
      Screens.replace(new NoticeScreen(Strings.get("download.done") + " " + fileName));
    } else if (e instanceof FileExistsEvent) {
      Screens.replace(new NoticeScreen(Strings.get("file.exists") + " "
          + ((FileExistsEvent) e).getFileName()));
    } else if (e instanceof ErrorEvent) {
      ErrorListForm errorForm = ErrorListForm.getInstance();
      errorForm.enqueue((ErrorEvent) e);
      Screens.replace(errorForm);
    }
  }
}
