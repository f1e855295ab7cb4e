package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A link of a feed entry: relation, URL, MIME type and length (-1 when unknown). An image link is
 * also the source of an image canvas.
 */
public class Link implements ImageSource {
  private String rel;
  private String url;
  private String mimeType;
  private long length;
  
  public Link(String rel, String url, String mimeType, long length) {
    this.rel = rel;
    this.url = url;
    this.mimeType = mimeType;
    this.length = length;
  }
  
  public String getRel() {
    return rel;
  }
  
  public String getUrl() {
    return url;
  }
  
  public String getMimeType() {
    return mimeType;
  }
  
  public long getLength() {
    return length;
  }
  
  public void setLength(long length) {
    this.length = length;
  }
  
  /** Nothing is loaded beforehand: the canvas loads the image from the URL. */
  public Image getImage() {
    return null;
  }
}
