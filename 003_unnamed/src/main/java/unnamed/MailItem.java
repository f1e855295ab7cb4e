/*
 * Menu entry whose activation replaces the top screen with a mail composing form.
 */
package unnamed;

public class MailItem extends MenuItem {
  
  public MailItem() {
    super(Strings.get("mail"), Strings.loadImage("/resources/send-mail.png"));
  }
  
  public void activate() {
    Screens.replace(new ComposeForm(Strings.get("mail"), null));
  }
}
