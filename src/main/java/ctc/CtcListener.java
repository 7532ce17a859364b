package ctc;

import ctcdata.CtcData;
import events.DeviceEvent;

/**
 * Told of what the CTC calibration test device sends.
 */
public interface CtcListener {

    /** The values of a calibration measured on the device. */
    void ctcDataReceived(CtcData ctcData);

    /**
     * The other events the device reports.
     */
    void deviceEventReceived(DeviceEvent event);
}
