package unnamed;

/**
 * Receives the events of the sources it was added to (EventSource.addListener). Events come on the
 * firing thread, often a worker thread.
 */
public interface EventListener {

    public void onEvent(EventEmitter source, Event event);
}
