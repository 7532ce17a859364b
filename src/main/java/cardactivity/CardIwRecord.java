package cardactivity;

import nation.NationCodes;
import valrotix.text.TextUtil;
import valrotix.util.ByteUtil;

/**
 * One card insertion and withdrawal of an activity block (VuCardIWRecord, 129 bytes): holder name,
 * full card number, expiry, insertion, slot, withdrawal, odometer values and previous vehicle.
 * Records order by insertion time, slot and card number.
 */
public class CardIwRecord implements Comparable<CardIwRecord> {

    /** length of a VuCardIWRecord */
    public static final int LENGTH = 129;
    private final String lastName;
    private final String firstName;
    private final String nation;
    private final String cardNumber;
    private final long insertionTime;
    private final int slotNumber;
    private final long withdrawalTime;

    public CardIwRecord(byte[] data, int position) {
        // Each name is a code page byte followed by 35 characters: last name at 0..35, first name
        // at 36..71. Card type sits at 72, then nation at 73 and card number at 74..89. Expiry at
        // 90..93 is skipped. The insertion odometer at 98..100 is skipped as well. An array
        // shorter than position + 106 throws.
        lastName = TextUtil.readText(data, position + 1, 35, data[position]);
        firstName = TextUtil.readText(data, position + 37, 35, data[position + 36]);
        // full card number: card type 1, issuing member state 1, card number 16
        nation = NationCodes.fromNumeric(ByteUtil.toUnsigned(data[position + 73]));
        cardNumber = ByteUtil.readString(data, position + 74, 16, true);
        insertionTime = ByteUtil.readLong(data, position + 94, 4);
        slotNumber = ByteUtil.toUnsigned(data[position + 101]);
        withdrawalTime = ByteUtil.readLong(data, position + 102, 4);
    }

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    /** @return the 16 characters of the card number */
    public String getCardNumber() {
        return cardNumber;
    }

    /** @return the issuing member state and the card number, e.g. "D 1234567890123400" */
    public String getFullCardNumber() {
        return nation + " " + cardNumber;
    }

    /** @return the insertion time in seconds */
    public long getInsertionTime() {
        return insertionTime;
    }

    /** @return the withdrawal time in seconds, 0xFFFFFFFF while the card is inserted */
    public long getWithdrawalTime() {
        return withdrawalTime;
    }

    /** @return 0 for the driver slot, 1 for the co-driver slot */
    public int getSlotNumber() {
        return slotNumber;
    }

    @Override
    public int compareTo(CardIwRecord other) {
        // The withdrawal time takes no part in the order, so two records that differ only there
        // compare as equal, and a sorted set keeps one of them.
        int ret = Long.compare(insertionTime, other.insertionTime);
        ret = (ret != 0) ? ret : Integer.compare(slotNumber, other.slotNumber);
        return (ret != 0) ? ret : getFullCardNumber().compareTo(other.getFullCardNumber());
    }
}
