package unnamed;

/**
 * A feed directory search: the pattern, and the most hits whose details are fetched.
 */
public class SearchRequest {
  
  private String query;
  private int limit;
  
  public SearchRequest(String query, int limit) {
    this.query = query;
    this.limit = limit;
  }
  
  public String getQuery() {
    return query;
  }
  
  public int getLimit() {
    return limit;
  }
}
