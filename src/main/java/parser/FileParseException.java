package parser;

/**
 * Thrown when a stored or downloaded file cannot be read as the type it claims to be.
 */
public class FileParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public FileParseException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public FileParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
