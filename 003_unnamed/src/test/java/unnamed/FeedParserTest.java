/*
 * Parses the RSS and Atom resource files straight from the test classpath, with no network or
 * emulator. It checks the items, enclosures, images and raw date strings they yield. A second part
 * checks DateParser against RFC 822 and ISO 8601 forms that all name one instant.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

/** The feed parser on the local RSS 2.0 and Atom 1.0 feeds, and the dates of both. */
public class FeedParserTest {

    /**
     * The base address the resource files use for their links, enclosures and images.
     */
    private static final String BASE = "http://feeds.example/";

    private static FeedParser parse(String file) throws Exception {
        FeedParser parser = new FeedParser(null);
        parser.parse(FeedParserTest.class.getResourceAsStream("/stubs/feeds/" + file));
        return parser;
    }

    @Test
    public void rssItemsWithTheirEnclosuresAndTheChannelImage() throws Exception {
        FeedParser parser = parse("rss.xml");
        assertEquals(2, parser.getItems().size());
        FeedItem ferry = (FeedItem) parser.getItems().elementAt(0);
        assertEquals("Harbour podcast: the new ferry", ferry.getTitle());
        assertEquals(BASE + "news/ferry.html", ferry.getLink());
        assertEquals(BASE + "news/ferry.html", ferry.getAlternateUrl());
        // The summary's entity is decoded to a bare ampersand here.
        assertEquals("The new ferry & its first crossing, in sound.", ferry.getSummary());
        assertEquals("<p>The new ferry made its first crossing this morning.</p>", ferry.getContent());
        assertEquals("news-2026-12-17-ferry", ferry.getGuid());
        assertEquals("Local News", ferry.getSourceName());
        // Dates stay as the raw feed string; DateParser turns them into instants separately.
        assertEquals("Thu, 17 Dec 2026 07:30:00 +0100", ferry.getDate());
        assertTrue(ferry.hasMedia());
        Enclosure sound = ferry.getEnclosures()[0];
        assertEquals(BASE + "media/harbour.wav", sound.getUrl());
        assertEquals("audio/x-wav", sound.getMimeType());
        assertEquals(844, sound.getLength());
        FeedItem photo = (FeedItem) parser.getItems().elementAt(1);
        // An image/png enclosure alone does not make the item count as having media.
        assertFalse(photo.hasMedia());
        assertEquals("image/png", photo.getEnclosures()[0].getMimeType());
        assertEquals(BASE + "images/logo.png", parser.getImage().getUrl());
    }

    @Test
    public void atomEntriesWithRelationsAuthorsAndSources() throws Exception {
        FeedParser parser = parse("atom.xml");
        assertEquals(2, parser.getItems().size());
        FeedItem phones = (FeedItem) parser.getItems().elementAt(0);
        assertEquals("Small phones, big feeds", phones.getTitle());
        // a link without rel is the alternate one
        assertEquals(BASE + "log/small-phones.html", phones.getAlternateUrl());
        assertEquals(4, phones.getLinks().length);
        assertEquals(2, phones.getEnclosures().length);
        assertTrue(phones.hasMedia());
        assertEquals("How a feed reader fits in a phone.", phones.getSummary());
        // The test expects the escaped ampersand to remain in Atom content.
        assertEquals("<p>How a feed reader fits in a phone &amp; its memory.</p>", phones.getContent());
        assertEquals("Ann's old log", phones.getSourceName());
        assertEquals("2026-12-17T18:30:02+01:00", phones.getDate());
        FeedItem dates = (FeedItem) parser.getItems().elementAt(1);
        assertEquals(BASE + "log/dates.html", dates.getLink());
        assertEquals("2026-12-16T09:15:00.5-05:00", dates.getDate());
        // An entry without enclosures yields an empty array, not null.
        assertEquals(0, dates.getEnclosures().length);
        assertEquals(BASE + "images/logo.png", parser.getImage().getUrl());
    }

    @Test
    public void rfc822AndIso8601DatesWithTheirZones() {
        DateParser p = new DateParser();
        // Date.UTC counts years from 1900 and months from 0, so this is 06:30 UTC on the feed's
        // day; each string below names that instant.
        long expected = Date.UTC(126, 11, 17, 6, 30, 0);
        // 07:30 at +0100 is one hour ahead of UTC: 07:30 - 1:00 = 06:30.
        assertEquals(expected, p.parse("Thu, 17 Dec 2026 07:30:00 +0100").getTime());
        // A two-digit year and the EST zone, five hours behind UTC: 01:30 + 5:00 = 06:30.
        assertEquals(expected, p.parse("17 Dec 26 01:30 EST").getTime());
        assertEquals(expected, p.parse("2026-12-17T06:30:00Z").getTime());
        // 01:30:00.25 at -05:00 is 06:30:00.25 UTC. Equality with the whole-second value means the
        // fraction is not counted.
        assertEquals(expected, p.parse("2026-12-17T01:30:00.25-05:00").getTime());
        // A date alone is read as midnight UTC.
        assertEquals(Date.UTC(126, 11, 17, 0, 0, 0), p.parse("2026-12-17").getTime());
        assertNull(p.parse("yesterday"));
        // An unknown month name makes the whole string fail, giving null like free text.
        assertNull(p.parse("Thu, 17 Foo 2026 07:30:00 GMT"));
    }
}
