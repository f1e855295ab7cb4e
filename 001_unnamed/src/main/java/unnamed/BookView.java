package unnamed;

/**
 * One book of an archive: its header, its text (uncompressed or PalmDOC-compressed records) and
 * its image records. Nothing is read before open.
 */
public final class BookView {
    private final Archive archive;
    public final String path;
    public final String title;
    public final int version;
    private RecordReader reader;
    public MobiHeader header;

    public BookView(Archive archive, String path, String title, int version) {
        this.archive = archive;
        this.path = path;
        this.title = title;
        this.version = version;
    }

    /**
     * Opens the book and checks that it can be read. A protected book goes to the handler and is
     * refused: there is no decryption here. A null handler means the password cannot be asked for
     * (the caller runs on the event thread).
     */
    public final void open(PasswordPrompt handler) throws DrmException {
        reader = archive.open(path);
        if (reader == null) {
            throw new DrmException(DrmException.CARD_UNREADABLE);
        }
        header = new MobiHeader(reader.getHeader(), reader.readRecord(0));
        if (header.drmState != 0) {
            close();
            if (handler == null) {
                throw new DrmException(DrmException.NO_HANDLER);
            }
            if (header.drmState == 1) {
                // The old scheme protects the book with a password, which cannot be checked
                // without the book key.
                handler.askPassword();
                throw new DrmException(DrmException.INVALID_USER_ID);
            }
            // The book is bound to the PIDs of other devices.
            throw new DrmException(DrmException.WRONG_USER);
        }
        if (header.minVersion > MobiHeader.READER_VERSION) {
            close();
            throw new DrmException(DrmException.READER_VERSION);
        }
        if (header.compression != 1 && header.compression != 2) {
            close();
            throw new DrmException(DrmException.EXTRACTION_FAILED);
        }
    }

    /** The whole text of the book, decompressed. */
    public final byte[] readText() {
        byte[] text = new byte[header.textLength];
        int length = 0;
        for (int i = 1; i <= header.textRecordCount && length < text.length; i++) {
            byte[] record = reader.readRecord(i);
            int size = record.length - trailingSize(record, header.extraFlags);
            if (header.compression == 2) {
                record = decompress(record, size);
                size = record.length;
            }
            // A record carries at most one record size of text; anything after it is trailing data.
            int count = Math.min(size, Math.min(header.textRecordSize, text.length - length));
            System.arraycopy(record, 0, text, length, count);
            length += count;
        }
        return length == text.length ? text : ByteArrays.extract(text, 0, length);
    }

    /** The image numbered by a recindex attribute (1-based from the first image record), or null. */
    public final byte[] getImage(int recIndex) {
        int record = header.firstImage + recIndex - 1;
        return record > header.textRecordCount && record < reader.getRecordCount() ? reader.readRecord(record) : null;
    }

    public final void close() {
        if (reader != null) {
            reader.close();
            reader = null;
        }
    }

    /** Size of the trailing entries the extra data flags announce at the end of a record. */
    static int trailingSize(byte[] record, int flags) {
        int end = record.length;
        for (int bit = 1; bit < 16; bit++) {
            if ((flags & 1 << bit) != 0) {
                // Each entry ends with its own size, written backwards 7 bits a byte.
                int size = 0;
                for (int i = end - 4 < 0 ? 0 : end - 4; i < end; i++) {
                    int b = record[i];
                    size = (b & 0x80) != 0 ? b & 0x7f : size << 7 | b & 0x7f;
                }
                end -= size;
            }
        }
        if ((flags & 1) != 0) {
            end -= (record[end - 1] & 3) + 1;
        }
        return record.length - end;
    }

    /** PalmDOC LZ77: literals, runs of literals, space pairs and back references. */
    static byte[] decompress(byte[] in, int length) {
        byte[] out = new byte[length * 8 + 16];
        int o = 0;
        for (int i = 0; i < length; ) {
            int c = in[i++] & 0xff;
            if (c >= 1 && c <= 8) {
                while (c-- > 0) {
                    out[o++] = in[i++];
                }
            } else if (c < 0x80) {
                out[o++] = (byte) c;
            } else if (c >= 0xc0) {
                out[o++] = ' ';
                out[o++] = (byte) (c ^ 0x80);
            } else {
                int pair = c << 8 | in[i++] & 0xff;
                int distance = (pair >> 3) & 0x7ff;
                for (int n = (pair & 7) + 3; n > 0; n--, o++) {
                    out[o] = out[o - distance];
                }
            }
        }
        return ByteArrays.extract(out, 0, o);
    }
}
