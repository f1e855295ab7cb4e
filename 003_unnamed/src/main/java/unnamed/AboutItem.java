package unnamed;

/**
 * Home menu row that shows the about screen.
 */
public class AboutItem extends MenuItem {
  
  public AboutItem() {
    super(Strings.get("about"), ImageCache.getImage("/resources/about.png"));
  }
  
  public void activate() {
    // Replaces the top screen rather than pushing, so the menu leaves history.
    Screens.replace(new AboutScreen());
  }
}
