package unnamed;

/**
 * An event that represents the finish of some task.
 */
public class FinishedEvent extends Event {
}
