package license;

/**
 * A refused licence or password operation, with the reason as its message.
 */
public class LicenseException extends Exception {

    private static final long serialVersionUID = 1L;

    public LicenseException(String message) {
        super(message);
    }
}
