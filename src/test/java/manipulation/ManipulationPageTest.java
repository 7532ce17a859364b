/*
 * Checks when a ManipulationPage reports missing fields: a detected manipulation needs both a kind
 * and a description unless hasMissingFields is asked with true, and switching the manipulation off
 * drops that need. Asked with true, an empty inspector name still counts as missing, and setPlace
 * feeds getInspectionPlace.
 */
package manipulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import i18n.MessageProvider;

import java.util.ArrayList;
import java.util.Date;

import org.junit.jupiter.api.Test;

class ManipulationPageTest {

    private ManipulationPage page() {
        // The lists passed in are empty, so a calibration date and an inspector name are set to
        // give a complete starting state.
        ManipulationPage page = new ManipulationPage(MessageProvider.getMessages(), new ArrayList(), false, new ArrayList());
        page.setCalibrationDate(new Date(1772323200000L));
        page.setInspectorName("Smith, John");
        return page;
    }

    @Test
    void detectedManipulationNeedsKindAndDescriptionUnlessOnlyTheReportCounts() {
        ManipulationPage page = page();
        assertFalse(page.hasMissingFields(false));
        page.setManipulationDetected(true);
        assertTrue(page.hasMissingFields(false));
        assertFalse(page.hasMissingFields(true));
        page.setManipulationKind("Magnet");
        page.setManipulationDescription("on the sensor");
        assertFalse(page.hasMissingFields(false));
        page.setManipulationKind("");
        page.setManipulationEnabled(false);
        assertFalse(page.hasMissingFields(false));
        page.setInspectorName("");
        assertTrue(page.hasMissingFields(true));
        page.setPlace("Town");
        assertEquals("Town", page.getInspectionPlace());
    }
}
