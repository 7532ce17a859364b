package view;

import java.util.EventListener;

/**
 * Listens to the selection of an equipment list (ViewPanel).
 */
public interface ViewListener extends EventListener {

    /**
     * Called on the Swing event thread, once per settled selection change.
     */
    void onEvent(ViewEvent event);
}
