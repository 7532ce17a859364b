/*
 * Gives RecordBlock a RevolutionRecord, which reads its TimeReal at the given position, for each
 * record it builds, and hands out the collected records as a new array.
 */
package revolutions;

import parsing.RecordBlock;
import revolutionrecords.RevolutionRecord;

/**
 * The revolution (rpm) profiles block (TREP 0x13).
 */
public class RevolutionProfilesBlock extends RecordBlock<RevolutionRecord> {

    public RevolutionProfilesBlock(boolean driverMode) {
        super(driverMode);
    }

    @Override
    protected RevolutionRecord createRecord(byte[] data, int position) {
        return new RevolutionRecord(data, position);
    }

    public RevolutionRecord[] getRecords() {
        return records.toArray(new RevolutionRecord[records.size()]);
    }
}
