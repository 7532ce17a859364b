package ident;

import valrotix.text.TextUtil;
import valrotix.util.ByteUtil;

/**
 * The card's EF Identification (Annex 1B): the card identification (65 bytes: issuing nation, card number, issuing
 * authority, issue date, validity begin, expiry date) followed by the
 * holder identification. Workshop and control cards hold the workshop or body name and address
 * before the holder name (211 bytes in all); a driver card holds the holder name right after
 * the card identification.
 */
public class Identification {

	private static final int CARD_IDENTIFICATION_LENGTH = 65;
	private static final int WORKSHOP_IDENTIFICATION_LENGTH = 211;
	private static final int NAME_LENGTH = 36;

	private String cardNumber = "";
	private String cardIssuer = "";
	private long issue;
	private long expiry;
	private String name = "";
	private String address = "";
	private String surname = "";
	private String firstName = "";

	public void parse( byte[] data, int offset ) {

		// Byte 0 is the issuing nation and the 16-byte card number follows. The issuer Name lies
		// at 17 to 52, the issue date at 53, validity begin at 57 (not kept) and expiry at 61.
		cardNumber = ByteUtil.readString( data, offset + 1, 16, true );
		cardIssuer = readName( data, offset + 17 );
		issue = ByteUtil.readLong( data, offset + 53, 4 );
		expiry = ByteUtil.readLong( data, offset + 61, 4 );

		int holder = offset + CARD_IDENTIFICATION_LENGTH;
		// The layout is chosen by the bytes left in the array, so data must end where this file
		// ends.
		if( data.length - offset >= WORKSHOP_IDENTIFICATION_LENGTH ) {

			name = readName( data, holder );
			address = readName( data, holder + NAME_LENGTH );
			// Skips the workshop name and address, 2 × 36 = 72 bytes.
			holder += 2 * NAME_LENGTH;
		}
		surname = readName( data, holder );
		firstName = readName( data, holder + NAME_LENGTH );
	}

	/** A Name or Address: one code-page byte, then 35 bytes of text. */
	private static String readName( byte[] data, int offset ) {

		// The first byte is the code page the text is decoded with.
		return TextUtil.readText( data, offset + 1, NAME_LENGTH - 1, data[offset] );
	}

	public String getCardNumber() {

		return cardNumber;
	}

	/** The card number identifies the card holder's data in the stores. */
	public String getCardId() {

		return cardNumber;
	}

	public String getCardIssuer() {

		return cardIssuer;
	}

	/** The issue date in milliseconds (the card holds seconds). */
	public long getIssue() {

		// Seconds times 1000 in long arithmetic: 1 000 000 000 s gives 1 000 000 000 000 ms.
		return issue * 1000L;
	}

	/** The expiry date in milliseconds (the card holds seconds). */
	public long getExpiry() {

		return expiry * 1000L;
	}

	/** The workshop (or control body) name; empty for a driver card. */
	public String getName() {

		return name;
	}

	public String getAddress() {

		return address;
	}

	public String getSurname() {

		return surname;
	}

	public String getFirstName() {

		return firstName;
	}
}
