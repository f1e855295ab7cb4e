package unnamed;

/**
 * The first row of a folder in the file browser: selecting it shows the folder's parent.
 */
public class UpNode extends FileBrowserNode {
  
  public UpNode(Item folder) {
    super(folder, "..");
  }
}
