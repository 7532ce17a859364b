package sevendayspeed;

import parsing.RecordBlock;
import parsing.TimedRecord;

/**
 * The seven days speed recording block (TREP 0x19).
 */
public class SevenDaysSpeedBlock extends RecordBlock<TimedRecord> {

    public SevenDaysSpeedBlock(boolean driverMode) {
        super(driverMode);
    }

    @Override
    protected TimedRecord createRecord(byte[] data, int position) {
        // Each record keeps only the TimeReal read at its position.
        return new TimedRecord(data, position);
    }
}
