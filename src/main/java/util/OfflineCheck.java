package util;

import app.inspection.WorkshopCardFileInfo;

/**
 * Tells whether the program works offline: the online inspection is switched on but its server
 * cannot be reached.
 */
public final class OfflineCheck {

    private OfflineCheck() {
    }

    public static boolean isOffline() {
        WorkshopCardFileInfo service = WorkshopCardFileInfo.getInstance();
        return service.isEnabled() && !service.isOnline();
    }
}
