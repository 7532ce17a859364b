package valrotix.data;

import cardparser.CardParseException;
import valrotix.text.TextUtil;
import valrotix.util.ByteUtil;

/**
 * EF Identification (0520) of a driver or workshop card: the card part (nation, number, dates)
 * and the holder part. A workshop card holds the workshop's name and address before the holder's
 * name.
 */
public class CardIdentification {
	private final int nationNumeric;
	private final String cardNumber;
	private final long issueDate;
	private final long expiryDate;
	private final String companyName;
	private final String companyAddress;
	private final String surname;
	private final String firstName;

	public CardIdentification(byte[] data, boolean workshop) throws CardParseException {
		// card part 65 bytes, then holder part 78 (driver) or 146 (workshop) bytes
		if (data.length < (workshop ? 211 : 143)) {
			throw new CardParseException("Identification too short: " + data.length + " bytes");
		}
		// The length check covers every read below: the last driver name byte is 101 + 35 = 136,
		// the last workshop name byte 173 + 35 = 208.
		nationNumeric = ByteUtil.toUnsigned(data[0]);
		// Card number: 16 bytes from byte 1, zero padding trimmed.
		cardNumber = ByteUtil.readString(data, 1, 16, true);
		// TimeReal in seconds
		issueDate = ByteUtil.readLong(data, 53, 4) * 1000;
		// Both dates are kept in milliseconds: 1 second becomes 1000.
		expiryDate = ByteUtil.readLong(data, 61, 4) * 1000;
		int nameOffset = 65;
		if (workshop) {
			companyName = readName(data, 65);
			companyAddress = readName(data, 101);
			// The holder's names follow the two 36-byte company fields: 65 + 2 × 36 = 137.
			nameOffset = 137;
		} else {
			// Driver cards have no company part; empty strings, never null.
			companyName = "";
			companyAddress = "";
		}
		surname = readName(data, nameOffset);
		firstName = readName(data, nameOffset + 36);
	}

	/** A code page byte followed by 35 bytes of text. */
	private static String readName(byte[] data, int offset) {
		return TextUtil.readText(data, offset + 1, 35, data[offset]);
	}

	public int getNationNumeric() {
		return nationNumeric;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public long getIssueDate() {
		return issueDate;
	}

	public long getExpiryDate() {
		return expiryDate;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCompanyAddress() {
		return companyAddress;
	}

	public String getSurname() {
		return surname;
	}

	public String getFirstName() {
		return firstName;
	}
}
