package activity;

import cardactivity.ActivityChangeInfo;
import cardactivity.CardIwRecord;
import parsing.DownloadBlock;
import parsing.DownloadParseException;
import valrotix.util.ByteUtil;

/**
 * The activities of one day of a vehicle-unit download (TREP 02): the day, the odometer at
 * midnight, the card insertions and withdrawals, the activity changes, the places and the specific
 * conditions, then the signature.
 */
public class ActivityBlock extends DownloadBlock {

    /**
     * Empty arrays before parsing, so the getters never return null.
     */
    private long timeReal = 0;
    private CardIwRecord[] cardIwRecords = new CardIwRecord[0];
    private ActivityChangeInfo[] activityChangeInfos = new ActivityChangeInfo[0];

    public ActivityBlock(boolean driverMode) {
        super(driverMode, true);
    }

    @Override
    protected int parseContent(byte[] data, int position) throws DownloadParseException {
        // The fixed head is 7 bytes: the 4-byte day, then the 3-byte midnight odometer. Both are
        // checked before anything is read.
        require(data, position + 7);
        timeReal = ByteUtil.readLong(data, position, 4);
        // the odometer value at midnight (3 bytes) is skipped
        position += 7;

        int count = readCount(data, position, 2);
        position += 2;
        // The whole run of records is checked before any is built. For example, 3 insertions need
        // position + 3 * CardIwRecord.LENGTH bytes.
        require(data, position + count * CardIwRecord.LENGTH);
        cardIwRecords = new CardIwRecord[count];
        for (int i = 0; i < count; i++, position += CardIwRecord.LENGTH) {
            cardIwRecords[i] = new CardIwRecord(data, position);
        }

        count = readCount(data, position, 2);
        position += 2;
        require(data, position + count * ActivityChangeInfo.LENGTH);
        activityChangeInfos = new ActivityChangeInfo[count];
        for (int i = 0; i < count; i++, position += ActivityChangeInfo.LENGTH) {
            activityChangeInfos[i] = new ActivityChangeInfo(data, position);
        }

        // PlaceRecord 28 bytes, SpecificConditionRecord 5 bytes
        position += 1 + readCount(data, position, 1) * 28;
        // Places and specific conditions are only skipped. With 2 places and 1 condition, the
        // position moves on by 1 + 2 * 28 + 2 + 1 * 5 = 64 bytes. The returned position is the
        // first byte after the content.
        return position + 2 + readCount(data, position, 2) * 5;
    }

    /** @return the day of the activities (00:00 UTC) in seconds */
    public long getTimeReal() {
        return timeReal;
    }

    /** @return the day of the activities in seconds, as {@link #getTimeReal()} */
    public long getTimestamp() {
        // This is the same value as getTimeReal.
        return timeReal;
    }

    public CardIwRecord[] getCardIwRecords() {
        return cardIwRecords;
    }

    public ActivityChangeInfo[] getActivityChangeInfos() {
        return activityChangeInfos;
    }
}
