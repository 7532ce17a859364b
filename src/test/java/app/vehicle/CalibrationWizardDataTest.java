/*
 * Calibration text that lacks the lines for tyre circumference, test speed and remarks, wheel
 * calibration date, IMS serial, and manipulation remarks and invoice number must still load. Those
 * values must come back as not set: -1 for numbers, null for the date and empty text for strings.
 */
package app.vehicle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** Stored text without the keys of some of the calibration wizard's fields still loads. */
class CalibrationWizardDataTest {

    @Test
    void textWithoutTheWizardFieldKeysReadsAsNotSet() {
        CalibrationData data = new CalibrationData(false);
        // The multiline pattern removes each whole key=value line, newline included, for the
        // listed keys from the full text of a fresh calibration.
        String partial = data.getValues().replaceAll("(?m)^(tyre\\.(circumference|testSpeed|remarks)|wheel\\.calibrationDate|ims\\.serial|manipulation\\.(remarks|invoiceNumber))=.*\\n", "");
        CalibrationData copy = new CalibrationData();
        copy.setData(partial);
        assertEquals(-1, copy.getTyreData().getCircumference());
        assertEquals(-1, copy.getTyreData().getTestSpeed());
        assertNull(copy.getTyreData().getCalibrationDate());
        assertEquals("", copy.getImsData().getImsSerial());
        assertEquals("", copy.getTyreData().getRemarks());
        assertEquals("", copy.getManipulationData().getRemarks());
        // Writing the data back must not turn the unset values into the text null.
        assertFalse(copy.getValues().contains("=null\n"));
    }
}
