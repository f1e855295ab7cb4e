/*
 * Collects book text, images and link anchors, then build writes them as a PDB book through
 * PdbWriter into the Archive. Record 0 is a header, followed by 4096-byte text records and one
 * record per image. Image and link references go into the text as tags with ten-zero placeholders;
 * their character offsets are kept so writeBook can fill in the real numbers. All add and append
 * calls must come before build, and reset clears the state so the builder can be used again.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class MobiBookBuilder {
    private static boolean initialized = false;
    private Archive output;
    /**
     * Created in writeBook; the later build steps write through it.
     */
    private PdbWriter bookWriter = null;

    private StringBuffer text = null;
    private String encodedText = null;
    private byte[] textBytes = null;
    /**
     * UTF-8 byte count of the appended text; anchor positions are byte offsets, while reference
     * offsets are char offsets into text.
     */
    private int textLength = 0;
    private Vector images = new Vector();

    private byte[] header = null;
    private int textRecordCount = 0;

    private Vector anchors = new Vector();
    /**
     * Header offset where the first image record index is stored once the number of text records
     * is known.
     */
    private int recordCountOffset = 0;

    public static boolean isInitialized() {
        return initialized;
    }

    public MobiBookBuilder(Archive output) {
        this.output = output;
    }

    private byte[] readResource(String resourcePath) {
        try {
            InputStream in = null;
            in = getClass().getResourceAsStream(resourcePath);
            // Each byte read is kept as a char in the range 0 to 255 and narrowed back, so the
            // resource bytes come back unchanged; an IOException yields null.
            StringBuffer sb = new StringBuffer();
            char[] buf = new char[1];
            int b;
            while ((b = in.read()) != -1) {
                buf[0] = (char) b;
                sb.append(new String(buf));
            }
            byte[] result = new byte[sb.length()];
            for (int i = 0; i < sb.length(); ++i) {
                result[i] = (byte) sb.charAt(i);
            }
            in.close();
            return result;
        } catch (IOException e) {
            return null;
        }
    }

    private static void writeShort(byte[] data, int offset, short value) {
        // Big-endian: writeShort stores 0x0102 as 01 02, and writeInt stores 0x01020304 as 01 02
        // 03 04.
        data[offset + 1] = (byte) (value >> 0 & 0xFF);
        data[offset + 0] = (byte) (value >> 8 & 0xFF);
    }

    private static void writeInt(byte[] data, int offset, int value) {
        data[offset + 3] = (byte) (value >> 0 & 0xFF);
        data[offset + 2] = (byte) (value >> 8 & 0xFF);
        data[offset + 1] = (byte) (value >> 16 & 0xFF);
        data[offset + 0] = (byte) (value >> 24 & 0xFF);
    }

    /**
     * The output archive and recordCountOffset are kept; everything gathered for a book is
     * dropped.
     */
    public final void reset() {
        this.bookWriter = null;
        this.text = null;
        this.encodedText = null;
        this.textBytes = null;
        this.textLength = 0;
        this.images.removeAllElements();
        this.header = null;
        this.textRecordCount = 0;
        this.anchors.removeAllElements();
    }

    public final int addImagePath(String imagePath) {
        ImageEntry entry = new ImageEntry();
        entry.path = imagePath;
        this.images.addElement(entry);
        // The returned index is what addImageReference expects; build writes index + 1 into the
        // tag.
        return this.images.size() - 1;
    }

    public final int addImageData(byte[] imageData) {
        ImageEntry entry = new ImageEntry();
        entry.data = imageData;
        this.images.addElement(entry);
        return this.images.size() - 1;
    }

    public final int addAnchor() {
        AnchorEntry anchor = new AnchorEntry();
        this.anchors.addElement(anchor);
        return this.anchors.size() - 1;
    }

    public final void appendText(String content) {
        if (this.text == null) {
            this.text = new StringBuffer();
        }
        this.text.append(content);
        try {
            // The byte count grows with each append so setAnchorPosition can record UTF-8 offsets
            // without re-encoding the text.
            this.textLength += content.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException ignored) {
        }
    }

    public final void addImageReference(int imageIndex) {
        ImageEntry entry = (ImageEntry) this.images.elementAt(imageIndex);
        // Requires a prior appendText, since text is created there. The offset plus 15 points just
        // past `<img recindex="`, at the first of the ten zeros.
        entry.references.addElement(new Integer(this.text.length() + 15));
        this.appendText("<img recindex=\"0000000000\" >");
    }

    public final void addLinkReference(int anchorIndex) {
        AnchorEntry anchor = (AnchorEntry) this.anchors.elementAt(anchorIndex);
        // The offset plus 12 points just past `<A FILEPOS="`, at the first of the ten zeros.
        anchor.references.addElement(new Integer(this.text.length() + 12));
        this.appendText("<A FILEPOS=\"0000000000\">");
    }

    public final void setAnchorPosition(int anchorIndex) {
        AnchorEntry anchor = (AnchorEntry) this.anchors.elementAt(anchorIndex);
        // The anchor target is the UTF-8 byte offset reached so far, which is what FILEPOS tags
        // receive.
        anchor.position = this.textLength;
    }

    private void writeBook(String bookName, String title) throws Exception {
        int refIdx;
        int i;
        String numStr;

        // Numbers are written right-aligned into the ten zeros. Image index 2 is written as "3" at
        // offset+9, giving "0000000003". An image with neither a path nor bytes aborts the build.
        for (refIdx = 0; refIdx < this.images.size(); ++refIdx) {
            ImageEntry entry = (ImageEntry) this.images.elementAt(refIdx);
            if (entry.path == null && entry.data == null) {
                throw new Exception("Image not set (addImage not called)");
            }
            for (int j = 0; j < entry.references.size(); ++j) {
                int position = ((Integer) entry.references.elementAt(j)).intValue();
                numStr = String.valueOf(refIdx + 1);
                for (i = 0; i < numStr.length(); ++i) {
                    this.text.setCharAt(position + 10 - numStr.length() + i, numStr.charAt(i));
                }
            }
        }

        // Each link tag gets its anchor's byte position, e.g. 1234 becomes "0000001234". An anchor
        // never placed with setAnchorPosition aborts the build.
        for (refIdx = 0; refIdx < this.anchors.size(); ++refIdx) {
            AnchorEntry entry = (AnchorEntry) this.anchors.elementAt(refIdx);
            if (entry.position == -1) {
                throw new Exception("Anchor location not set (appendAnchorLocation not called)");
            }
            for (int j = 0; j < entry.references.size(); ++j) {
                int position = ((Integer) entry.references.elementAt(j)).intValue();
                numStr = String.valueOf(entry.position);
                for (i = 0; i < numStr.length(); ++i) {
                    this.text.setCharAt(position + 10 - numStr.length() + i, numStr.charAt(i));
                }
            }
        }

        this.encodedText = this.text.toString();
        // The character buffer is released once it is copied, so only the encoded bytes remain for
        // the text records.
        this.text = null;

        try {
            this.textBytes = this.encodedText.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        this.encodedText = null;

        this.output.open(bookName);
        // The database name is at most the first 27 title characters, with ':' replaced by '_'.
        String dbName = title.substring(0, Math.min(27, title.length())).replace(':', '_');
        this.bookWriter = new PdbWriter(this.output, bookName, dbName, "BOOK", null);

        int textByteLength = this.textBytes.length;
        // The header is 224 fixed bytes plus one byte per title character, since the title is
        // stored by narrowing each char.
        int headerSize = 224 + title.length();
        int textRecCount = 0;
        // The header's text length (offset 4) is the UTF-8 byte count the readers divide by.
        int textLen = textByteLength;
        short compression = 1;
        // Record count is the ceiling of length/4096: 10000 bytes gives 2 full records plus 1808
        // bytes, so 3.
        short recCount = (short) (textByteLength / 4096);
        if (textByteLength - recCount * 4096 > 0) {
            ++recCount;
        }
        int maxRecordSize = Math.min(textByteLength, 4096);
        int magic = 1297039945; // "MOBI"
        int headerLen = headerSize;
        // 65001 is the UTF-8 code page, matching how textBytes was encoded.
        int textEncoding = 65001;
        int fullNameLength = title.length();
        String fullName = "";

        // Record 0: header fields at fixed offsets, followed by the title at offset 224
        this.header = new byte[headerSize];

        writeShort(this.header, 0, compression);
        writeShort(this.header, 2, (short) 0);
        writeInt(this.header, 4, textLen);
        writeShort(this.header, 8, recCount);
        writeShort(this.header, 10, (short) maxRecordSize);
        writeShort(this.header, 12, (short) 0);
        writeShort(this.header, 14, (short) 0);
        writeInt(this.header, 16, magic);
        writeInt(this.header, 20, headerLen);
        writeInt(this.header, 24, 2);
        writeInt(this.header, 28, textEncoding);
        writeInt(this.header, 32, 1);
        writeInt(this.header, 36, 4);
        writeInt(this.header, 40, -1);
        writeInt(this.header, 44, -1);
        writeInt(this.header, 48, -1);
        writeInt(this.header, 52, -1);
        writeInt(this.header, 56, -1);
        writeInt(this.header, 60, -1);
        writeInt(this.header, 64, -1);
        writeInt(this.header, 68, -1);
        writeInt(this.header, 72, -1);
        writeInt(this.header, 76, -1);
        writeInt(this.header, 80, -1);
        // The full name sits at offset 224 with title.length() bytes, where the title is copied
        // below.
        writeInt(this.header, 84, 224);
        writeInt(this.header, 88, fullNameLength);
        writeInt(this.header, 92, 0);
        writeInt(this.header, 96, 0);
        writeInt(this.header, 100, 0);
        writeInt(this.header, 104, 1);
        writeInt(this.header, 108, 0);
        // Offset 108 is left at 0 here and filled in by writeImageRecords.
        this.recordCountOffset = 108;
        writeInt(this.header, 112, 0);
        writeInt(this.header, 116, 0);
        writeInt(this.header, 120, 0);
        writeInt(this.header, 124, 0);
        writeInt(this.header, 128, 0);

        int bytePos;
        // fullName is empty, so only the terminating zero at 132 is written.
        for (bytePos = 0; bytePos < fullName.length(); ++bytePos) {
            this.header[132 + bytePos] = (byte) fullName.charAt(bytePos);
        }
        this.header[132 + fullName.length()] = 0;

        writeInt(this.header, 164, -1);
        writeInt(this.header, 168, 0);
        writeInt(this.header, 172, 0);
        writeInt(this.header, 176, 0);
        writeInt(this.header, 180, 0);
        writeInt(this.header, 184, 0);
        writeInt(this.header, 188, 0);
        writeInt(this.header, 192, 0);
        writeInt(this.header, 196, 0);
        writeInt(this.header, 200, 0);
        writeInt(this.header, 204, 0);
        writeInt(this.header, 208, 0);
        writeInt(this.header, 212, 0);
        writeInt(this.header, 216, 0);
        writeInt(this.header, 220, 0);

        for (bytePos = 0; bytePos < title.length(); ++bytePos) {
            this.header[224 + bytePos] = (byte) title.charAt(bytePos);
        }

        // The header goes in now as record 0 so the text records follow it; writeImageRecords
        // later overwrites it in place.
        this.bookWriter.appendRecord(this.header);
    }

    private void writeTextRecords() {
        int textByteLength = this.textBytes.length;
        int pos = 0;
        this.textRecordCount = 0;
        int recSize = 4096;
        while (pos < textByteLength) {
            // 10000 bytes become records of 4096, 4096 and 1808 bytes, each with the extra zero
            // byte. pos moves by a full 4096 even on the last chunk, which ends the loop.
            int chunkSize = Math.min(recSize, textByteLength - pos);

            // The chunk of text and one trailing-entry byte (0).
            byte[] record = new byte[chunkSize + 1];
            record[record.length - 1] = 0;
            System.arraycopy(this.textBytes, pos, record, 0, record.length - 1);
            this.bookWriter.appendRecord(record);

            pos += recSize;
            ++this.textRecordCount;
        }
    }

    /**
     * The order is required. writeBook patches the text, encodes it and creates the writer and
     * header. writeTextRecords uses those bytes and counts records. writeImageRecords needs that
     * count and finishes the file.
     */
    public final void build(String bookName, String title) throws Exception {
        this.writeBook(bookName, title);
        this.writeTextRecords();
        this.writeImageRecords();
    }

    private void writeImageRecords() {
        // Records are the header, then the text records, so the first image record index is
        // textRecordCount + 1; the header is rewritten at record 0 with it.
        writeInt(this.header, this.recordCountOffset, this.textRecordCount + 1);
        this.bookWriter.writeRecordAt(this.header, 0);
        for (int i = 0; i < this.images.size(); ++i) {
            ImageEntry entry = (ImageEntry) this.images.elementAt(i);
            if (entry.path != null) {
                byte[] image = this.readResource(entry.path);
                this.bookWriter.appendRecord(image);
            } else {
                this.bookWriter.appendRecord(entry.data);
            }
        }
        this.bookWriter.finish();
    }

    // An image given by resource path or raw bytes, and the text positions that refer to it
    private static final class ImageEntry {
        public String path = null;
        public byte[] data = null;
        public Vector references = new Vector();
    }

    // A link target position in the text, and the text positions that link to it
    private static final class AnchorEntry {
        /**
         * -1 means setAnchorPosition was never called; writeBook rejects that.
         */
        public int position = -1;
        public Vector references = new Vector();
    }
}
