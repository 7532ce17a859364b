package valrotix.download;

/**
 * The place of one block in the raw download data: first and last byte.
 */
class BlockBorder {

    private final int start;
    private final int end;

    /** @param trep the TREP of the block (not kept: the border lists are per block kind) */
    BlockBorder(int start, int end, int trep) {
        // end is inclusive: the block is end - start + 1 bytes long.
        this.start = start;
        this.end = end;
    }

    /** @return the index of the block's first byte (the SID) */
    int getStart() {
        return start;
    }

    /** @return the index of the block's last byte */
    int getEnd() {
        return end;
    }
}
