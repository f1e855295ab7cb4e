package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays an audio or video enclosure through MMAPI: the file is fetched over HTTP and handed to a
 * player of its MIME type. The status line tells whether it plays, or why not. Back closes the
 * player.
 */
public class PlayerScreen extends Form implements CommandListener, EventListener {
  
  private static Command backCommand = CommandFactory.create("back", Command.BACK, 10, ' ');
  
  private Enclosure media;
  private StringItem status;
  private Player player;
  private Object pending;
  
  public PlayerScreen(String title, Enclosure media) {
    super(title);
    this.media = media;
    append(FormItems.createLabel(MediaFileUtil.buildFileName(media.getUrl(), media.getMimeType())));
    status = FormItems.createText(Strings.get("please.wait"));
    append(status);
    addCommand(backCommand);
    setCommandListener(this);
  }
  
  public void play() {
    HttpTask task = new HttpTask(media) {
      public void run() {
        get(enclosure.getUrl());
      }
      
      public void read(InputStream in) {
        try {
          player = Manager.createPlayer(in, enclosure.getMimeType());
          // a player left while the file loaded (unregistered) plays nothing
          if (!ThreadRegistry.isRegistered(Thread.currentThread())) {
            player.close();
            return;
          }
          player.start();
          status.setText(Strings.get("playing"));
        } catch (Exception e) {
          // the type is not playable, or the phone has no audio output
          status.setText(Strings.get("cannot.play") + ": " + e);
        }
      }
    };
    task.addListener(this);
    pending = task.start();
  }
  
  public void onEvent(EventEmitter source, Event e) {
    if (e instanceof ErrorEvent) {
      status.setText(((ErrorEvent) e).getMessage());
    }
  }
  
  public void commandAction(Command c, Displayable d) {
    ThreadRegistry.unregister(pending);
    if (player != null) {
      player.close();
    }
    Screens.pop();
  }
}
