package app.vehicle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** Text stored before the calibration wizard's fields existed still loads. */
class CalibrationWizardDataTest {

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
