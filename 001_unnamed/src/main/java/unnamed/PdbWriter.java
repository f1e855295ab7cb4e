package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Builds a Palm database in an archive. The records of the database already at the path are read
 * first, so they can be read, replaced or added to; finish writes the whole database back: the
 * 78-byte header (name, dates, type, creator, record count), one 8-byte entry per record (offset,
 * attributes, unique id), two pad bytes, then the records.
 */
public final class PdbWriter {
    private static final int HEADER_SIZE = 78;
    /** Seconds from 1904-01-01, where Palm dates count from, to 1970-01-01. */
    private static final long PALM_EPOCH = 2082844800L;

    private final Archive archive;
    private final String path;
    private final String name;
    private final String type;
    private final String creator;
    private final Vector records = new Vector();

    /**
     * creator may be null: the field is then left blank.
     */
    public PdbWriter(Archive archive, String path, String name, String type, String creator) {
        this.archive = archive;
        this.path = path;
        this.name = name;
        this.type = type;
        this.creator = creator;

        RecordReader reader = archive.open(path);
        if (reader != null) {
            for (int i = 0; i < reader.getRecordCount(); i++) {
                records.addElement(reader.readRecord(i));
            }
            reader.close();
        }
    }

    public final int recordCount() {
        return records.size();
    }

    public final byte[] readRecord(int index) {
        return (byte[]) records.elementAt(index);
    }

    public final void appendRecord(byte[] record) {
        records.addElement(record);
    }

    public final void writeRecordAt(byte[] record, int index) {
        records.setElementAt(record, index);
    }

    /**
     * Writes the database to the archive.
     */
    public final void finish() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            byte[] nameBytes = new byte[32];
            byte[] given = name.getBytes();
            // The name ends with a zero byte, so at most 31 of its bytes are kept.
            System.arraycopy(given, 0, nameBytes, 0, Math.min(31, given.length));
            out.write(nameBytes);
            out.writeShort(0); // attributes
            out.writeShort(0); // version
            int now = (int) (System.currentTimeMillis() / 1000 + PALM_EPOCH);
            out.writeInt(now); // created
            out.writeInt(now); // modified
            out.writeInt(0); // backed up
            out.writeInt(0); // modification number
            out.writeInt(0); // application info
            out.writeInt(0); // sort info
            writeCode(out, type);
            writeCode(out, creator);
            out.writeInt(0); // unique id seed
            out.writeInt(0); // next record list
            out.writeShort(records.size());

            int offset = HEADER_SIZE + 8 * records.size() + 2;
            for (int i = 0; i < records.size(); i++) {
                out.writeInt(offset);
                // Attributes byte 0, then a 3-byte unique id: the record's number.
                out.writeInt(i);
                offset += readRecord(i).length;
            }
            out.writeShort(0);
            for (int i = 0; i < records.size(); i++) {
                out.write(readRecord(i));
            }
            archive.write(path, bytes.toByteArray());
        } catch (IOException e) {
        }
    }

    /** A four-character type or creator code, blank when null. */
    private static void writeCode(DataOutputStream out, String code) throws IOException {
        byte[] field = new byte[4];
        if (code != null) {
            byte[] given = code.getBytes();
            System.arraycopy(given, 0, field, 0, Math.min(4, given.length));
        }
        out.write(field);
    }
}
