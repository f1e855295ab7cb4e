package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * A file of the phone's file system (JSR-75), opened by its file:/// URL in a Connector mode.
 */
public class FileHandle {
  
  private FileConnection file;
  
  public FileHandle(String fileUrl, int mode) throws IOException {
    file = (FileConnection) Connector.open(fileUrl, mode);
  }
  
  public boolean exists() {
    return file.exists();
  }
  
  public void create() throws IOException {
    file.create();
  }
  
  public void delete() throws IOException {
    file.delete();
  }
  
  /** Renames the file within its folder: the new name is a bare file name. */
  public void rename(String newName) throws IOException {
    file.rename(newName);
  }
  
  /** Free bytes on the file's file system. */
  public long availableSize() {
    return file.availableSize();
  }
  
  public OutputStream openOutputStream() throws IOException {
    return file.openOutputStream();
  }
  
  public void close() throws IOException {
    file.close();
  }
}
