package editing;

/**
 * Hears when editing of the options is locked or unlocked through the password.
 */
public interface EditStateListener {

    /**
     * Exactly one of the two is called per lock change.
     */
    void lockEditing();

    void unlockEditing();
}
