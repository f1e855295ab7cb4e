package unnamed;

/**
 * The hits of the last search, one Feed each, shared by every SearchResultsList. It sits in the
 * feed tree, where selecting it lists the hits again. Adding a hit does not make this folder its
 * parent, so a hit moved into a folder stays among the results as well.
 */
public class SearchResultsFolder extends ContainerNode {
  
  private static SearchResultsFolder instance;
  
  private SearchResultsFolder() {
    super(null, Strings.get("search.results"));
    image = ImageCache.getImage("/resources/search-results.png");
  }
  
  public static SearchResultsFolder getInstance() {
    if (instance == null) {
      instance = new SearchResultsFolder();
    }
    return instance;
  }
  
  public void clearResults() {
    children.removeAllElements();
  }
}
