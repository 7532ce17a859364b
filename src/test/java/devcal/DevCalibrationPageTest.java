/*
 * Checks DevCalibrationPage's validation and the events its manipulation check box fires. A W
 * factor of 70000, above 65535, counts as missing, and extended mode makes a speed limit mandatory
 * until one is set.
 */
package devcal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import calibration2.CalibrationWizard;

import i18n.MessageProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DevCalibrationPageTest {

    @Test
    void factorsInRangeAndSpeedLimitForBuses() {
        DevCalibrationPage page = new DevCalibrationPage(MessageProvider.getMessages(), false);
        // A new page reports -1 for a W factor never set.
        assertEquals(-1, page.getWFactor());
        page.setWFactor(70000);
        page.setKFactor(8000);
        page.setTyreCircumference(3200);
        page.setTyreSize("315/80 R22.5");
        assertTrue(page.hasMissingMandatoryFields(), "W above 65535");
        page.setWFactor(8000);
        assertFalse(page.hasMissingMandatoryFields());
        page.setExtendedMode(true);
        assertTrue(page.hasMissingMandatoryFields());
        page.setSpeedLimit(100);
        assertFalse(page.hasMissingMandatoryFields());
        assertEquals(8000, page.getWFactor());
    }

    @Test
    void manipulationCheckBoxSwitchesTheManipulationCheck() throws Exception {
        DevCalibrationPage page = new DevCalibrationPage(MessageProvider.getMessages(), false);
        List<Integer> events = new ArrayList<>();
        page.addWizardActionListener(e -> events.add(e.getID()));
        javax.swing.JCheckBox box = null;
        // The check box is searched among the direct children of the page's first panel; if there
        // are several, the last one found is used.
        for (java.awt.Component c : ((javax.swing.JPanel) page.getComponent(0)).getComponents()) {
            if (c instanceof javax.swing.JCheckBox) {
                box = (javax.swing.JCheckBox) c;
            }
        }
        // Two clicks fire manipulation-off then on, so the box starts ticked.
        box.doClick();
        box.doClick();
        assertEquals(List.of(CalibrationWizard.EVENT_MANIP_OFF, CalibrationWizard.EVENT_MANIP_ON), events);
    }
}
