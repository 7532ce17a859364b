package breach;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The thresholds an inspection checks the downloaded events and faults against, loaded from the
 * file inspection.properties that ships beside this class. Periods are in seconds.
 */
public class InspectionConfig {

    private final Properties values = new Properties();

    public InspectionConfig() {
        // The resource is looked up beside this class in the breach package and must be there. A
        // missing file ends the constructor with an exception.
        try (InputStream in = InspectionConfig.class.getResourceAsStream("inspection.properties")) {
            values.load(in);
        } catch (IOException e) {
            // After a read failure the values stay empty, and every getter then throws.
            e.printStackTrace();
        }
    }

    public int getSecBreaches() {
        return getInt("security.breaches");
    }

    public int getDataIntegrity() {
        return getInt("data.integrity");
    }

    public int getInternalFaults() {
        return getInt("internal.faults");
    }

    public int getPowerSupply() {
        return getInt("power.supply");
    }

    public int getMotionSensor() {
        return getInt("motion.sensor");
    }

    public int getVehicleConflicts() {
        return getInt("vehicle.conflicts");
    }

    public int getImsConflicts() {
        return getInt("ims.conflicts");
    }

    /** 0: since the last complete inspection, 1: since the last calibration, other: a period. */
    public int getRegulationMode() {
        return getInt("regulation.mode");
    }

    public long getPeriodEvent() {
        // The value is read again on every call, with no caching.
        return Long.parseLong(values.getProperty("period.event").trim());
    }

    public long getPeriodFaults() {
        return Long.parseLong(values.getProperty("period.faults").trim());
    }

    private int getInt(String key) {
        // Every key must be present and hold an integer, though surrounding blanks are allowed. A
        // missing key throws NullPointerException, and a non-number throws NumberFormatException.
        return Integer.parseInt(values.getProperty(key).trim());
    }
}
