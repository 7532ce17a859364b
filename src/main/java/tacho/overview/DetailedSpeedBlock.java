package tacho.overview;

import parsing.DownloadBlock;
import parsing.DownloadParseException;

/**
 * The detailed speed block of a vehicle-unit download (TREP 04): a number of speed blocks, each
 * the TimeReal of its first minute and 60 speeds of one second, then the signature.
 */
public class DetailedSpeedBlock extends DownloadBlock {

    public DetailedSpeedBlock(boolean driverMode) {
        super(driverMode, true);
    }

    @Override
    protected int parseContent(byte[] data, int position) throws DownloadParseException {
        // A two-byte count, then 64 bytes per speed block (a four-byte TimeReal and 60 speeds): 3
        // blocks end 2 + 192 bytes on.
        return position + 2 + readCount(data, position, 2) * 64;
    }
}
