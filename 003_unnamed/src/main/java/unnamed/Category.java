package unnamed;

/**
 * A category (term) of a feed entry.
 */
public class Category {
  private String term;
  
  public Category(String term) {
    this.term = term;
  }
}
