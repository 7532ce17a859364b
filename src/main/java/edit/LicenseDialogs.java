package edit;

import context.AppContext;
import editing.EditStateListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the edit state that the password lock gives and tells the listeners when the lock
 * changes.
 */
public final class LicenseDialogs {

    /**
     * Copy-on-write lists let a listener or module register or unregister while fireEditState
     * runs; the loop keeps the snapshot it started with.
     */
    private static final List<EditStateListener> listeners = new CopyOnWriteArrayList<>();

    private static final List<ModuleSpec> modules = new CopyOnWriteArrayList<>();

    /**
     * Volatile so a state set on one thread is seen by others; false until prepareEditing or
     * fireEditState runs.
     */
    private static volatile boolean editingAllowed = false;

    private LicenseDialogs() {
    }

    /**
     * Takes the current lock state of the licence manager: editing is allowed while no password
     * locks it.
     */
    public static void prepareEditing() {
        editingAllowed = !AppContext.getInstance().getLicenseManager().isLocked();
    }

    public static boolean isEditingAllowed() {
        return editingAllowed;
    }

    public static void addEditStateListener(EditStateListener listener) {
        // The list takes duplicates, so a listener added twice is told twice.
        listeners.add(listener);
    }

    public static void removeEditStateListener(EditStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * A module that follows the lock, as the options dialog's listeners do.
     */
    public static void register(ModuleSpec module) {
        modules.add(module);
    }

    /**
     * Called by the licence manager when its password lock closes or opens.
     */
    public static void fireEditState(boolean locked) {
        // Set before anyone is told, so a listener that asks isEditingAllowed already sees the new
        // state.
        editingAllowed = !locked;
        for (EditStateListener listener : listeners) {
            if (locked) {
                listener.lockEditing();
            } else {
                listener.unlockEditing();
            }
        }
        // Modules hear after all EditStateListeners, each with an event of its own.
        for (ModuleSpec module : modules) {
            module.onEditState(new EditEvent(locked));
        }
    }
}
