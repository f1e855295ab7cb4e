/*
 * Shows an implicit list of ways to share the given item. Email is always offered, and SMS only
 * when ShareForm.isValidText accepts the item. Choosing a row replaces this list with the matching
 * composer for the item, and Back pops the list.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class ShareOptionsList extends List implements CommandListener {

	private static Command backCommand = CommandFactory.create("back", Command.BACK, 60, ' ');
	
	private Item parent;

	public ShareOptionsList(String title, Item parent) {
		super(title, List.IMPLICIT);
		this.parent = parent;
		addCommand(backCommand);
		setCommandListener(this);
		
		append(Strings.get("send.by.email"), Strings.loadImage("/resources/send-mail.png"));
		if(ShareForm.isValidText(parent)) {
			append(Strings.get("send.by.sms"), Strings.loadImage("/resources/send-sms.png"));
		}		
	}

	@Override
	public void commandAction(Command command, Displayable displayable) {
		
		// Select command/screen binding.
		if (command == List.SELECT_COMMAND) {
			int index = getSelectedIndex();
	        // Row indexes follow the order of the appends. Index 0 is always email. Index 1 exists
	        // only when the SMS row was appended.
	        if (index == 0) { //email
	        	openEmailComposer();
	        } else if (index == 1) { //sms
	        	openSmsComposer();
	        }
		} else if (command == backCommand) {
			Screens.pop();
		}
	}
	
	private void openSmsComposer() {
		Screens.replace(new ShareForm(Strings.get("mobile"), parent));
	}
	
	private void openEmailComposer() {
		Screens.replace(new ComposeForm(Strings.get("mail"), parent));		
	}
}
