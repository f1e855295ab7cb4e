/*
 * Read-only view of one feed item: title, source name, links, enclosures, media flag, guid,
 * summary and content, as implemented by FeedItem.
 */
package unnamed;

public interface ItemData {

    String getTitle();

    String getSourceName();

    String getAlternateUrl();

    Link[] getLinks();

    Enclosure[] getEnclosures();

    boolean hasMedia();

    String getGuid();

    String getSummary();

    String getContent();

}
