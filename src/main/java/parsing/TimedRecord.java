package parsing;

import valrotix.util.ByteUtil;

/**
 * A record of one of the additional download blocks (TREP 0x11 and above); each begins with the
 * TimeReal of its recording.
 */
public class TimedRecord {

    private final long timeReal;

    public TimedRecord(byte[] data, int position) {
        // TimeReal is the record's first four bytes, read into a long, so every record must hold
        // at least four bytes at position.
        timeReal = ByteUtil.readLong(data, position, 4);
    }

    /** @return the time of the record in seconds since 1970 (UTC) */
    public long getTimeReal() {
        return timeReal;
    }
}
