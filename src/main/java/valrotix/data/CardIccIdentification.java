package valrotix.data;

import valrotix.util.ByteUtil;

/** EF ICC (0002): bytes 1 to 8 are the card's extended serial number. */
public class CardIccIdentification {
	private final long cardNumberValue;

	public CardIccIdentification(byte[] data) {
		// Needs at least 9 bytes; byte 0 is skipped, and a top bit set in byte 1 makes the value
		// negative.
		cardNumberValue = ByteUtil.readLong(data, 1, 8);
	}

	public long getCardNumberValue() {
		return cardNumberValue;
	}
}
