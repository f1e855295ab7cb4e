package unnamed;

/**
 * Byte array helpers.
 */
public final class ByteArrays {

    /**
     * A copy of length bytes of data starting at from.
     */
    public static byte[] extract(byte[] data, int from, int length) {
        byte[] part = new byte[length];
        System.arraycopy(data, from, part, 0, length);
        return part;
    }
}
