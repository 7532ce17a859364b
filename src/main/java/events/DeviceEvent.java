package events;

import java.util.EventObject;

/**
 * Something a connected test device reports besides its measured values; the source is the
 * device.
 */
public class DeviceEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /**
     * EventObject rejects a null device with IllegalArgumentException.
     */
    public DeviceEvent(Object device) {
        super(device);
    }
}
