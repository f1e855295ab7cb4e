package unnamed;

/**
 * Class that provides functionality and methods that are related to
 * <code>Item</code>'s.
 * 
 */
public class ItemHelper
{
	private static Logger logger = Logger.getLogger(ItemHelper.class);

	public static FolderNode createRoot()
	{
		return new RootNode(null, Labels.rootTitle,
				ImageCache.getImage("/resources/icon.png"));
	}

	public static void detachFromParent(Item node)
	{
		// remove parent child relationship
		Item parent = node.getParent();
		if (parent != null)
		{
			// The parent link is cleared before the node is removed from the parent's children. A
			// node without a parent is left untouched.
			node.setParent(null);
			parent.removeChild(node);
		}
	}
	
	public static void attachTo(Item parent, Item node)
	{
		// A null parent or node makes this a no-op rather than an error.
		if(parent != null && node != null)
		{
			node.setParent(parent);
			parent.addChild(node);	
		}
		
	}
}
