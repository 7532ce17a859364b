package app.cache;

/**
 * State of one equipment database as the status bar shows it.
 */
public enum DbStatus {
    /**
     * Ordinals follow this order, so inserting a state shifts the ones after it.
     */
    OFFLINE,
    SCANNING,
    ONLINE
}
