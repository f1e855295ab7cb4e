package unnamed;

/**
 * Plain container item with no behaviour of its own.
 */
public class DefaultContainer extends BaseItem
{
		

}
