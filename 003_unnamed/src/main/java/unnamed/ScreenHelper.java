package unnamed;

/**
 * Class that provides functionality and methods that are related to
 * <code>TreeNode</code>'s.
 * 
 */
public class ScreenHelper
{
	private static Logger logger = Logger.getLogger(ScreenHelper.class);

	public static FolderNode createDefaultScreen()
	{
		return new FolderNode(null, Labels.rootTitle,
				ImageCache.getImage("/resources/icon.png"));
	}

	public static void detachFromParent(TreeNode screen)
	{
		// remove parent child relationship
		TreeNode parent = screen.getParent();
		if (parent != null)
		{
			// The parent link is cleared before the node is removed from the parent's children. A
			// node without a parent is left untouched.
			screen.setParent((TreeNode)null);
			parent.removeChild(screen);
		}
	}
	
	public static void attachTo(TreeNode parent, TreeNode screen)
	{
		// A null parent or node makes this a no-op rather than an error.
		if(parent != null && screen != null)
		{
			screen.setParent(parent);
			parent.addChild(screen);	
		}
		
	}
}
