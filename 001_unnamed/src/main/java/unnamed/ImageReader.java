/*
 * Detects the format of image bytes by their leading signature and reads the width and height into
 * an ImageSize. It can also turn an uncompressed BMP into scaled ARGB pixels. readPixels gets the
 * source size through detectFormat and then reads the BMP header fields directly.
 */
package unnamed;

/**
 * Tells an image's format and size from its bytes. Format 1 (uncompressed BMP) is decoded here;
 * 2 (PNG) and 3 (JPEG, GIF) are left to the platform; 0 is unknown.
 */
public final class ImageReader {
    private ImageReader() {
    }

    public static int detectFormat(byte[] data, ImageSize out) {
        if (data.length > 26 && data[0] == 'B' && data[1] == 'M') {
            out.width = ByteReader.readIntAt(data, 18, false);
            // A negative height marks rows stored top-down, so its absolute value is the size;
            // readPixels tests the sign again.
            out.height = Math.abs(ByteReader.readIntAt(data, 22, false));
            return 1;
        }
        if (data.length > 24 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            out.width = ByteReader.readIntAt(data, 16, true);
            out.height = ByteReader.readIntAt(data, 20, true);
            return 2;
        }
        if (data.length > 10 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
            out.width = ByteReader.readShortAt(data, 6) & 0xffff;
            out.height = ByteReader.readShortAt(data, 8) & 0xffff;
            return 3;
        }
        if (data.length > 4 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            // The frame header (SOF0 to SOF3) gives the size.
            for (int i = 2; i + 9 < data.length; ) {
                int marker = data[i + 1] & 0xff;
                if (marker >= 0xc0 && marker <= 0xc3) {
                    out.height = (data[i + 5] & 0xff) << 8 | data[i + 6] & 0xff;
                    out.width = (data[i + 7] & 0xff) << 8 | data[i + 8] & 0xff;
                    break;
                }
                i += 2 + ((data[i + 2] & 0xff) << 8 | data[i + 3] & 0xff);
            }
            return 3;
        }
        return 0;
    }

    public static void readSize(byte[] data, ImageSize out) {
        detectFormat(data, out);
    }

    /** The pixels of a 24 or 32 bit BMP, scaled to exactly the size given. */
    public static int[] readPixels(byte[] data, ImageSize size) {
        ImageSize original = new ImageSize();
        detectFormat(data, original);
        int start = ByteReader.readIntAt(data, 10, false);
        int bytes = (ByteReader.readShortAt(data, 28) & 0xffff) / 8;
        // Each row is padded to a multiple of four bytes, e.g. 10 pixels of 3 bytes: (30 + 3) & ~3
        // = 32.
        int row = (original.width * bytes + 3) & ~3;
        boolean bottomUp = ByteReader.readIntAt(data, 22, false) > 0;
        int[] rgb = new int[size.width * size.height];
        for (int y = 0; y < size.height; y++) {
            // Nearest-neighbour scaling picks the source row and column by proportion, e.g. 100
            // rows shown as 50 gives source row 20 for y = 10.
            int sy = y * original.height / size.height;
            int p = start + (bottomUp ? original.height - 1 - sy : sy) * row;
            for (int x = 0; x < size.width; x++) {
                int q = p + x * original.width / size.width * bytes;
                // The pixel bytes are read as blue, green, red and packed as opaque ARGB.
                rgb[y * size.width + x] = 0xff000000 | (data[q + 2] & 0xff) << 16 | (data[q + 1] & 0xff) << 8 | data[q] & 0xff;
            }
        }
        return rgb;
    }
}
