package h;

/**
 * Thrown when JSON text cannot be read or written, or a value is missing or of another type.
 */
public class JsonException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public JsonException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
