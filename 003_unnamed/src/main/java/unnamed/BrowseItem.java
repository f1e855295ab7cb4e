package unnamed;

/**
 * Home menu row that starts importing feeds from an OPML file on the phone.
 */
public class BrowseItem extends MenuItem {
  
  public BrowseItem() {
    super(Strings.get("import.feeds.local"), ImageCache.getImage("/resources/browse.png"));
  }
  
  public void activate() {
    // Replaces the top screen rather than pushing, so the menu leaves history.
    Screens.replace(new FileSystemImportForm(RootExplorer.getInstance()));
  }
}
