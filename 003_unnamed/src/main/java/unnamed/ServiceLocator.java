package unnamed;

/**
 * Static locator for the application-wide services, which are created on
 * first use.
 * 
 */
public class ServiceLocator
{

	/** Logging functionality */
	private static Logger logger = Logger.getLogger(ServiceLocator.class);

	/**
	 * Implementations are created reflectively, so each needs a public no-argument constructor or
	 * instantiate returns null.
	 */
	private static Class feedStoreClass = NavigatorImpl.class;

	private static Class feedServiceClass = SelectionImpl.class;

	private static Class uiStateClass = ParameterStoreImpl.class;

	/** Service, that implements feed functionality */
	private static Selection feedService = null;

	/** Feed store for handling feeds */
	private static Navigator feedStore = null;

	/** UI state handler */
	private static ParameterStoreApi uiState = null;

	/**
	 * 
	 * @return FeedStore implementation of operating system
	 */
	public static Navigator feedStore()
	{
		// Created on first use. If instantiation fails this returns null and tries again on the
		// next call.
		if (feedStore == null)
		{
			feedStore = (Navigator) instantiate(feedStoreClass);
		}
		return feedStore;
	}

	/**
	 * 
	 * @return Feed service for quering and modifying feeds
	 */
	public static Selection feedService()
	{
		if (feedService == null)
		{
			feedService = (Selection) instantiate(feedServiceClass);
		}
		return feedService;
	}

	/**
	 * 
	 * @return UI state handler.
	 */
	public static ParameterStoreApi uiState()
	{
		if (uiState == null)
		{
			uiState = (ParameterStoreApi) instantiate(uiStateClass);
		}
		return uiState;
	}

	/**
	 * Instantiates given class
	 * 
	 * @param clazz
	 *            class that needs to be loaded
	 * @return instantiated class
	 */
	private static Object instantiate(Class clazz)
	{
		try
		{
			return clazz.newInstance();
		}
		catch (InstantiationException e)
		{
			return null;
		}
		catch (IllegalAccessException e)
		{
			return null;
		}
	}

	/**
	 * Closes all handlers.
	 */
	public static void shutdown()
	{
		// Requires all three services to exist. Each is reset to null after its call, so a later
		// lookup creates a fresh instance.
		feedService.close();
		feedService = null;
		feedStore.close();
		feedStore = null;
		uiState.close();
		uiState = null;
	}
}
