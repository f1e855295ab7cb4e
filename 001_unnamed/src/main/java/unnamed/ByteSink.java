/*
 * Interface for a destination that takes byte arrays and can be flushed.
 */
package unnamed;

public interface ByteSink {
    boolean write(byte[] data);
    void flush();
}
