package unnamed;

/**
 * Empty event for doing nothing
 */
public class NoopEvent extends Event {
  
}
