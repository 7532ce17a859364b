package util;

import app.inspection.OnlineService;

/**
 * Tells whether the program works offline: the online inspection is switched on but its server
 * cannot be reached.
 */
public final class OfflineCheck {

    private OfflineCheck() {
    }

    public static boolean isOffline() {
        OnlineService service = OnlineService.getInstance();
        // With the online inspection switched off, the program never counts as offline.
        return service.isEnabled() && !service.isOnline();
    }
}
