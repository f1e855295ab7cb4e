package unnamed;

/**
 * A file in the file browser; its content is read from its file URL.
 */
public class FileNode extends FileBrowserNode {
  
  public FileNode(Item parent, String name) {
    super(parent, name);
  }
  
  public String getContent() {
    return getUrl();
  }
}
