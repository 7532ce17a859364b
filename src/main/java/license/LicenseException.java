package license;

/**
 * Thrown when the licence data cannot be read or a licence action is refused.
 */
public class LicenseException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Carries only a message; no cause is attached.
     */
    public LicenseException(String message) {
        super(message);
    }
}
