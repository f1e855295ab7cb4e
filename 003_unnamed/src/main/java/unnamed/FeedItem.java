package unnamed;

import java.util.Vector;

/**
 * Feed entry data. The owning feed is fixed at construction; every other field is filled in later
 * through the setters.
 */
public class FeedItem implements ItemData {

    /** Logger instance */
    public Logger logger = Logger.getLogger(FeedItem.class);

    // Private data
    private String title;

    private String link;

    private String author;

    /** Container for the feed entry source */
    private ContentHolder source;

    /** Unique identifier */
    private String guid;

    /** Feed entry summary */
    private String summary;

    /** Feed entry content */
    private String content;

    /** The container for this item */
    private Feed feed;

    /** Array of links */
    private Link[] links;

    /** Array of categories */
    private Category[] categories;

    /** Publication date, as the feed gives it */
    private String date;

    /** Feed item owner */
    private AuthorInfo owner;

    public String getSummary() {
        return summary;
    }

    public String getContent() {
        return content;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public FeedItem(Feed aFeed) {
        this.feed = aFeed;
    }

    public String getSourceName() {
        String sourceName = null;
        if (source != null) {
            sourceName = source.getContent();
        }
        return sourceName;
    }

    public void setOwner(AuthorInfo owner) {
        this.owner = owner;
    }

    public Link[] getLinks() {
        return links;
    }

    public void setLinks(Link[] links) {
        this.links = links;
    }

    public void setCategories(Category[] categories) {
        this.categories = categories;
    }

    public void setSource(ContentHolder source) {
        this.source = source;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setAuthor(String anAuthor) {
        this.author = anAuthor;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        // A missing title is replaced on first read by the localized "unknown.title" text and
        // stored, so later calls return that text.
        if (title == null) {
            title = Strings.get("unknown.title");
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * setLinks must have been called and every rel must be non-null. Returns the URL of the first
     * rel matching alternate, self or related in any case, or null when none does.
     */
    public String getAlternateUrl() {
        if (links.length > 0) {
            for (int cIndex = 0; cIndex < links.length; ++cIndex) {
                Link link = links[cIndex];
                String relation = link.getRel().toLowerCase();
                if ("alternate".equals(relation) || "self".equals(relation) || "related".equals(relation)) {
                    return link.getUrl();
                }
            }
        }
        return null;
    }

    /**
     * The links that are enclosures. When there is none, the result is an empty array.
     */
    public Enclosure[] getEnclosures() {
        Vector v = new Vector();
        for (int i = 0; i < links.length; i++) {
            if (links[i] instanceof Enclosure) {
                v.addElement(links[i]);
            }
        }
        if (v == null) {
            return null;
        }
        return toEnclosureArray(v);
    }

    /**
     * True as soon as one enclosure type starts with "audio" or "video", e.g. "audio/mpeg". The
     * comparison is case-sensitive and the type must be non-null.
     */
    public boolean hasMedia() {
        boolean hasMedia = false;
        Enclosure[] enclosures = getEnclosures();
        if (enclosures == null || enclosures.length == 0) {
            return false;
        }
        for (int i = 0; i < enclosures.length; i++) {
            Enclosure enclosure = enclosures[i];
            String mimeType = enclosure.getMimeType();
            if (mimeType.startsWith("audio") || mimeType.startsWith("video")) {
                hasMedia = true;
                break;
            }
        }
        return hasMedia;
    }

    /**
     * The array is sized to the vector, which copyInto requires.
     */
    private Enclosure[] toEnclosureArray(Vector v) {
        Enclosure[] enclosures = new Enclosure[v.size()];
        v.copyInto(enclosures);
        return enclosures;
    }

    public String getGuid() {
        return guid;
    }

}
