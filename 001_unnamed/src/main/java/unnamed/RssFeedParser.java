/*
 * Fetches a URL as text through the Downloader, reads the root element with XmlParser, and hands
 * the rest to a parser for RSS, RDF or Atom. Each parser fills a Feed from the element depth and
 * tag name, and optionally collects FeedItems. Items are gathered one behind: each new item tag
 * adds the previous item, and the last one is added after the loop. Empty content, an unknown
 * root, or a feed with no title all give a FeedResult whose feed is null.
 */
package unnamed;

public final class RssFeedParser {
    private Downloader source = null;

    public RssFeedParser(Downloader contentSource) {
        this.source = contentSource;
    }

    public final FeedResult parseFeed(String startUrl, boolean captureItems, boolean resolveUrls, FetchListener progressListener) {
        String content;
        Feed feed;
        // Empty content returns a FeedResult with a null feed without being parsed.
        if ((content = this.source.fetchString(startUrl, progressListener)).length() == 0) {
            return new FeedResult();
        }
        XmlParser parser = new XmlParser(content, true);
        FeedResult result = null;
        parser.next();
        String tag;
        // The root must be exactly "rss", or start with "rdf:RDF" or "feed".
        if ((tag = parser.tagName).equals("rss")) {
            feed = parseRss(parser, startUrl, captureItems, resolveUrls, progressListener);
        } else if (tag.startsWith("rdf:RDF")) {
            feed = parseRdf(parser, startUrl, captureItems, progressListener);
        } else if (tag.startsWith("feed")) {
            feed = parseAtom(parser, startUrl, captureItems, resolveUrls, progressListener);
        } else {
            new StringBuffer("This is not a RSS feed (").append(tag).append(",").append(parser.attributes).append(")").toString();
            return new FeedResult();
        }
        result = new FeedResult();
        result.feed = feed;
        return result;
    }

    private Feed parseRss(XmlParser parser, String startUrl, boolean parseItems, boolean resolveUrls, FetchListener progressListener) {
        Feed feed = new Feed(startUrl);
        String version;
        if ((version = parser.attribute("version")) != null) {
            new StringBuffer("RSS ").append(version).toString();
        }
        FeedItem currentItem = new FeedItem();
        boolean firstItem = true;
        while (parser.next()) {
            // Depth 3 elements fill feed-level fields, and an item tag there starts a new item.
            if (parser.depth == 3) {
                if (parser.tagName.equals("title")) {
                    feed.title = parser.text;
                }
                if (parser.tagName.equals("description")) {
                    feed.description = parser.text;
                }
                if (parser.tagName.equals("link")) {
                    feed.link = parser.text;
                }
                if (parser.tagName.equals("language")) {
                    feed.language = parser.text;
                }
                if (parser.tagName.equals("copyright")) {
                    feed.copyright = parser.text;
                }
                if (parser.tagName.equals("pubDate")) {
                    feed.pubDate = parser.text;
                }
                if (parser.tagName.equals("ttl")) {
                    feed.ttl = parser.text;
                }
                if (parseItems && parser.tagName.equals("item")) {
                    // The first item tag only clears firstItem. Each later one adds the item built
                    // so far and starts a fresh one.
                    if (!firstItem) {
                        feed.addItem(currentItem);
                        currentItem = new FeedItem();
                    }
                    firstItem = false;
                }
            }
            // Depth 4 elements go to the current item; a url element there can also set the feed
            // image when resolveUrls is set.
            if (parser.depth == 4) {
                if (resolveUrls && parser.tagName.equals("url")) {
                    feed.imageUrl = this.source.resolveUrl(parser.text, progressListener);
                }
                if (parser.tagName.equals("title")) {
                    // The item description is set to the tag-stripped title.
                    currentItem.title = HtmlUtil.stripTags(parser.text);
                    currentItem.description = currentItem.title;
                }
                parser.tagName.equals("description");
                if (parser.tagName.equals("link")) {
                    // Links are stripped of tags and trimmed of surrounding whitespace.
                    currentItem.link = HtmlUtil.stripTags(parser.text).trim();
                }
                if (parser.tagName.equals("pubDate")) {
                    currentItem.pubDate = parser.text;
                }
            }
        }
        // Adds the last item, which no later item tag flushed. When items are not wanted, item
        // fields are still filled on a FeedItem that is then dropped.
        if (parseItems) {
            feed.addItem(currentItem);
        }
        // A feed with an empty title is returned as null, so parseFeed gives a result without a
        // feed.
        if (feed.title.length() == 0) {
            return null;
        }
        return feed;
    }

    private Feed parseRdf(XmlParser parser, String startUrl, boolean parseItems, FetchListener progressListener) {
        Feed feed = new Feed(startUrl);
        FeedItem currentItem = new FeedItem();
        boolean inItem = false;
        boolean firstItem = true;
        while (parser.next()) {
            if (parser.depth == 2) {
                // A depth 2 item switches to item mode for the rest of the document, so feed-level
                // fields are read only before the first item.
                if (parser.tagName.equals("item")) {
                    inItem = true;
                    // At depth 2, the previous item is added only when items are wanted, but
                    // firstItem is cleared either way.
                    if (parseItems && !firstItem) {
                        feed.addItem(currentItem);
                        currentItem = new FeedItem();
                    }
                    firstItem = false;
                }
            } else if (parser.depth == 3) {
                if (!inItem) {
                    // Only the first title is kept for the feed.
                    if (feed.title.length() == 0 && parser.tagName.equals("title")) {
                        feed.title = parser.text;
                    }
                    if (parser.tagName.equals("description")) {
                        feed.description = parser.text;
                    }
                    if (parser.tagName.equals("link")) {
                        feed.link = parser.text;
                    }
                    if (parser.tagName.equals("dc:language")) {
                        feed.language = parser.text;
                    }
                    if (parser.tagName.equals("dc:publisher")) {
                        feed.copyright = parser.text;
                    }
                    if (parser.tagName.equals("dc:date")) {
                        feed.pubDate = parser.text;
                    }
                    if (parser.tagName.equals("syn:updateFrequency")) {
                        // The update frequency is turned into minutes per update, e.g. 2 gives
                        // "720". A 0 or non-numeric value throws out of parseFeed.
                        feed.ttl = Integer.toString(1440 / Integer.parseInt(parser.text));
                    }
                    if (parser.tagName.equals("url")) {
                        feed.imageUrl = this.source.resolveUrl(parser.text, progressListener);
                    }
                } else {
                    if (parser.tagName.equals("title")) {
                        currentItem.title = parser.text;
                    }
                    if (parser.tagName.equals("link")) {
                        currentItem.link = parser.text;
                    }
                    if (parser.tagName.equals("dc:date")) {
                        currentItem.pubDate = parser.text;
                    }
                    // The item description comes from either description or dc:description,
                    // whichever appears last.
                    if (parser.tagName.equals("description") || parser.tagName.equals("dc:description")) {
                        currentItem.description = parser.text;
                    }
                }
                // An item tag at depth 3 also advances the item list, with the same one-behind
                // rule.
                if (parseItems && parser.tagName.equals("item")) {
                    if (!firstItem) {
                        feed.addItem(currentItem);
                        currentItem = new FeedItem();
                    }
                    firstItem = false;
                }
            }
        }
        if (parseItems) {
            feed.addItem(currentItem);
        }
        if (feed.title.length() == 0) {
            return null;
        }
        return feed;
    }

    private Feed parseAtom(XmlParser parser, String startUrl, boolean parseItems, boolean resolveUrls, FetchListener progressListener) {
        Feed feed;
        String version;
        feed = new Feed(startUrl);
        if ((version = parser.attribute("version")) != null) {
            new StringBuffer("ATOM ").append(version).toString();
        }
        FeedItem currentItem = new FeedItem();
        boolean firstItem = true;
        boolean inItem = false;
        while (parser.next()) {
            // An entry tag at any depth starts item mode only when items are wanted; without
            // items, inItem stays false.
            if (parseItems && parser.tagName.equals("entry")) {
                inItem = true;
                if (!firstItem) {
                    feed.addItem(currentItem);
                    currentItem = new FeedItem();
                }
                firstItem = false;
            }
            // Before the first entry, depth 2 elements fill the feed. Everything else goes to the
            // current item, including deeper elements before any entry.
            if (!inItem && parser.depth == 2) {
                if (parser.tagName.equals("title")) {
                    feed.title = parser.text;
                }
                if (parser.tagName.equals("tagline")) {
                    feed.description = parser.text;
                }
                if (parser.tagName.equals("link")) {
                    // The Atom feed link comes from the href attribute, not from element text.
                    feed.link = parser.attribute("href");
                }
                if (parser.tagName.equals("language")) {
                    feed.language = parser.text;
                }
                if (parser.tagName.equals("copyright")) {
                    feed.copyright = parser.text;
                }
                if (parser.tagName.equals("pubDate")) {
                    feed.pubDate = parser.text;
                }
                if (parser.tagName.equals("ttl")) {
                    feed.ttl = parser.text;
                }
            } else {
                if (resolveUrls && parser.tagName.equals("url")) {
                    feed.imageUrl = this.source.resolveUrl(parser.text, progressListener);
                }
                if (parser.tagName.equals("title")) {
                    currentItem.title = HtmlUtil.stripTags(parser.text);
                    currentItem.description = currentItem.title;
                }
                parser.tagName.equals("content");
                if (parser.tagName.equals("link")) {
                    currentItem.link = HtmlUtil.stripTags(parser.attribute("href")).trim();
                }
                // The item date is read from the issued element.
                if (parser.tagName.equals("issued")) {
                    currentItem.pubDate = parser.text;
                }
            }
        }
        if (parseItems) {
            feed.addItem(currentItem);
        }
        if (feed.title.length() == 0) {
            return null;
        }
        return feed;
    }

    // Outcome of parseFeed; feed stays null when the content was empty or not a feed
    public static final class FeedResult {
        public Feed feed = null;
    }
}
