package unnamed;

/**
 * Class that provides functionality and methods that are related to
 * <code>Item</code>'s.
 * 
 */
public class ScreenHelper
{
	private static Logger logger = Logger.getLogger(ScreenHelper.class);

	public static FolderNode createDefaultScreen()
	{
		return new RootNode(null, Labels.rootTitle,
				ImageCache.getImage("/resources/icon.png"));
	}

	public static void detachFromParent(Item screen)
	{
		// remove parent child relationship
		Item parent = screen.getParent();
		if (parent != null)
		{
			// The parent link is cleared before the node is removed from the parent's children. A
			// node without a parent is left untouched.
			screen.setParent((Item)null);
			parent.removeChild(screen);
		}
	}
	
	public static void attachTo(Item parent, Item screen)
	{
		// A null parent or node makes this a no-op rather than an error.
		if(parent != null && screen != null)
		{
			screen.setParent(parent);
			parent.addChild(screen);	
		}
		
	}
}
