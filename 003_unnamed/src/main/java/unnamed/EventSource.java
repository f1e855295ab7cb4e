/*
 * Listener registry that event producers extend. addListener and addListeners skip listeners
 * already present. fireEvent calls each registered listener's onEvent in registration order, on
 * the firing thread, passing this source.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public abstract class EventSource implements EventEmitter {

    public Vector listeners = new Vector();

    public void addListener(EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public void addListeners(Vector list) {
        if (listeners == null) {
            return;
        }
        // Each element of list is added by reference, so later changes to list itself don't alter
        // this source's listeners.
        for (Enumeration e = list.elements(); e.hasMoreElements();) {
            EventListener listener = (EventListener) e.nextElement();
            if (!listeners.contains(listener)) {
                listeners.addElement(listener);
            }
        }
    }

    public void removeListener(EventListener l) {
        listeners.removeElement(l);
    }

    public void fireEvent(Event event) {
        for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
            ((EventListener) e.nextElement()).onEvent(this, event);
        }
    }
}
