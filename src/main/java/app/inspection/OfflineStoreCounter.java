/*
 * Reports counts of offline-stored, pending and new reports by asking the license manager fetched
 * from the application context at construction. Each method turns a LicenseException into a
 * printed stack trace and a default of 0, or false for hasOfflineReports.
 */
package app.inspection;

import context.AppContext;
import license.LicenseException;
import license.LicenseManager;

/**
 * Klasse zum Ermitteln der Anzahl offline gespeicherter Berichte.
 */
public class OfflineStoreCounter {

    private LicenseManager store;

    public OfflineStoreCounter() {
        store = AppContext.getInstance().getLicenseManager();
    }

    /**
     * Only a count above zero means reports exist; a negative count or a failed lookup gives
     * false.
     */
    public boolean hasOfflineReports() {
        boolean offline = false;
        try {
            int offlineCounter = store.getOfflineCount();
            if (offlineCounter > 0) {
                offline = true;
            }
        } catch (LicenseException e) {
            e.printStackTrace();
        }
        return offline;
    }

    public int getOfflineCount() {
        try {
            return store.getOfflineCount();
        } catch (LicenseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getPendingCount() {
        try {
            return store.getPendingCount();
        } catch (LicenseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getNewCount() {
        try {
            return store.getNewCount();
        } catch (LicenseException e) {
            e.printStackTrace();
        }
        return 0;
    }

}
