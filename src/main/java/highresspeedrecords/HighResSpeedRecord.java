package highresspeedrecords;

import parsing.TimedRecord;

/**
 * One record of the high resolution speed block.
 */
public class HighResSpeedRecord extends TimedRecord {

    public HighResSpeedRecord(byte[] data, int position) {
        // Reading starts at position within data.
        super(data, position);
    }
}
