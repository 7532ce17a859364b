/*
 * Tests a UTC WizardDateChooser. verify returns true when the field's content counts as a fault:
 * an empty required field, or text that is not a real date. Dates are shown as dd.MM.yyyy.
 */
package wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class WizardDateChooserTest {

    @Test
    void datesAreReadInTheirTimeZoneAndWrongDatesAreFaults() {
        WizardDateChooser field = new WizardDateChooser(TimeZone.getTimeZone("UTC"), true);
        assertNull(field.getDate());
        // Empty and not yet required, the field gives no fault.
        assertFalse(field.verify());
        field.setRequired(true, true);
        assertTrue(field.verify());

        // 366 days after the epoch, one day past a 365-day year, so the second day of the
        // following year.
        field.setDate(new Date(86400000L * 366));
        assertEquals("02.01.1971", field.getText());
        assertFalse(field.verify());
        field.setText("31.02.2020");
        // February has no 31st, so the text gives no date, and verify reports a fault.
        assertNull(field.getDate());
        assertTrue(field.verify());
    }
}
