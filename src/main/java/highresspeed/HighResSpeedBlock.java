/*
 * Collects the records of the high resolution speed block as timed records, each built by
 * createRecord from the bytes at its position.
 */
package highresspeed;

import parsing.RecordBlock;
import highresspeedrecords.HighResSpeedRecord;

/**
 * The high resolution speed block (TREP 0x12).
 */
public class HighResSpeedBlock extends RecordBlock<HighResSpeedRecord> {

    public HighResSpeedBlock(boolean driverMode) {
        super(driverMode);
    }

    @Override
    protected HighResSpeedRecord createRecord(byte[] data, int position) {
        return new HighResSpeedRecord(data, position);
    }

    /**
     * Returns a new array sized to the list, so callers can change it without touching the block's
     * records.
     */
    public HighResSpeedRecord[] getRecords() {
        return records.toArray(new HighResSpeedRecord[records.size()]);
    }
}
