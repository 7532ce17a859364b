/*
 * Stand-in for a first-generation tachograph card in a PC/SC reader (javax.smartcardio.Card and
 * its basic CardChannel). It holds the files of a card image by file id and answers the plain
 * commands the reading code sends: SELECT (a file by id, or the tachograph application by name),
 * READ BINARY, UPDATE BINARY, PERFORM HASH OF FILE and PSO COMPUTE DIGITAL SIGNATURE. The card's
 * private key cannot exist here, so the signature answered is the one the image holds for the
 * hashed file. Files are kept in one flat list (no MF/DF levels), and secure messaging (GET
 * CHALLENGE, EXTERNAL AUTHENTICATE) is not answered: the reading code uses the plain commands only.
 */
package pcsc;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

public class CardImageCard extends Card {
	private static final byte[] TACHOGRAPH_AID = { (byte) 0xFF, 0x54, 0x41, 0x43, 0x48, 0x4F };
	private static final Logger LOG = Logger.getLogger("pcsc");

	private final HashMap<Integer, byte[]> files = new HashMap<>();
	private final HashMap<Integer, byte[]> signatures = new HashMap<>();
	private int selected = -1;
	private int hashed = -1;

	/** The image: file id (2 bytes), appendix (00 data, 01 signature), length (2 bytes), bytes. */
	public CardImageCard(byte[] image) {
		int pos = 0;
		while (pos + 5 <= image.length) {
			int length = ((image[pos + 3] & 0xFF) << 8) | (image[pos + 4] & 0xFF);
			int fileId = ((image[pos] & 0xFF) << 8) | (image[pos + 1] & 0xFF);
			(image[pos + 2] == 0 ? files : signatures).put(fileId,
					Arrays.copyOfRange(image, pos + 5, pos + 5 + length));
			pos += 5 + length;
		}
	}

	private byte[] answer(CommandAPDU command) {
		int offset = (command.getP1() << 8) | command.getP2();
		byte[] file = files.get(selected);
		switch (command.getINS()) {
		case 0xA4:
			if (command.getP1() == 4) {
				return status(Arrays.equals(command.getData(), TACHOGRAPH_AID) ? 0x9000 : 0x6A82);
			}
			int fileId = ((command.getData()[0] & 0xFF) << 8) | (command.getData()[1] & 0xFF);
			if (!files.containsKey(fileId)) {
				return status(0x6A82);
			}
			selected = fileId;
			return status(0x9000);
		case 0xB0:
			if (file == null || offset + command.getNe() > file.length) {
				return status(file == null ? 0x6986 : 0x6B00);
			}
			return withStatus(Arrays.copyOfRange(file, offset, offset + command.getNe()));
		case 0xD6:
			if (file == null || offset + command.getNc() > file.length) {
				return status(file == null ? 0x6986 : 0x6B00);
			}
			System.arraycopy(command.getData(), 0, file, offset, command.getNc());
			LOG.info("Card file " + Integer.toHexString(selected) + " updated: " + command.getNc() + " bytes at " + offset);
			return status(0x9000);
		case 0x2A:
			if (command.getP1() == 0x90 && command.getP2() == 0x00) {
				hashed = selected;
				return status(0x9000);
			}
			if (command.getP1() == 0x9E && command.getP2() == 0x9A) {
				byte[] signature = signatures.get(hashed);
				return signature == null ? status(0x6985) : withStatus(signature);
			}
			return status(0x6A86);
		default:
			return status(0x6D00);
		}
	}

	private static byte[] status(int sw) {
		return new byte[] { (byte) (sw >> 8), (byte) sw };
	}

	private static byte[] withStatus(byte[] data) {
		byte[] ret = Arrays.copyOf(data, data.length + 2);
		ret[data.length] = (byte) 0x90;
		return ret;
	}

	/**
	 * Unlike a real basic channel, this one only answers transmit(CommandAPDU); the ByteBuffer
	 * transmit and close throw UnsupportedOperationException, where javax.smartcardio throws
	 * IllegalStateException on closing the basic channel.
	 */
	private final CardChannel channel = new CardChannel() {
		@Override
		public ResponseAPDU transmit(CommandAPDU command) {
			return new ResponseAPDU(answer(command));
		}

		@Override
		public Card getCard() {
			return CardImageCard.this;
		}

		@Override
		public int getChannelNumber() {
			return 0;
		}

		@Override
		public int transmit(ByteBuffer command, ByteBuffer response) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void close() {
			throw new UnsupportedOperationException();
		}
	};

	@Override
	public CardChannel getBasicChannel() {
		return channel;
	}

	/**
	 * A javax.smartcardio Card returns its ATR and protocol and can disconnect; here these throw
	 * UnsupportedOperationException.
	 */
	@Override
	public ATR getATR() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getProtocol() {
		throw new UnsupportedOperationException();
	}

	@Override
	public CardChannel openLogicalChannel() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void beginExclusive() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void endExclusive() {
		throw new UnsupportedOperationException();
	}

	@Override
	public byte[] transmitControlCommand(int controlCode, byte[] command) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void disconnect(boolean reset) {
		throw new UnsupportedOperationException();
	}
}
