/*
 * Menu entry that replaces the top screen with a search screen.
 */
package unnamed;

public class SearchItem extends MenuItem {
  
  public SearchItem() {
    super(Strings.get("search"), Strings.loadImage("/resources/search.png"));
  }
  
  public void activate() {
    Screens.replace(new SearchScreen());
  }
}
