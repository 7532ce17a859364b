/*
 * Holds the vehicle-stop records. The RecordBlock base builds them through createRecord, and
 * getRecords copies the collected records into a new array.
 */
package vehiclestop;

import parsing.RecordBlock;
import vehiclestoprecords.VehicleStopRecord;

/**
 * The additional data at vehicle stop block (TREP 0x18).
 */
public class VehicleStopBlock extends RecordBlock<VehicleStopRecord> {

    public VehicleStopBlock(boolean driverMode) {
        super(driverMode);
    }

    @Override
    protected VehicleStopRecord createRecord(byte[] data, int position) {
        return new VehicleStopRecord(data, position);
    }

    public VehicleStopRecord[] getRecords() {
        return records.toArray(new VehicleStopRecord[records.size()]);
    }
}
