/*
 * Reads and writes feed update and display settings as a binary block: an int format id followed
 * by a payload whose byte length equals that id. write always emits the current format; read also
 * accepts the legacy one, which lacks the final showAbstracts byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class FeedSettings {
    public static int defaultMaxItems = 20;

    public int  updateInterval = 60;
    public int  maxItems = defaultMaxItems;
    private int bufferSize = 512;
    public boolean showImages  = true;
    private int legacyFormatId = 15;
    private int formatId       = 16;

    public boolean autoUpdate    = true;
    public boolean showAbstracts = true;
    public boolean keepHistory   = false;

    /**
     * Read the rss settings file
     * @param in Inputstream to read from
     * @throws IOException on any read/save error
     */
    public final void read (DataInputStream in) throws IOException {
        // The format id doubles as the payload size: 15 is three ints (12 bytes) plus three flag
        // bytes, and 16 adds the showAbstracts byte. Any other value throws before the payload is
        // read.
        int formatSize = in.readInt();
        if (formatSize != legacyFormatId && formatSize != formatId) {
            throw new IOException("FeedSettings.read: Unrecognized settings format");
        }

        byte[] settings = new byte[formatSize];
        in.readFully(settings, 0, formatSize);

        ByteReader sIn = new ByteReader(settings, true);

        bufferSize     = sIn.readInt();
        updateInterval = sIn.readInt();
        maxItems       = sIn.readInt();
        autoUpdate     = sIn.readByte() == 1;
        showImages     = sIn.readByte() == 1;
        keepHistory    = sIn.readByte() == 1;

        // A legacy block leaves showAbstracts at its current value.
        if (formatSize == formatId) {
            showAbstracts = sIn.readByte() == 1;
        }
    }

    /**
     * Save the settings file
     * @param out DataOutputStream to write to
     * @throws IOException on any save error
     */
    public final void write (DataOutputStream out) throws IOException {
        // The output is 20 bytes: the id 16, then the fields in the order read expects.
        out.writeInt(formatId);

        out.writeInt(bufferSize);
        out.writeInt(updateInterval);
        out.writeInt(maxItems);
        out.writeByte(autoUpdate ? 1 : 0);
        out.writeByte(showImages ? 1 : 0);
        out.writeByte(keepHistory ? 1 : 0);
        out.writeByte(showAbstracts ? 1 : 0);
    }
}
