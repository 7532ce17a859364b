package technical;

import parsing.DownloadBlock;
import parsing.DownloadParseException;

/**
 * The technical data block of a vehicle-unit download (TREP 05): the VU identification, the paired
 * sensor and the calibration records, then the signature.
 */
public class TechnicalDataBlock extends DownloadBlock {

    public TechnicalDataBlock(boolean driverMode) {
        super(driverMode, true);
    }

    /**
     * Returns the position after the calibration records, where the signature starts: one count
     * byte, then 167 bytes each, so 2 records end 136 + 1 + 334 bytes on.
     */
    @Override
    protected int parseContent(byte[] data, int position) throws DownloadParseException {
        // VuIdentification 116 bytes, SensorPaired 20 bytes
        position += 116 + 20;
        // VuCalibrationRecord 167 bytes
        return position + 1 + readCount(data, position, 1) * 167;
    }
}
