package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads an image over HTTP on its own thread and fires ImageEvent, or an error event.
 */
public class ImageLoadTask extends HttpTask {
  
  private String url;
  
  public ImageLoadTask(String url) {
    super(null);
    this.url = url;
  }
  
  public void run() {
    get(url);
  }
  
  public void read(InputStream in) throws Exception {
    Image image = Image.createImage(in);
    // a cancelled load (unregistered) reports nothing
    if (ThreadRegistry.isRegistered(Thread.currentThread())) {
      fireEvent(new ImageEvent(image));
    }
  }
}
