package events;

import parsing.DownloadBlock;
import parsing.DownloadParseException;

/**
 * The events and faults block of a vehicle-unit download (TREP 03): faults, events, overspeeding
 * control data, overspeeding events and time adjustments, then the signature.
 */
public class EventsAndFaultsBlock extends DownloadBlock {

    public EventsAndFaultsBlock(boolean driverMode) {
        super(driverMode, true);
    }

    /**
     * Each list is a one-byte count, then that many records. For example, three faults take 1 + 3
     * × 82 = 247 bytes. Returns the position just past the time adjustments.
     */
    @Override
    protected int parseContent(byte[] data, int position) throws DownloadParseException {
        // VuFaultRecord 82 bytes, VuEventRecord 83 bytes
        position += 1 + readCount(data, position, 1) * 82;
        position += 1 + readCount(data, position, 1) * 83;
        // VuOverSpeedingControlData: last control 4, first overspeed since 4, number 1
        position += 9;
        // VuOverSpeedingEventRecord 31 bytes, VuTimeAdjustmentRecord 98 bytes
        position += 1 + readCount(data, position, 1) * 31;
        position += 1 + readCount(data, position, 1) * 98;
        return position;
    }
}
