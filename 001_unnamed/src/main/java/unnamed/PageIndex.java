/*
 * Scans a UTF-8 buffer once to build a table of extra-byte counts, one per character slot. It then
 * converts between slot numbers and byte offsets by summing those counts. cachedPage and
 * cachedOffset record a slot that starts a group of four, together with its byte offset, so later
 * lookups can start there instead of at the start of the table.
 */
package unnamed;

/**
 * Maps character slots to byte offsets in UTF-8 text. Each byte of the
 * table packs four 2-bit counts of extra bytes per character.
 */
public final class PageIndex {

    private byte[] packedSizes;
    private int cachedPage;
    private int cachedOffset;

    /**
     * This counts leading continuation bytes (10xxxxxx), so scanning starts at the first lead byte
     * when the buffer begins partway through a character.
     */
    public static int countContinuationBytes(byte[] data) {
        int count;
        for (count = 0; count < data.length && (data[count] & 0xC0) == 0x80; count++) {
        }

        return count;
    }

    public PageIndex(byte[] data, int end, int basePosition) {
        // One slot per byte is enough, because no character is shorter than one byte; for example,
        // 10 bytes give 3 table bytes, or 12 slots.
        this.packedSizes = new byte[(data.length - 1 >> 2) + 1];

        int sizeByteIndex = 0;
        int bitSlot = 0;
        int byteIndex = countContinuationBytes(data);
        int primaryPageIndex = 0;

        while (byteIndex < end) {
            int expectedSize = 0;
            byte currentByte;
            // Each shift tests the next bit until a 10 pattern reaches the top two bits. A lead
            // byte 110xxxxx gives 1 extra byte, 1110xxxx gives 2, and 11110xxx gives 3.
            if (((currentByte = data[byteIndex]) & 0xC0) == 0xC0) {
                do {
                    expectedSize++;
                } while (((currentByte <<= 1) & 0xC0) != 0x80
                        && expectedSize < 4);

                byteIndex += expectedSize;
            }

            byteIndex++;
            this.packedSizes[sizeByteIndex] |= expectedSize << (bitSlot << 1);

            if (++bitSlot > 3) {
                bitSlot = 0;
                sizeByteIndex++;

                // At each completed group of four, the cache takes the last group boundary that is
                // at or before basePosition.
                if (basePosition >= byteIndex) {
                    this.cachedPage = sizeByteIndex << 2;
                    this.cachedOffset = byteIndex;
                }
            }
        }
    }

    public final int offsetOfPage(int pageIndex, int startSlot) {
        int position = 0;
        int pageCounter = 0;

        if (startSlot >= this.cachedPage) {
            position = this.cachedOffset;
            pageCounter = this.cachedPage >> 2;
        }

        int targetSizeIndex = startSlot >> 2;
        for (; pageCounter < targetSizeIndex; pageCounter++) {
            byte entry = this.packedSizes[pageCounter];
            // A group's byte length is the sum of its four extra counts plus 4; for example,
            // counts 0, 1, 0, 2 give 7.
            position += (entry & 3) + (entry >> 2 & 3)
                    + (entry >> 4 & 3) + (entry >> 6 & 3) + 4;
        }

        // The cache moves to the start of the group that holds startSlot.
        this.cachedOffset = position;
        this.cachedPage = pageCounter << 2;

        byte entry = this.packedSizes[targetSizeIndex];
        int remainder = startSlot & 3;

        for (int k = 0; k < remainder; k++) {
            position += (entry & 3) + 1;
            entry = (byte) (entry >> 2);
        }

        return position + pageIndex;
    }

    public final int pageAtOffset(int targetOffset) {
        int slot = 0;
        int position = 0;
        int sizeIndex = 0;
        byte entry = (byte) 0;

        if (targetOffset >= this.cachedOffset) {
            position = this.cachedOffset;
            sizeIndex = this.cachedPage >> 2;
        }

        while (position < targetOffset && sizeIndex < this.packedSizes.length) {
            entry = this.packedSizes[sizeIndex];

            position += (entry & 3) + (entry >> 2 & 3)
                    + (entry >> 4 & 3) + (entry >> 6 & 3) + 4;
            sizeIndex++;
        }

        // Once past the target, slots are removed from the end of the group. With counts 0, 1, 0,
        // 2 and target 4, the position drops from 7 to 4, and slot 3 is returned.
        if (position > targetOffset) {
            position -= (entry >> 6 & 3) + 1;
            slot = 1;
        }
        if (position > targetOffset) {
            position -= (entry >> 4 & 3) + 1;
            slot = 2;
        }
        if (position > targetOffset) {
            position -= (entry >> 2 & 3) + 1;
            slot = 3;
        }
        if (position > targetOffset) {
            slot = 4;
        }

        return (sizeIndex << 2) - slot;
    }
}
