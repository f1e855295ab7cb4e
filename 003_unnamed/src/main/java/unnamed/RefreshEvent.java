/*
 * An event type that adds no data to Event.
 */
package unnamed;

public class RefreshEvent extends Event {
}
