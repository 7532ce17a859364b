package app.inspection;

/**
 * Tells whether the online inspection service is busy sending the inspections that were kept
 * offline.
 */
public final class InspectionContext {

    /**
     * Volatile: written by the thread that sends the kept inspections and read by others without a
     * lock.
     */
    private static volatile boolean active = false;

    private InspectionContext() {
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * Package-private, so only the inspection package switches it.
     */
    static void setActive(boolean isActive) {
        active = isActive;
    }
}
