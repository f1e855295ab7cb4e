package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The PalmDOC decompression, trailing entries and the MOBI header rules the reader rests on. */
public class FormatRulesTest {
    @Test
    public void decompressesPalmDoc() {
        // A run of 3 literals, a plain byte, a space pair (0xC1 = " A") and a back reference of
        // distance 5, length 3 (0x8028).
        byte[] in = {3, 'a', 'b', 'c', 'd', (byte) 0xC1, (byte) 0x80, 0x28};
        assertEquals("abcd Abcd", new String(BookView.decompress(in, in.length)));
    }

    @Test
    public void dropsTrailingEntries() {
        // Multibyte entry: its size is in the last byte's low bits plus one.
        assertEquals(3, BookView.trailingSize(new byte[] {'a', 'b', 'x', 'y', 2}, 1));
        // An entry of flag bit 1 ends with its size, backwards, 7 bits a byte.
        assertEquals(3, BookView.trailingSize(new byte[] {'a', 'b', 'x', 'y', (byte) 0x83}, 2));
    }

    @Test
    public void readsTheMobiHeader() throws Exception {
        byte[] book = ReaderSetup.book();
        byte[] header = new byte[78];
        System.arraycopy(book, 0, header, 0, 78);
        int start = ReaderSetup.offset(book, 0);
        byte[] record0 = new byte[ReaderSetup.offset(book, 1) - start];
        System.arraycopy(book, start, record0, 0, record0.length);
        MobiHeader h = new MobiHeader(header, record0);
        assertEquals("Test Book", h.title);
        assertEquals(2, h.mobiType);
        assertEquals(65001, h.textEncoding);
        // The text length is the UTF-8 byte count of the two text records (without their
        // trailing byte).
        assertEquals(ReaderSetup.offset(book, 3) - ReaderSetup.offset(book, 1) - 2, h.textLength);
        assertEquals(3, h.firstImage);
        assertEquals(0, h.drmState);

        record0[16] = 'X';
        try {
            new MobiHeader(header, record0);
        } catch (DrmException e) {
            assertSame(DrmException.MALFORMED_FILE, e.getMessage());
            return;
        }
        throw new AssertionError("a header without MOBI accepted");
    }
}
