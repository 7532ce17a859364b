package valrotix.data;

import valrotix.util.ByteUtil;

/** EF Application_Identification (0501): its first byte is the type of the card. */
public class ApplicationIdentification {
	private final int cardType;

	public ApplicationIdentification(byte[] data) {
		// Needs at least one byte; the type is unsigned, 0 to 255.
		cardType = ByteUtil.toUnsigned(data[0]);
	}

	/** 1 driver, 2 workshop, 3 control, 4 company card. */
	public int getCardType() {
		return cardType;
	}
}
