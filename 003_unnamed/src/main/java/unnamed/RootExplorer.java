package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileSystemListener;

/**
 * The top of the file browser: one FileLink per root of the phone's file system (JSR-75), kept
 * current as roots are added and removed (RootChangeListener).
 */
public class RootExplorer extends FileBrowserNode implements RootListener {
  
  private static RootExplorer instance;
  private Vector roots = new Vector();
  
  private RootExplorer() {
    super(null, Strings.get("import.feeds.local"));
    RootChangeListener listener = RootChangeListener.getInstance();
    for (Enumeration e = listener.getRoots(); e.hasMoreElements();) {
      roots.addElement(new FileLink(this, (String) e.nextElement()));
    }
    listener.addListener(this);
  }
  
  public static Item getInstance() {
    if (instance == null) {
      instance = new RootExplorer();
    }
    return instance;
  }
  
  protected Vector list() {
    return roots;
  }
  
  public void rootChanged(int event, String rootName) {
    if (event == FileSystemListener.ROOT_ADDED) {
      roots.addElement(new FileLink(this, rootName));
    } else {
      for (int i = roots.size() - 1; i >= 0; i--) {
        if (((Item) roots.elementAt(i)).getTitle().equals(rootName)) {
          roots.removeElementAt(i);
        }
      }
    }
  }
}
