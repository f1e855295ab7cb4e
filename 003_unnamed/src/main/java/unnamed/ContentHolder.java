package unnamed;

/**
 * Holds the text of an entry's source element.
 */
public class ContentHolder {
  private String content;
  
  public ContentHolder(String content) {
    this.content = content;
  }
  
  public String getContent() {
    return content;
  }
}
