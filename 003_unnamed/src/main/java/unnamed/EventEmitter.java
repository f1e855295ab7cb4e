package unnamed;

/**
 * Something that fires events to EventListeners: EventSource and its tasks, and the WaitScreen,
 * whose cancel command fires DefaultContainer (the cancel event).
 */
public interface EventEmitter {
}
