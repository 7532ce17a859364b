/*
 * Lets RecordBlock build plain TimedRecords for the trace buffer block, each keeping only its
 * TimeReal; no typed getter is offered here.
 */
package tracebuffer;

import parsing.RecordBlock;
import parsing.TimedRecord;

/**
 * The trace buffer entry block (TREP 0x15).
 */
public class TraceBufferBlock extends RecordBlock<TimedRecord> {

    public TraceBufferBlock(boolean driverMode) {
        super(driverMode);
    }

    @Override
    protected TimedRecord createRecord(byte[] data, int position) {
        return new TimedRecord(data, position);
    }
}
