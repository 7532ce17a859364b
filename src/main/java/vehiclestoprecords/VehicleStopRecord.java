package vehiclestoprecords;

import parsing.TimedRecord;

/**
 * One record of the data at vehicle stop block.
 */
public class VehicleStopRecord extends TimedRecord {

    public VehicleStopRecord(byte[] data, int position) {
        // All reading of the record is done by TimedRecord.
        super(data, position);
    }
}
