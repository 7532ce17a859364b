package speedprofilerecords;

import parsing.TimedRecord;

/**
 * One record of the speed profiles block.
 */
public class SpeedProfileRecord extends TimedRecord {

    public SpeedProfileRecord(byte[] data, int position) {
        // Only the TimeReal at the start of the record is read.
        super(data, position);
    }
}
