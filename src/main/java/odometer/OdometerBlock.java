/*
 * Parses the input states and odometer block through the inherited unsigned record-block parsing,
 * which calls createRecord once for each record.
 */
package odometer;

import parsing.RecordBlock;
import odometerrecords.OdometerRecord;

/**
 * The additional input states and odometer block (TREP 0x16).
 */
public class OdometerBlock extends RecordBlock<OdometerRecord> {

    public OdometerBlock(boolean driverMode) {
        super(driverMode);
    }

    @Override
    protected OdometerRecord createRecord(byte[] data, int position) {
        return new OdometerRecord(data, position);
    }

    /**
     * Returns a fresh array holding the records of the latest parse, in data order.
     */
    public OdometerRecord[] getRecords() {
        return records.toArray(new OdometerRecord[records.size()]);
    }
}
