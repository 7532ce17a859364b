package app.vehicle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** Text stored before the calibration wizard's fields existed still loads. */
class CalibrationWizardDataTest {

    @Test
    void textStoredBeforeTheWizardFieldsReadsAsNotSet() {
        CalibrationData data = new CalibrationData(false);
        String old = data.getValues().replaceAll("(?m)^(tyre\\.(circumference|testSpeed|remarks)|wheel\\.calibrationDate|ims\\.serial|manipulation\\.(remarks|invoiceNumber))=.*\\n", "");
        CalibrationData copy = new CalibrationData();
        copy.setData(old);
        assertEquals(-1, copy.getTyreData().getCircumference());
        assertEquals(-1, copy.getTyreData().getTestSpeed());
        assertNull(copy.getTyreData().getCalibrationDate());
        assertEquals("", copy.getImsData().getImsSerial());
        assertEquals("", copy.getTyreData().getRemarks());
        assertEquals("", copy.getManipulationData().getRemarks());
        assertFalse(copy.getValues().contains("=null\n"));
    }
}
