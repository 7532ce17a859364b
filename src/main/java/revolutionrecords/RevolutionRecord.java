package revolutionrecords;

import parsing.TimedRecord;

/**
 * One record of the revolution (rpm) profiles block.
 */
public class RevolutionRecord extends TimedRecord {

    public RevolutionRecord(byte[] data, int position) {
        // Only the TimeReal at the start of the record is read.
        super(data, position);
    }
}
