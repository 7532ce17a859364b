package overview;

import valrotix.util.ByteUtil;

/**
 * One company lock of the overview block (VuCompanyLocksRecord, 98 bytes): lock-in and lock-out
 * time, company name and address, company card number.
 */
public class CompanyLock {

    /** length of a VuCompanyLocksRecord */
    public static final int LENGTH = 98;
    private final long lockIn;
    private final long lockOut;

    /**
     * Only the two times are read. The other 90 bytes are skipped, and the caller steps by LENGTH.
     */
    public CompanyLock(byte[] data, int position) {
        lockIn = ByteUtil.readLong(data, position, 4);
        // Both times are 4 bytes long; the lock-out time follows at offset 4.
        lockOut = ByteUtil.readLong(data, position + 4, 4);
    }

    /** @return the lock-in time in seconds */
    public long getLockIn() {
        return lockIn;
    }

    /** @return the lock-out time in seconds */
    public long getLockOut() {
        return lockOut;
    }
}
