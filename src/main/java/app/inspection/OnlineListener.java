package app.inspection;

import java.awt.event.ActionEvent;

/**
 * Told by the online inspection service when its server goes online or offline; the event's
 * command is ONLINE or OFFLINE.
 */
public interface OnlineListener {

    String ONLINE = "STR_CMD_ONLINE_SERVER_ONLINE";
    String OFFLINE = "STR_CMD_ONLINE_SERVER_OFFLINE";

    /**
     * Called on the Swing event thread. The command is ONLINE or OFFLINE.
     */
    void onCommand(ActionEvent event);
}
