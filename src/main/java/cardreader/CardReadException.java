package cardreader;

/** A card image could not be read from its file. */
public class CardReadException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The failure that stopped the read is kept as the cause.
	 */
	public CardReadException(String message, Throwable cause) {
		super(message, cause);
	}
}
