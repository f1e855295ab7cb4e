package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Asks for a feed directory search: the pattern, and how many hits to list. Search replaces this
 * form with a new SearchResultsList, whose wait screen shows until the hits arrive.
 */
public class SearchScreen extends Form implements CommandListener {
  
  private static Command backCommand = CommandFactory.create("back", Command.BACK, 10, ' ');
  private static Command searchCommand = CommandFactory.create("search", Command.OK, 20, ' ');
  private TextField queryField = FormItems.createTextField(Strings.get("search.query"), "", TextField.LAYOUT_NEWLINE_AFTER, 128, TextField.ANY);
  private TextField limitField = FormItems.createTextField(Strings.get("search.limit"), "10", TextField.LAYOUT_NEWLINE_AFTER, 3, TextField.NUMERIC);
  
  public SearchScreen() {
    super(Strings.get("search"));
    this.append(queryField);
    this.append(limitField);
    this.addCommand(backCommand);
    this.addCommand(searchCommand);
    this.setCommandListener(this);
  }
  
  public void commandAction(Command c, Displayable d) {
    if (c == backCommand) {
      Screens.pop();
    } else if (c == searchCommand) {
      SearchResultsList results = new SearchResultsList(true);
      Screens.replace(results);
      String limit = limitField.getString();
      results.search(new SearchRequest(queryField.getString(), limit.length() == 0 ? 10 : Integer.parseInt(limit)));
    }
  }
}
