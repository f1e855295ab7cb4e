package unnamed;

/**
 * Something that fires events to EventListeners: EventSource and its tasks, and the WaitScreen,
 * whose cancel command fires CancelEvent.
 */
public interface EventEmitter {
}
