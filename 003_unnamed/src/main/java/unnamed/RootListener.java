package unnamed;

/**
 * Hears from RootChangeListener when a file system root is added or removed (event is
 * FileSystemListener.ROOT_ADDED or ROOT_REMOVED).
 */
public interface RootListener {
  
  public void rootChanged(int event, String rootName);
}
