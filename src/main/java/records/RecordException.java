package records;

/**
 * Thrown when a card record cannot be decoded from the given bytes.
 */
public class RecordException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message is the only detail carried; there is no cause.
	 */
	public RecordException( String message ) {

		super( message );
	}
}
