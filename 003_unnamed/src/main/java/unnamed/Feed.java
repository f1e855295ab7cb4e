package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Feed node with a web URL.
 * 
 */
public class Feed extends ContainerNode
{

	/**
	 * Web url of the feed.
	 */
	private String url;

	private static Logger logger = Logger.getLogger(Feed.class);

	public Feed(Item parentNode, String title, Image image)
	{
		super(parentNode, title);
		this.image = image;
		// Starts with an empty child list.
		children = new Vector();
	}

	public Feed(Item parentNode, String title)
	{
		this(parentNode, title, ImageCache.getImage("/resources/feed.png"));
	}

	/**
	 * Returns the web URL of the feed.
	 */
	public String getUrl()
	{
		return url;
	}

	/**
	 * Sets the web URL of the feed.
	 */
	public void setUrl(String url)
	{
		if (url == null)
		{
			logger.error("URL is null!!! ");
		}
		// prefix a missing http scheme; a null URL is kept as null
		else if (!url.regionMatches(true, 0, "http", 0, 4))
		{
			url = "http://" + url;
		}
		this.url = url;
	}
}
