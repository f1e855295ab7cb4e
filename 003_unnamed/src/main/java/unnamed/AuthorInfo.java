package unnamed;

/**
 * A person of a feed or entry: name, e-mail and web address, each null when not given.
 */
public class AuthorInfo {
  private String name;
  private String email;
  private String uri;
  
  public AuthorInfo(String name, String email, String uri) {
    this.name = name;
    this.email = email;
    this.uri = uri;
  }
  
  public String getName() {
    return name;
  }
  
  public String getEmail() {
    return email;
  }
  
  public String getUri() {
    return uri;
  }
}
