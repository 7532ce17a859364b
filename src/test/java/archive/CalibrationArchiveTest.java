package archive;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.vehicle.CalibrationData;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class CalibrationArchiveTest {

    @Test
    void savedCalibrationReadsBackFromItsFile() throws Exception {
        CalibrationData calibration = new CalibrationData(true);
        calibration.setCalibrationTime(1710497700L);
        calibration.getVehicleData().setVin("WDB 96340/1L");
        calibration.getVehicleData().setVrn("B-XY 123");
        calibration.getWorkshop().setSeal("SEAL-77");
        calibration.getWorkshop().setAuthorityName("KBA");
        calibration.getVehicleData().getTacho().setNation("D");
        calibration.getVehicleData().getTacho().setSpeedRange(125);
        calibration.getVehicleData().getSensor().setManufacturingDate("05 / 19");
        calibration.getTyreData().setTyreDimensions(315, 70);
        calibration.getTyreData().setHighSpeed(180.5);
        calibration.getManipulationData().addFileName("M_1.DDD");
        calibration.getManipulationData().addFileName("M_2.DDD");
        CalibrationArchive.save(calibration);

        String name = CalibrationArchive.getFileName(calibration);
        assertEquals("WDB_96340_1L_20240315", name.substring(0, 21));
        Path file = CalibrationArchive.getFolder().resolve(name + ".properties");
        CalibrationData read = new CalibrationData();
        read.setData(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        assertEquals(calibration.getValues(), read.getValues());
        assertEquals("B-XY 123", read.getVehicleData().getVrn());
        assertEquals(true, read.isAnalog());
        assertEquals("M_1.DDD, M_2.DDD", read.getManipulationData().getCertificateName());
        assertEquals("180.5", read.getTyreData().toMap().get("HIGH_SPEED").toString().replace(',', '.'));
    }
}
