package unnamed;

/**
 * Base of every event an EventSource fires to its EventListeners.
 */
public class Event {
}
