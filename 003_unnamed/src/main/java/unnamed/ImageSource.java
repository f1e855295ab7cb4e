package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Something an image canvas shows: an image already at hand, or the URL to load it from.
 */
public interface ImageSource {
  Image getImage();
  
  String getUrl();
}
