/*
 * Stand-in for the PC/SC service's list of card terminals (javax.smartcardio.CardTerminals) on a
 * machine without a card reader: one terminal whose card is present while the card image file
 * named by the system property workshopreport.cardimage exists. Creating the file inserts the
 * card, deleting it removes the card. Without the property there is no terminal. The start
 * watches it with -Dworkshopreport.terminals=pcsc.CardImageTerminals; a small workshop card image
 * to try: -Dworkshopreport.cardimage=src/test/resources/card/workshop_card.ddd
 */
package pcsc;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;

public class CardImageTerminals extends CardTerminals {
	public static final String IMAGE_PROPERTY = "workshopreport.cardimage";
	private static final long POLL_MILLIS = 300;
	private static final Logger LOG = Logger.getLogger("pcsc");

	private final CardImageTerminal terminal;
	private Boolean present = null;
	private boolean inserted = false;
	private boolean removed = false;

	public CardImageTerminals() {
		String image = System.getProperty(IMAGE_PROPERTY);
		terminal = image != null ? new CardImageTerminal(Paths.get(image)) : null;
	}

	@Override
	public List<CardTerminal> list(State state) throws CardException {
		if (terminal == null) {
			return Collections.emptyList();
		}
		boolean match;
		switch (state) {
		case ALL:
			match = true;
			break;
		case CARD_PRESENT:
			match = terminal.isCardPresent();
			break;
		case CARD_ABSENT:
			match = !terminal.isCardPresent();
			break;
		case CARD_INSERTION:
			// before the first wait an insertion is a present card
			match = present == null ? terminal.isCardPresent() : inserted;
			break;
		default:
			match = present == null ? !terminal.isCardPresent() : removed;
		}
		return match ? List.of(terminal) : Collections.emptyList();
	}

	/**
	 * A negative timeout is not checked: it returns false at once unless the card changed, where
	 * javax.smartcardio throws IllegalArgumentException.
	 */
	@Override
	public boolean waitForChange(long timeout) throws CardException {
		if (terminal == null) {
			throw new IllegalStateException("no terminals");
		}
		if (present == null) {
			present = terminal.isCardPresent();
		}
		long end = timeout == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeout;
		while (terminal.isCardPresent() == present) {
			if (System.currentTimeMillis() >= end) {
				inserted = removed = false;
				return false;
			}
			try {
				Thread.sleep(POLL_MILLIS);
			} catch (InterruptedException e) {
				throw new CardException(e);
			}
		}
		present = !present;
		inserted = present;
		removed = !present;
		if (removed) {
			terminal.removeCard();
		}
		LOG.info("Card " + (present ? "inserted into " : "removed from ") + terminal.getName());
		return true;
	}
}
