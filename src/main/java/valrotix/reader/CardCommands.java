/*
 * A SecureChannel over a CardTransport that adds two fixed commands. The first is sent for its
 * effect and its response is not used here. The second returns its response data as the signature
 * bytes. getKeyBytes returns null.
 */
package valrotix.reader;

import smartcard.CardException2;
import smartcard.CardTransport;
import smartcard.CommandApdu;
import smartcard.ResponseApdu;
import smartcard.SecureChannel;

public class CardCommands extends SecureChannel {
	public CardCommands(CardTransport sendRequestIF) {
		super(sendRequestIF);
	}

	@Override
	protected byte[] getKeyBytes() {
		return null;
	}

	public final void performHashOfFile() throws CardException2 {
		CommandApdu request = new CommandApdu(-128, 42, -112, 0);
		sendRequest(request);
	}

	public final byte[] computeDigitalSignature() throws CardException2 {
		CommandApdu request = new CommandApdu(0, 42, -98, -102, 128);
		ResponseApdu response = sendRequest(request);
		byte[] ret = response.getData();

		return ret;
	}

}
