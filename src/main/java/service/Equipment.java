package service;

import java.util.EventListener;

/**
 * Listens for changes of an option store.
 */
public interface Equipment extends EventListener {

    void onEvent(WorkshopCardFileInfo event);
}
