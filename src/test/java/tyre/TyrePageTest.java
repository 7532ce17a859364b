/*
 * Checks that a TyrePage's mandatory fields follow the section the calibration method selects:
 * with the tyre section a size is enough, with the measurement section a circumference and a
 * pressure no higher than 20 bar are needed. Panels handed to another container go back to the
 * page through takeBackSections.
 */
package tyre;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import i18n.MessageProvider;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class TyrePageTest {

    @Test
    void calibrationMethodChoosesTheSectionsAskedFor() {
        TyrePage page = new TyrePage(MessageProvider.getMessages(), false);
        page.setTyreSize("315/80 R22.5");
        // In the starting section the circumference is still missing even with a size set.
        assertTrue(page.hasMissingMandatoryFields(), "circumference missing");
        page.updateTyreSection();
        assertFalse(page.hasMissingMandatoryFields());
        page.updateMeasurementSection();
        assertTrue(page.hasMissingMandatoryFields());
        page.setCircumference(3199);
        page.setTyrePressure(25);
        // 25 is above the 20 bar limit, so a field still counts as missing; 8.5 then passes.
        assertTrue(page.hasMissingMandatoryFields(), "pressure above 20 bar");
        page.setTyrePressure(8.5);
        assertFalse(page.hasMissingMandatoryFields());
    }

    @Test
    void sectionsLentToTheAgbPageComeBack() {
        TyrePage page = new TyrePage(MessageProvider.getMessages(), false);
        JPanel agb = new JPanel();
        // A Swing component has one parent, so adding the panels here takes them off the page.
        agb.add(page.getTyrePanel());
        agb.add(page.getMeasurementPanel());
        assertTrue(page.hasMissingCheck57dFields(true));
        assertFalse(page.hasMissingCheck57dFields(false));
        page.takeBackSections();
        // After takeBackSections the page is again the parent of both panels.
        assertSame(page, page.getTyrePanel().getParent());
        assertSame(page, page.getMeasurementPanel().getParent());
    }
}
