package app.vehicle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

/** What the calibration wizard writes into the parts survives the copy it edits and the stored text. */
class CalibrationWizardDataTest {

    @Test
    void wizardValuesSurviveCloneAndStoredText() {
        CalibrationData data = new CalibrationData(false);
        data.getImsData().setImsSerial("I-77");
        data.getOwner().setFirstName("Anna");
        data.getOwner().setContactPerson("Bob");
        data.getVehicleData().getSensor().setKrypto(true);
        data.getVehicleData().getSensor().setApprovalNo("e1-123");
        data.getVehicleData().getTacho().setOdometerBefore(120000);
        data.getVehicleData().getTacho().setMechTco(true);
        data.getTyreData().setMeasuredDistance(1000.5, "ft");
        data.getTyreData().setLoadState(1);
        data.getTyreData().setCalibrationDate(new Date(1772323200000L));
        data.getTyreData().setDeviceSerial("DEV-1");
        data.getM1n1Data().setAdapterSerial("A-1");
        data.getManipulationData().setManipulationKind("Magnet");
        data.getManipulationData().setSealsBroken(true);

        CalibrationData copy = new CalibrationData();
        copy.setData(((CalibrationData) data.clone()).getValues());

        assertEquals("I-77", copy.getImsData().getImsSerial());
        assertEquals("Anna", copy.getOwner().getFirstName());
        assertEquals("Bob", copy.getOwner().getContactPerson());
        assertTrue(copy.getVehicleData().getSensor().isKrypto());
        assertEquals("e1-123", copy.getVehicleData().getSensor().getApprovalNo());
        assertEquals(120000, copy.getVehicleData().getTacho().getOdometerBefore());
        assertTrue(copy.getVehicleData().getTacho().isMechTco());
        assertEquals(1000.5, copy.getTyreData().getMeasuredDistance());
        assertEquals("ft", copy.getTyreData().getMeasuredDistanceUnit());
        assertEquals(1, copy.getTyreData().getLoadState());
        assertEquals(1772323200000L, copy.getTyreData().getCalibrationDate().getTime());
        assertEquals("DEV-1", copy.getTyreData().getDeviceSerial());
        assertEquals("A-1", copy.getM1n1Data().getAdapterSerial());
        assertEquals("Magnet", copy.getManipulationData().getManipulationKind());
        assertTrue(copy.getManipulationData().getSealsBroken());
    }

    @Test
    void textStoredBeforeTheWizardFieldsReadsAsNotSet() {
        CalibrationData data = new CalibrationData(false);
        String old = data.getValues().replaceAll("(?m)^(tyre\\.(circumference|testSpeed)|wheel\\.calibrationDate|ims\\.serial)=.*\\n", "");
        CalibrationData copy = new CalibrationData();
        copy.setData(old);
        assertEquals(-1, copy.getTyreData().getCircumference());
        assertEquals(-1, copy.getTyreData().getTestSpeed());
        assertNull(copy.getTyreData().getCalibrationDate());
        assertEquals("", copy.getImsData().getImsSerial());
    }
}
