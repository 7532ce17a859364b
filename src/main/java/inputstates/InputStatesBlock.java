/*
 * Collects the records of the additional input states block as timed records, each built by
 * createRecord from the bytes at its position.
 */
package inputstates;

import parsing.RecordBlock;
import inputstaterecords.InputStateRecord;

/**
 * The additional input states block (TREP 0x14).
 */
public class InputStatesBlock extends RecordBlock<InputStateRecord> {

    public InputStatesBlock(boolean driverMode) {
        super(driverMode);
    }

    @Override
    protected InputStateRecord createRecord(byte[] data, int position) {
        return new InputStateRecord(data, position);
    }

    /**
     * Returns a new array sized to the list, so callers can change it without touching the block's
     * records.
     */
    public InputStateRecord[] getRecords() {
        return records.toArray(new InputStateRecord[records.size()]);
    }
}
