/*
 * Reads primitive values and strings from a byte array through one cursor, pos, which each
 * sequential read advances. The byte order chosen at construction applies to the multi-byte reads.
 * The static helpers read and write at explicit offsets without touching any cursor, and readUtf8
 * and readLatin1 also leave pos where it is.
 */
package unnamed;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;

public class ByteReader
{
  public final byte[] data;
  /**
   * Cursor advanced by every read method that takes no offset and by skip.
   */
  public int pos = 0;
  private boolean bigEndian;

  public ByteReader(byte[] data, boolean bigEndian)
  {
    this.data = data;
    this.bigEndian = bigEndian;
  }

  public final int remaining()
  {
    return data.length - pos;
  }

  public final byte byteAt(int i)
  {
    return data[i];
  }

  public final boolean readBoolean()
  {
    return data[pos++] != 0;
  }

  public final byte readByte()
    throws EOFException
  {
    if (pos + 1 > data.length)
      throw new EOFException("this input stream reaches the end before reading one byte");

    return data[(pos++)];
  }

  public final byte[] readBytes(int count)
    throws EOFException
  {
    // A negative count means everything from the cursor to the end: with the cursor at 10 in a
    // 16-byte array, readBytes(-1) copies 6 bytes.
    if (count < 0)
    {
      count = data.length - pos;
    }
    if (pos + count > data.length)
      throw new EOFException("this input stream reaches the end before reading " + count + " bytes");
    byte[] buffer = new byte[count];
    System.arraycopy(data, pos, buffer, 0, count);
    pos += count;

    return buffer;
  }

  public final short readShort()
    throws EOFException
  {
    if (pos + 2 > data.length)
      throw new EOFException("this input stream reaches the end before reading two bytes");

    // The high byte is not masked, so its sign carries into the short. Big-endian bytes 0x12 0x34
    // give 0x1234, and little-endian give 0x3412.
    if (bigEndian)
      return (short)((data[(pos++)]) << 8 | data[(pos++)] & 0xff);
    return (short)((data[(pos++)] & 0xff) | (data[(pos++)]) << 8);
  }

  public final int readInt()
    throws EOFException
  {
    if (pos + 4 > data.length)
      throw new EOFException("this input stream reaches the end before reading four bytes");

    if (bigEndian)
      return (data[(pos++)]) << 24 |
        (data[(pos++)] & 0xff) << 16 |
        (data[(pos++)] & 0xff) << 8 |
        (data[(pos++)] & 0xff);
    return (data[(pos++)] & 0xff) |
      (data[(pos++)] & 0xff) << 8 |
      (data[(pos++)] & 0xff) << 16 |
      (data[(pos++)]) << 24;
  }

  /**
   * Reads at an explicit offset without moving any cursor. An offset too close to the end returns
   * -1 without reading.
   */
  public static int readIntAt(byte[] data, int pos, boolean bigEndian)
  {
    if (pos + 4 > data.length) return -1;
    if (bigEndian)
      return (data[pos++]) << 24 |
             (data[pos++] & 0xff) << 16 |
             (data[pos++] & 0xff) << 8 |
             (data[pos]   & 0xff);
    return (data[pos++] & 0xff) |
      (data[pos++] & 0xff) << 8 |
      (data[pos++] & 0xff) << 16 |
      (data[pos]) << 24;
  }

  public static void writeIntAt(byte[] data, int pos, boolean bigEndian, int n)
  {
    if (pos + 4 > data.length) return;
    if (bigEndian) {
      data[pos++] = (byte) (n >>> 24);
      data[pos++] = (byte) ((n >>> 16) & 0xff);
      data[pos++] = (byte) ((n >>> 8) & 0xff);
      data[pos]   = (byte) (n & 0xff);
    } else {
      data[pos++] = (byte) (n & 0xff);
      data[pos++] = (byte) ((n >>> 8) & 0xff);
      data[pos++] = (byte) ((n >>> 16) & 0xff);
      data[pos]   = (byte) (n >>> 24);
    }
  }

  /**
   * Always little-endian and unchecked; the high byte keeps its sign, so bytes 0xFF 0xFF give -1
   * rather than 65535.
   */
  public static int readShortAt(byte[] data, int pos) {
    return (data[pos++] & 0xff) |
           (data[pos] << 8);
  }

  /**
   * Advances the cursor first, so the String is built from the bytes just passed over, decoded
   * with the platform default charset.
   */
  public final String readString(int length) {
    pos += length;
    return new String(data, pos - length, length);
  }

  public final String readUtf16(int size) {
    // UTF-16 is always read big-endian here: the configured order is saved, forced to big-endian
    // and restored after the loop. An odd size drops the last byte, and if the data ends early the
    // unread chars stay zero.
    boolean byteOrder = bigEndian;
    bigEndian = true;
    char[] string = new char[size >> 1];
    try {
      for (int i = 0; i < string.length; i++) {
        string[i] = (char) readShort();
      }
    } catch (EOFException ex) {
      // no op
    }
    bigEndian = byteOrder;

    return new String(string);
  }

  /**
   * Decodes at an explicit offset without moving the cursor; the default-charset fallback only
   * runs if the UTF-8 lookup throws.
   */
  public final String readUtf8(int start, int length)
  {
    try {
      return new String(data, start, length, "UTF-8");
    } catch (UnsupportedEncodingException ex) {
      // no op
    }
    return new String(data, start, length);
  }

  /**
   * Leaves the cursor unchanged and decodes the extracted bytes with the platform default charset.
   */
  public final String readLatin1(int srcPos, int length)
  {
    byte[] newData = ByteArrays.extract(data, srcPos, length);
    return new String(newData);
  }

  public final void skip(int n)
  {
    pos += n;
  }
}
