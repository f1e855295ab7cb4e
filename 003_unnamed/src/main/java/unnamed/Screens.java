/*
 * Static navigation stack for the MIDlet. history holds the displayables in the order shown, and
 * its top entry is what the display should show. init must run first, since push, replace, pop and
 * showAlert use the Display it stores.
 */
package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Screens {
  
  private static Logger log = Logger.getLogger(Screens.class);
  public static Stack history = new Stack();
  public static MIDlet midlet = null;
  public static Display display = null;
  
  public static void init(MIDlet midlet) {
    Screens.midlet = midlet;
    display = Display.getDisplay(midlet);
  }
  
  public static MIDlet getMidlet() {
    return midlet;
  }
  
  public static Display getDisplay() {
    return display;
  }
  
  public static void push(Displayable d) {
    // A RuntimeException from either step is swallowed; if only setCurrent failed, d is still on
    // the stack.
    try {
      history.push(d);
      getDisplay().setCurrent(d);
    } catch (RuntimeException e) {
    }
  }
  
  public static void replace(Displayable d) {
    if (!history.empty()) {
      history.pop();
    }
    
    history.push(d);
    getDisplay().setCurrent(d);
  }
  
  public static void pop() {
    if (!history.empty()) {
      history.pop();
      
      // Popping the last screen leaves the display showing it, though history is now empty.
      if (!history.empty()) {
        getDisplay().setCurrent((Displayable) history.peek());
      }
    }
  }
  
  public static Displayable current() {
    Displayable d = null;
    
    if (!history.empty()) {
      d = (Displayable) history.peek();
    }
    
    return d;
  }
  
  public static void showAlert(String title, String msg, int timeout, AlertType type) {
    Alert alert = new Alert(title);
    alert.setTimeout(timeout);
    alert.setString(msg);
    alert.setType(type);
    // After the alert ends, the display goes to the top of history.
    display.setCurrent(alert, Screens.current());
  }
  
  public static void clear() {
    history.removeAllElements();
  }
}
