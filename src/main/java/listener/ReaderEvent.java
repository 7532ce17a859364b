package listener;

import javax.smartcardio.CardTerminal;

/** A card was inserted into or removed from a terminal. */
public class ReaderEvent {
	/**
	 * The same event type serves insertions and removals; only the terminal is carried.
	 */
	private final CardTerminal terminal;

	public ReaderEvent(CardTerminal terminal) {
		this.terminal = terminal;
	}

	public CardTerminal getTerminal() {
		return terminal;
	}
}
