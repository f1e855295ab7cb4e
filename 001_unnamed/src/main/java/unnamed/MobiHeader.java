package unnamed;

import java.io.EOFException;

/**
 * The Palm database header and record 0 (PalmDOC header, MOBI header and EXTH) of a book.
 * BookInfo reads some fields under other names: mobiType (257.. news, 513.. documents) as its
 * kind and drmState, the encryption type (0 when the book is not protected), as its rating.
 */
public final class MobiHeader {
    /** Highest MOBI reader version this viewer reads. */
    public static final int READER_VERSION = 6;

    /** Database name from the Palm header. */
    public final String title;
    /** Full name of the book from record 0, or the title when it has none. */
    public final String bookName;
    public final int localeCode;
    /** The MOBI type. */
    public final int mobiType;
    /** The text encoding: 65001 for UTF-8, 1252 otherwise. */
    public final int textEncoding;
    /** 1 no compression, 2 PalmDOC, 17480 Huffman. */
    public final int compression;
    public final int textLength;
    public final int textRecordCount;
    public final int textRecordSize;
    public final int firstImage;
    /** Record index of the cover image: the EXTH cover, else the first image; 0 for none. */
    public final int coverRecord;
    public final short drmState;
    public final int drmOffset;
    public final int drmCount;
    public final int minVersion;
    /** Bits of the trailing entries at the end of each text record. */
    public final int extraFlags;
    public final String type;

    public MobiHeader(byte[] dbHeader, byte[] record0) throws DrmException {
        try {
            ByteReader db = new ByteReader(dbHeader, true);
            title = cString(dbHeader, 0, 32);
            db.pos = 60;
            type = db.readString(4);
            ByteReader r = new ByteReader(record0, true);
            compression = r.readShort();
            r.skip(2);
            textLength = r.readInt();
            textRecordCount = r.readShort() & 0xffff;
            textRecordSize = r.readShort() & 0xffff;
            drmState = r.readShort();
            r.skip(2);
            boolean mobi = record0.length >= 132 && "MOBI".equals(r.readString(4));
            if (!mobi) {
                // A plain PalmDOC book has no MOBI header.
                if (!"TEXtREAd".equals(type + db.readString(4))) {
                    throw new DrmException(DrmException.MALFORMED_FILE);
                }
                bookName = title;
                localeCode = 0;
                mobiType = 2;
                textEncoding = 1252;
                firstImage = textRecordCount + 1;
                coverRecord = 0;
                drmOffset = 0;
                drmCount = 0;
                minVersion = 1;
                extraFlags = 0;
                return;
            }
            int headerLength = r.readInt();
            mobiType = r.readInt();
            textEncoding = r.readInt();
            int nameOffset = ByteReader.readIntAt(record0, 84, true);
            int nameLength = ByteReader.readIntAt(record0, 88, true);
            localeCode = ByteReader.readIntAt(record0, 92, true);
            minVersion = ByteReader.readIntAt(record0, 104, true);
            firstImage = ByteReader.readIntAt(record0, 108, true);
            int exthFlags = ByteReader.readIntAt(record0, 128, true);
            drmOffset = ByteReader.readIntAt(record0, 168, true);
            drmCount = ByteReader.readIntAt(record0, 172, true);
            // The trailing-entry flags exist only in headers long enough to hold them.
            extraFlags = headerLength >= 0xE4 && 16 + headerLength <= nameOffset && record0.length >= 244
                    ? (record0[242] & 0xff) << 8 | record0[243] & 0xff : 0;
            bookName = nameLength > 0 && nameOffset + nameLength <= record0.length
                    ? decode(record0, nameOffset, nameLength) : title;
            int cover = 0;
            if ((exthFlags & 0x40) != 0) {
                cover = readCover(record0, 16 + headerLength);
            }
            coverRecord = cover >= 0 ? firstImage + cover : 0;
        } catch (EOFException e) {
            throw new DrmException(DrmException.MALFORMED_FILE);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new DrmException(DrmException.MALFORMED_FILE);
        }
    }

    /** The EXTH cover offset (record 201), relative to the first image, or -1. */
    private static int readCover(byte[] data, int pos) {
        if (pos + 12 > data.length || ByteReader.readIntAt(data, pos, true) != 0x45585448) {
            return -1;
        }
        int count = ByteReader.readIntAt(data, pos + 8, true);
        pos += 12;
        for (int i = 0; i < count && pos + 8 <= data.length; i++) {
            int type = ByteReader.readIntAt(data, pos, true);
            int len = ByteReader.readIntAt(data, pos + 4, true);
            if (type == 201) {
                return ByteReader.readIntAt(data, pos + 8, true);
            }
            pos += len;
        }
        return -1;
    }

    /** Decodes text of the book in its encoding. */
    public final String decode(byte[] data, int start, int length) {
        ByteReader r = new ByteReader(data, true);
        return textEncoding == 65001 ? r.readUtf8(start, length) : r.readLatin1(start, length);
    }

    private static String cString(byte[] data, int start, int max) {
        int end = start;
        while (end < start + max && data[end] != 0) {
            end++;
        }
        return new ByteReader(data, true).readLatin1(start, end - start);
    }
}
