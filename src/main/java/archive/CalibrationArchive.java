package archive;

import app.vehicle.CalibrationData;
import config.PathConstants;
import config.ServiceType;
import context.AppContext;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Keeps every finished calibration as a file of its stored text in the calibration folder, named
 * after the vehicle and the calibration time, e.g. WDB9634031L123456_20240315-101500.properties.
 */
public final class CalibrationArchive {

    private CalibrationArchive() {
    }

    public static void save(CalibrationData calibration) {
        // A calibration of the same VIN and second replaces the earlier file.
        Path file = getFolder().resolve(getFileName(calibration) + ".properties");
        try {
            Files.write(file, calibration.getValues().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A write failure is only printed, and the caller is not told.
            e.printStackTrace();
        }
    }

    /** The folder of the archived calibrations and their reports. */
    public static Path getFolder() {
        return AppContext.getInstance().getOptionStore(ServiceType.RUNTIME).getPath(PathConstants.CALIBRATION_DIR);
    }

    /**
     * The VIN (characters other than letters, digits and '-' made '_') and the calibration time,
     * or the current time while none is set.
     */
    public static String getFileName(CalibrationData calibration) {
        String vin = calibration.getVehicleData().getVin();
        long seconds = calibration.getCalibrationTime();
        // A negative time means none is set, so the name uses the current time and changes from
        // call to call. The time is formatted in the default time zone.
        Date time = seconds < 0 ? new Date() : new Date(seconds * 1000);
        // A null VIN gives a name starting with "_". As an example, "WDB 963/1" becomes
        // "WDB_963_1".
        return (vin == null ? "" : vin).replaceAll("[^A-Za-z0-9-]", "_") + "_"
                + new SimpleDateFormat("yyyyMMdd-HHmmss").format(time);
    }
}
