/*
 * Static set of running tasks keyed by each handle's toString text. Tasks poll isRegistered to
 * learn whether unregister has cancelled them.
 */
package unnamed;

import java.util.Vector;

public class ThreadRegistry {
  
  private static Logger log = Logger.getLogger(ThreadRegistry.class);
  private static Vector threads = new Vector(5);
  
  public static void register(Object threadHandle) {
    threads.addElement(threadHandle.toString());
  }
  
  public static void unregister(Object threadHandle) {
    threads.removeElement(threadHandle.toString());
  }
  
  public static boolean isRegistered(Object threadHandle) {
    return threads.contains(threadHandle.toString());
  }
}
