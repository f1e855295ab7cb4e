/*
 * Stores a feed held by a FeedHolder as records in an Archive database under the holder's key.
 * Record 0 is a header with version 1, update time in seconds, item count, an image flag and nine
 * length-prefixed strings; record 1 is the feed image or a one-byte placeholder; item i uses
 * record 2 + 2i for its header and 3 + 2i for its image or placeholder. load rebuilds a Feed from
 * these records and commits it into the holder, create deletes and rewrites the whole database,
 * and updateItem rewrites one item header in place. Integers are written big-endian by putInt.
 */
package unnamed;

import java.io.EOFException;
import java.util.Date;

/**
 * Class to read & write rss PDBs, or alike
 */
public final class FeedRepository {

    private static final String TYPE = "FEED";
    /**
     * Dates are stored as whole seconds: writeHeader divides milliseconds by this value and load
     * multiplies the stored number back.
     */
    private int timeUnit = 1000; // JDK uses milliseconds, Palm uses seconds

    public Archive database = null;
    public FeedHolder feedHolder = null;
    /**
     * Record count seen by the last load or create; after create it is 2 + 2n for n items, e.g. 6
     * for two items.
     */
    public int recordCount = 0;

    public FeedRepository (FeedHolder feedHolder, Archive database) {
        this.feedHolder = feedHolder;
        this.database = database;
    }

    /**
     * Loads held database if it exists..
     */
    public final boolean load(boolean includeContent) {
        // A new Feed is put into the holder before anything is read, so on failure the holder
        // keeps that feed with its title and link set to an error marker instead of the old
        // content.
        RecordReader pdb = null;
        boolean success = false;

        Feed feed = new Feed();
        this.feedHolder.feed = feed;

        try {
            pdb = database.open(feedHolder.key);
            recordCount = pdb.getRecordCount();

            // Reads the body
            byte[] feedHeaders = pdb.readRecord(0);
            ByteReader in = new ByteReader(feedHeaders, true);

            byte formatVersion = in.readByte();

            // Only version 1 is accepted; any other value returns false at once, and the finally
            // block still closes the reader.
            if (formatVersion != 1) {
                feed.title = "ERROR 1";
                feed.link = "Version "+formatVersion+" is not supported";
                return false;
            }

            int updateTime = in.readInt();
            // The stored int is widened to long before the multiply, so a seconds count near the
            // int limit does not overflow when scaled to milliseconds.
            feed.updated = new Date((long) updateTime * timeUnit);

            int numItems = in.readInt();
            byte hasImage = in.readByte();

            feed.title = readString(in);
            feed.author = readString(in);
            feed.link = readString(in);
            feed.language = readString(in);
            feed.copyright = readString(in);
            feed.description = readString(in);
            feed.publisher = readString(in);
            feed.category = readString(in);
            // An empty info string is read back as null, matching writeHeader, which writes null
            // as an empty string.
            this.feedHolder.info = readString(in);
            if (this.feedHolder.info.length() == 0) {
                this.feedHolder.info = null;
            }

            if (hasImage == 1) {
                feed.image  = pdb.readRecord(1);
            }

            // Items are read in stored order; commit on the holder runs only after the header and
            // every item have been read.
            for (int i = 0; i < numItems; i++) {
                FeedItem item = readItem(pdb, i, includeContent);
                feed.addItem(item);
            }

            this.feedHolder.commit();

            success = true;
        } catch (Exception e) {
            e.printStackTrace();

            feed.title = "ERROR 2";
            feed.link = "Corrupted database";

            success =false;
        } finally {
            if (pdb != null) {
                pdb.close();
            }
            pdb = null;
        }

        return success;
    }


    /**
     * Each string is a four-byte length followed by its data, the same shape writeString produces.
     */
    private static String readString (ByteReader in) throws EOFException {
        int length = in.readInt();
        return in.readString(length);
    }

    /**
     * Any error while reading keeps the fields read so far and returns the partly filled item
     * rather than failing the whole load.
     */
    private FeedItem readItem(RecordReader pdb, int position, boolean full) {
        FeedItem item = new FeedItem();

        try{
            // Item headers sit at even records from 2: position 3 reads record 8, and its image,
            // when loaded, record 9.
            byte[] itemHeaders = pdb.readRecord(2 + position * 2);

            ByteReader in = new ByteReader(itemHeaders, true);

            byte hasImage = in.readByte(); // has image
            item.isNew = in.readByte() == 1;
            item.isUpdated = in.readByte() == 1;

            item.title = readString(in);
            item.author = readString(in);
            item.category = readString(in);

            item.link = readString(in);
            item.description = readString(in);

            // Without full, the image is not read.
            if (full) {
                if (hasImage == 1) {
                    item.image = pdb.readRecord(3 + position * 2);
                }
            }
        } catch (Exception e) {

        }

        return item;
    }


    /**
     * The buffer size uses the same getBytes() calls that writeString uses, so each length prefix
     * and its bytes fill it exactly; fields must be written in the order load reads them.
     */
    private void writeHeader(PdbWriter pdb, boolean createNewDatabase) {
        String info = feedHolder.info;
        if (info == null) {
            info = "";
        }

        byte[] feedHeaders = new byte[1 // version
                                      + 4 // update date
                                      + 4 // number of entries
                                      + 1 // has image

                                      + 4 // title length
                                      + feedHolder.feed.title.getBytes().length

                                      + 4 // author length
                                      + feedHolder.feed.author.getBytes().length

                                      + 4 // link length
                                      + feedHolder.feed.link.getBytes().length

                                      + 4 // language length
                                      + feedHolder.feed.language.getBytes().length

                                      + 4 // copyright length
                                      + feedHolder.feed.copyright.getBytes().length

                                      + 4 // description length
                                      + feedHolder.feed.description.getBytes().length

                                      + 4 // publisher length
                                      + feedHolder.feed.publisher.getBytes().length

                                      + 4 // category length
                                      + feedHolder.feed.category.getBytes().length

                                      + 4 // info length
                                      + info.getBytes().length];

        int offset = 0;
        feedHeaders[offset++] = (byte) 1; // version

        // Each header write stamps the feed with the current time, so updated reflects the last
        // save.
        feedHolder.feed.updated = new Date ();
        offset = writeInt(feedHeaders, offset, (int) (feedHolder.feed.updated.getTime()/timeUnit));
        offset = writeInt(feedHeaders, offset, feedHolder.feed.getItemCount());

        if (feedHolder.feed.image != null) {
            feedHeaders[offset++] = (byte) 1; // has image
        } else {
            feedHeaders[offset++] = (byte) 0; // doesn't has image
        }

        offset = writeString(feedHeaders, offset, feedHolder.feed.title);
        offset = writeString(feedHeaders, offset, feedHolder.feed.author);
        offset = writeString(feedHeaders, offset, feedHolder.feed.link);
        offset = writeString(feedHeaders, offset, feedHolder.feed.language);
        offset = writeString(feedHeaders, offset, feedHolder.feed.copyright);
        offset = writeString(feedHeaders, offset, feedHolder.feed.description);
        offset = writeString(feedHeaders, offset, feedHolder.feed.publisher);
        offset = writeString(feedHeaders, offset, feedHolder.feed.category);
        offset = writeString(feedHeaders, offset, info);

        // A new database gets the header appended as record 0; otherwise record 0 is overwritten
        // in place.
        if (createNewDatabase) {
            pdb.appendRecord(feedHeaders);
        } else {
            pdb.writeRecordAt(feedHeaders, 0);
        }

        if (feedHolder.feed.image != null) {
            if (createNewDatabase) {
                pdb.appendRecord(feedHolder.feed.image);
            } else {
                pdb.writeRecordAt(feedHolder.feed.image, 1);
            }
        } else {
            pdb.appendRecord(new byte[1]);
        }
    }


    /**
     * Deletes any database under the key first, then appends the header, the image slot and two
     * records per item in order, so record numbers match what load and writeItem expect. The
     * database name is the title cut to at most 27 characters.
     */
    public final void create() {
        database.delete(feedHolder.key);
        PdbWriter pdb = new PdbWriter(
                database,
                feedHolder.key,
                feedHolder.feed.title.substring(0,Math.min(27, feedHolder.feed.title.length())),
                TYPE,
                null);

        writeHeader(pdb, true);

        for (int i = 0; i < feedHolder.feed.getItemCount(); i++) {
            writeItem(pdb, i, true);
        }

        pdb.finish();

        // Reopened only to count the records it now holds.
        RecordReader reader = database.open(feedHolder.key);
        this.recordCount = reader.getRecordCount();
        reader.close();
    }

    /**
     * Opens a writer on the existing database without deleting it and rewrites only the header
     * record of one item; its image record is left as it is.
     */
    public final void updateItem(int position) {
        PdbWriter pdb = new PdbWriter(
                database,
                feedHolder.key,
                feedHolder.feed.title.substring(0,Math.min(27, feedHolder.feed.title.length())),
                TYPE,
                null);

        writeItem(pdb, position, false);
        pdb.finish();
    }


    /**
     * Returns the offset just past the four bytes written, so calls chain as offset =
     * writeInt(...).
     */
    private int writeInt(byte[] buffer, int offset, int value) {
        putInt(buffer, offset, value);
        offset += 4; // int..
        return offset;
    }


    /**
     * "abc" at offset 0 fills bytes 0 to 6 (length 3, then the three bytes) and returns 7.
     */
    private int writeString(byte[] buffer, int offset, String value) {
        byte[] stringBytes = value.getBytes();
        putInt(buffer, offset, stringBytes.length);
        offset += 4;
        System.arraycopy(stringBytes, 0, buffer, offset, stringBytes.length);
        offset += stringBytes.length;
        return offset;
    }

    /**
     * Most significant byte first: 0x01020304 stores 01, 02, 03, 04 at offset to offset + 3.
     */
    private static void putInt(byte[] b, int offset, int value) {
        b[offset + 3] = (byte) (value >> 0 & 0xff);
        b[offset + 2] = (byte) (value >> 8 & 0xff);
        b[offset + 1] = (byte) (value >> 16 & 0xff);
        b[offset + 0] = (byte) (value >> 24 & 0xff);
    }

    /**
     * Builds one item header in the order readItem expects. With createNewDatabase the header and
     * then the image or a one-byte placeholder are appended; otherwise only the header at record 2
     * + 2 * position is rewritten.
     */
    private void writeItem(PdbWriter pdb, int position, boolean createNewDatabase) {
        FeedItem item = feedHolder.feed.getItem(position);
        int itemHeaderSize =      1 // has image
                                + 1 // is new
                                + 1 // is updated
                                + 4 // title length
                                + item.title.getBytes().length
                                + 4 // author length
                                + item.author.getBytes().length
                                + 4 // category length
                                + item.category.getBytes().length
                                + 4 // link length
                                + item.link.getBytes().length
                                + 4 // description length
                                + item.description.getBytes().length;
        if (itemHeaderSize > 65526) {
            // header is too big, it is written anyway
        }

        byte[] itemHeaders = new byte[itemHeaderSize];

        int offset = 0;

        // Header flags; an update keeps the image record, so it keeps the stored flag as well.
        if (item.image != null || !createNewDatabase && pdb.readRecord(2 + position * 2)[0] == 1) {
            itemHeaders[offset] = 1;
        }
        offset++;

        if (item.isNew) {
            itemHeaders[offset] = 1;
        }
        offset++;

        if (item.isUpdated) {
            itemHeaders[offset] = 1;
        }
        offset++;

        offset = writeString(itemHeaders, offset, item.title);
        offset = writeString(itemHeaders, offset, item.author);
        offset = writeString(itemHeaders, offset, item.category);
        offset = writeString(itemHeaders, offset, item.link);
        offset = writeString(itemHeaders, offset, item.description);

        // Same numbering as readItem: position 0 uses record 2, position 1 record 4.
        int recordNum = 2 + position * 2;

        if (createNewDatabase) {
            pdb.appendRecord(itemHeaders);
        } else {
            pdb.writeRecordAt(itemHeaders, recordNum);
        }

        if (item.image != null) {
            if (createNewDatabase) {
                pdb.appendRecord(item.image);
            }
        } else {
            if (createNewDatabase) {
                pdb.appendRecord(new byte[1]);
            }
        }
    }

}
