package edit;

/**
 * The password lock closed (locked) or opened.
 */
public class EditEvent {

    /**
     * True when the lock closed and editing is not allowed; false when it opened.
     */
    private final boolean locked;

    public EditEvent(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }
}
