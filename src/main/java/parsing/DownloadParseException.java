package parsing;

/**
 * Thrown when the raw data of a vehicle-unit download does not hold the blocks it should.
 */
public class DownloadParseException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * DownloadBlock passes PARSING_ERROR_DL here.
     */
    public DownloadParseException(String message) {
        super(message);
    }
}
