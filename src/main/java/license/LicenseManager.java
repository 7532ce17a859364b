package license;

import config.OptionStore;
import config.ServiceType;
import context.AppContext;

/**
 * Answers which licensed features this installation may use, and counts the online inspections
 * kept offline against the number the licence allows to keep before they reach the server.
 */
public class LicenseManager {

    /** Inspections that may be kept offline before they must be sent to the server. */
    public static final int OFFLINE_LIMIT = 50;

    private static final String OFFLINE_COUNT = "license.offline.count";

    private int newCount = 0;

    /**
     * Feature licences come with a licence file signed by the vendor; this build has none and
     * can verify none, so no feature is licensed.
     */
    public boolean hasLicense(int feature, int level) {
        return false;
    }

    private static OptionStore store() {
        return AppContext.getInstance().getOptionStore(ServiceType.RUNTIME);
    }

    /**
     * Inspections kept offline now, not yet sent to the server.
     */
    public synchronized int getOfflineCount() throws LicenseException {
        String value = store().getString(OFFLINE_COUNT, "0");
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new LicenseException("Unreadable offline count: " + value);
        }
    }

    /**
     * Inspections that may still be kept offline before they must reach the server.
     */
    public int getPendingCount() throws LicenseException {
        return Math.max(0, OFFLINE_LIMIT - getOfflineCount());
    }

    /**
     * Inspections kept offline since the program started.
     */
    public synchronized int getNewCount() throws LicenseException {
        return newCount;
    }

    /**
     * Counts one more inspection kept offline.
     */
    public synchronized void addOfflineReport() throws LicenseException {
        setOfflineCount(getOfflineCount() + 1);
        newCount++;
    }

    /**
     * Counts one inspection less once it has been sent; the count stays at least 0.
     */
    public synchronized void removeOfflineReport() throws LicenseException {
        setOfflineCount(Math.max(0, getOfflineCount() - 1));
    }

    private void setOfflineCount(int count) {
        OptionStore store = store();
        store.setString(OFFLINE_COUNT, Integer.toString(count));
        store.save();
    }
}
