package unnamed;

import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;

/**
 * Where downloaded media go, as file:/// folder URLs ending in '/': the phone's music and video
 * folders (JSR-75 properties fileconn.dir.music and fileconn.dir.videos), or else the first root
 * of its file system.
 */
public class MediaFolders {
  
  public static String getAudioFolder() {
    return folder("fileconn.dir.music");
  }
  
  public static String getVideoFolder() {
    return folder("fileconn.dir.videos");
  }
  
  public static String getRoot() {
    Enumeration roots = FileSystemRegistry.listRoots();
    return "file:///" + (roots.hasMoreElements() ? (String) roots.nextElement() : "");
  }
  
  private static String folder(String property) {
    String folder = System.getProperty(property);
    return folder != null ? folder : getRoot();
  }
}
