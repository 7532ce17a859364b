package inputstaterecords;

import parsing.TimedRecord;

/**
 * One record of the additional input states block.
 */
public class InputStateRecord extends TimedRecord {

    /**
     * Reading starts at position within data.
     */
    public InputStateRecord(byte[] data, int position) {
        super(data, position);
    }
}
