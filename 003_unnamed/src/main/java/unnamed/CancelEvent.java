package unnamed;

/**
 * The cancel event: the wait screen's cancel command fires it to the waiting screen.
 */
public class CancelEvent extends Event
{
		

}
