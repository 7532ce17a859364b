package devicecheck;

/**
 * Base of the checks run on a vehicle-unit download.
 */
public abstract class DeviceCheckBase {

    /** 0: nothing to check (no overview), 1: every check passed, 2: a check failed */
    protected int checkStatus = 0;

    /**
     * Stays 0 until a subclass or a class in the package sets it.
     */
    public int getCheckStatus() {
        return checkStatus;
    }
}
