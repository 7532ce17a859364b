/*
 * Stand-in for a PC/SC card reader (javax.smartcardio.CardTerminal): its card is present while the
 * card image file exists, and connecting loads that file into a CardImageCard, which stays in the
 * reader (with what was written to it) until the card is removed.
 */
package pcsc;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardNotPresentException;
import javax.smartcardio.CardTerminal;

public class CardImageTerminal extends CardTerminal {
	private final Path image;
	private CardImageCard card = null;

	public CardImageTerminal(Path image) {
		this.image = image;
	}

	@Override
	public String getName() {
		return "Card image " + image.getFileName();
	}

	/**
	 * The protocol is ignored, unlike javax.smartcardio, which rejects any but T=0, T=1, * and
	 * direct.
	 */
	@Override
	public synchronized Card connect(String protocol) throws CardException {
		if (!isCardPresent()) {
			card = null;
			throw new CardNotPresentException("No card in " + getName());
		}
		if (card == null) {
			try {
				card = new CardImageCard(Files.readAllBytes(image));
			} catch (IOException e) {
				throw new CardException("Cannot read " + image, e);
			}
		}
		return card;
	}

	synchronized void removeCard() {
		card = null;
	}

	@Override
	public boolean isCardPresent() {
		return Files.isRegularFile(image);
	}

	@Override
	public boolean waitForCardPresent(long timeout) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean waitForCardAbsent(long timeout) {
		throw new UnsupportedOperationException();
	}
}
