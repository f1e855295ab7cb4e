/*
 * Thread whose requestStop only sets a public flag; it does not interrupt.
 */
package unnamed;

public class StoppableThread extends Thread {
    public boolean stopRequested = false;

    public final void requestStop() {
        this.stopRequested = true;
    }
}
