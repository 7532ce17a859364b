/*
 * Gives RecordBlock a SpeedProfileRecord, which reads its TimeReal at the given position, for each
 * record it builds, and hands out the collected records as a new array.
 */
package speedprofiles;

import parsing.RecordBlock;
import speedprofilerecords.SpeedProfileRecord;

/**
 * The speed profiles block (TREP 0x11).
 */
public class SpeedProfilesBlock extends RecordBlock<SpeedProfileRecord> {

    public SpeedProfilesBlock(boolean driverMode) {
        super(driverMode);
    }

    @Override
    protected SpeedProfileRecord createRecord(byte[] data, int position) {
        return new SpeedProfileRecord(data, position);
    }

    public SpeedProfileRecord[] getRecords() {
        return records.toArray(new SpeedProfileRecord[records.size()]);
    }
}
