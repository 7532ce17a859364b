package service;

import java.util.EventListener;

/**
 * Listens for changes of an option store.
 */
public interface OptionChangeListener extends EventListener {

    /**
     * The changed store is the event's source, its type in getServiceType.
     */
    void onEvent(OptionChangeEvent event);
}
