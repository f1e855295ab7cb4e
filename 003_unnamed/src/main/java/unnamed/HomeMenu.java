/*
 * Home screen list with one row per entry of the static menuItems array. Rows are appended in
 * array order, so a row index is also the array index. Choosing a row calls that item's activate,
 * and the back command pops this screen from the Screens history.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class HomeMenu extends List implements CommandListener {
  
  private static Command backCommand = CommandFactory.create("back", Command.BACK, 10, ' ');
  /**
   * Shared by every HomeMenu, so the items are built once per class load.
   */
  private static MenuItem[] menuItems = new MenuItem[] {
    new SearchItem(), new BrowseItem(), new ImportFeedsItem(Strings.get("import.feeds.internet"), null, null), new ExportFeedsItem(), new AboutItem(), new MailItem()
  };
  
  public HomeMenu() {
    super(Labels.title, List.IMPLICIT);
    this.setFitPolicy(List.TEXT_WRAP_ON);
    this.addCommand(backCommand);
    populate();
    this.setCommandListener(this);
  }
  
  public void commandAction(Command c, Displayable d) {
    if (c == backCommand) {
      Screens.pop();
    } else if (c == SELECT_COMMAND) {
      int index = this.getSelectedIndex();
      menuItems[index].activate();
    }
  }
  
  private void populate() {
    for (int i = 0; i < menuItems.length; i++) {
      this.append(menuItems[i].label, menuItems[i].icon);
    }
  }
}
