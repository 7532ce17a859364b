package cardparser;

/** A card image does not hold the files or layout of a tachograph card. */
public class CardParseException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * This carries only a message, with no cause.
	 */
	public CardParseException(String message) {
		super(message);
	}
}
