package device;

/**
 * Thrown when a query on a parsed download cannot be answered, e.g. a day outside the download.
 */
public class DeviceMasterException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Only a message is carried; no cause is chained.
     */
    public DeviceMasterException(String message) {
        super(message);
    }
}
