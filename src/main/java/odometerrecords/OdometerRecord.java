package odometerrecords;

import parsing.TimedRecord;

/**
 * One record of the input states and odometer block.
 */
public class OdometerRecord extends TimedRecord {

    public OdometerRecord(byte[] data, int position) {
        // Reading is left to TimedRecord, from position on.
        super(data, position);
    }
}
