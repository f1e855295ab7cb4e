package unnamed;

/**
 * A task finished its work: a message was sent, or a download was written.
 */
public class SentEvent extends Event {
}
