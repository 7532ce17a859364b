package edit;

/**
 * A module that follows the edit state of the password lock (LicenseDialogs.register).
 */
public interface ModuleSpec {

    /**
     * Called on the thread that fires the change, after the EditStateListeners.
     */
    void onEditState(EditEvent event);
}
