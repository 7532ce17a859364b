package listener;

/** Receives card insertions and removals; each returns whether the listener handled the card. */
public interface ReaderListener {

	boolean onCardInserted(ReaderEvent event);

	/**
	 * Called for removals too, with the terminal the card left.
	 */
	boolean onCardRemoved(ReaderEvent event);
}
