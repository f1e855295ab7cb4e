package unnamed;

/**
 * Reads the records of a Palm database held in memory: a 78-byte header whose last two bytes
 * count the records, then one 8-byte entry per record whose first four bytes give the record's
 * offset in the file. A record ends where the next one starts, the last at the end of the file.
 */
public final class RecordReader {
    private static final int HEADER_SIZE = 78;

    private byte[] data;
    private final int recordCount;

    public RecordReader(byte[] data) {
        this.data = data;
        this.recordCount = ((data[76] & 0xff) << 8) | (data[77] & 0xff);
    }

    /** The database header: name, attributes, dates, type, creator and record count. */
    public final byte[] getHeader() {
        return ByteArrays.extract(data, 0, HEADER_SIZE);
    }

    public final int getRecordCount() {
        return recordCount;
    }

    /** The size of the whole file in bytes. */
    public final int getSize() {
        return data.length;
    }

    public final byte[] readRecord(int index) {
        int start = offset(index);
        int end = index + 1 < recordCount ? offset(index + 1) : data.length;
        return ByteArrays.extract(data, start, end - start);
    }

    private int offset(int index) {
        return ByteReader.readIntAt(data, HEADER_SIZE + 8 * index, true);
    }

    public final void close() {
        data = null;
    }
}
