package unnamed;

/**
 * The device's PID: a hash of the digits of its serial number, shown as a PID of eight characters.
 * The PID is what protected books are bound to; it is shown in the About box and sent to the web
 * store.
 */
public class PasswordCodec {
    /** The 32 characters of a PID: digits and letters, without I, O, 0 and 1. */
    private static final String PID_CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /**
     * The CRC-32 of the bytes.
     */
    public final int computeHash(byte[] data) {
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < data.length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc >>> 1) ^ (0xEDB88320 & -(crc & 1));
            }
        }
        return ~crc;
    }

    /**
     * The PID of a hash of 8 hexadecimal digits: its 32 bits in 5-bit groups, the last group
     * padded, then a check character, the sum of the others' numbers. Null for no hash.
     */
    public static String decode(String hash) {
        if (hash == null) {
            return null;
        }
        long value = Long.parseLong(hash, 16) << 3;
        char[] pid = new char[8];
        int sum = 0;
        for (int i = 6; i >= 0; i--) {
            int group = (int) (value & 31);
            pid[i] = PID_CHARACTERS.charAt(group);
            sum += group;
            value >>= 5;
        }
        pid[7] = PID_CHARACTERS.charAt(sum & 31);
        return new String(pid);
    }
}
