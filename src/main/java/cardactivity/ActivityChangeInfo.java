package cardactivity;

import valrotix.util.ByteUtil;

/**
 * One activity change of an activity block (ActivityChangeInfo, 2 bytes, bits 'scpaattttttttttt':
 * slot, driving status, card status, activity, minutes since 00:00).
 */
public class ActivityChangeInfo {

    /** length of an ActivityChangeInfo */
    public static final int LENGTH = 2;
    private final int value;

    public ActivityChangeInfo(byte[] data, int position) {
        value = ByteUtil.readInt(data, position, LENGTH);
    }

    /** @return true when the card status bit p says the card is inserted (p = 0) */
    public boolean isCardPresent() {
        // Bit 13 (0x2000) is p. A value of 0x2000 means no card is inserted.
        return (value & 0x2000) == 0;
    }
}
