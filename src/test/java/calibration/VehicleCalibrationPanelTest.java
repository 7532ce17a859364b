/*
 * Exercises VehicleCalibrationPanel's mandatory-field check and the wizard events it fires as its
 * ticks and fields change. page() sets the global analog flag in FeatureAccess before building a
 * panel and records every fired event ID in the shared events list, so tests can compare exact
 * sequences. A digital panel requires the fields that fillMandatoryFields sets, while an analog
 * one requires none.
 */
package calibration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import feature.FeatureAccess;
import feature.FeatureKey;
import i18n.MessageProvider;
import i18n.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class VehicleCalibrationPanelTest {

    private final Messages messages = MessageProvider.getMessages();
    private final List<Integer> events = new ArrayList<>();

    /**
     * FeatureAccess.setAnalog is static state, so it must match the analog argument before the
     * panel is built; the UK test resets it afterwards.
     */
    private VehicleCalibrationPanel page(boolean analog) {
        FeatureAccess.setAnalog(analog);
        VehicleCalibrationPanel page = new VehicleCalibrationPanel(messages, new ArrayList(),
                new ArrayList(), new ArrayList(), analog);
        page.addWizardActionListener(e -> events.add(e.getID()));
        return page;
    }

    private static void fillMandatoryFields(VehicleCalibrationPanel page) {
        page.setVin("wdb9634031l123456");
        page.setVrn("B-AB 123");
        page.setTachoType("DTCO");
        page.setTachoBrand("Brand");
        page.setTachoSerial("123456");
        page.setTachoManufacturingDate("01/20");
        page.setOdometerBefore(125000);
        page.setTachoV(125);
        page.setMeasurementRange(180);
        page.setSensorSerial("S1");
        page.setSensorManufacturer("Maker");
        page.setSensorManufacturingDate("02/20");
        page.setSensorApproval("e1-84");
        page.setWorkingSheetNumber("W-1");
    }

    @Test
    void digitalCalibrationNeedsItsMandatoryFieldsAndValuesInRange() {
        VehicleCalibrationPanel page = page(false);
        assertTrue(page.hasMissingMandatoryFields());
        fillMandatoryFields(page);
        assertFalse(page.hasMissingMandatoryFields());
        // The VIN is read back in upper case although it was set in lower case.
        assertEquals("WDB9634031L123456", page.getVin());

        // gross weight takes the whole range, up to 99999.9; a negative value is a fault
        page.setGrossWeight(99999.9);
        assertEquals(99999.9, page.getGrossWeight(), 1e-9);
        page.setGrossWeight(-0.5);
        assertTrue(page.hasMissingMandatoryFields());
        // -1 is accepted as not set, unlike -0.5, so the page is complete again for the
        // registration-number checks that follow.
        page.setGrossWeight(-1);

        // an unavailable registration number is not asked for
        page.setVrn("");
        assertTrue(page.hasMissingMandatoryFields());
        page.setVrnAvailable(false);
        assertFalse(page.hasMissingMandatoryFields());
        assertTrue(page.isVrnUnavailable());
    }

    @Test
    void analogCalibrationHasNoMandatoryFields() {
        assertFalse(page(true).hasMissingMandatoryFields());
    }

    @Test
    void speedLimiterOnlyDropsTachoAndSensorChecks() {
        VehicleCalibrationPanel page = page(false);
        fillMandatoryFields(page);
        page.setImsSelected(true);
        page.setM1n1Selected(true);
        page.setDeviceCalibrationSelected(false);
        // The ID list fixes both which events the three setter calls fire and their order; after
        // them, only 57d is left ticked and IMS is off.
        assertEquals(List.of(1, 3, 5, 0, 2, 6), events);
        assertTrue(page.isOnly57dChecked());
        assertFalse(page.isImsSelected());

        page.setSensorApproval("");
        page.setTachoSerial("");
        assertTrue(page.hasMissingMandatoryFields());
        // With the panels switched for speed-limiter-only work, the empty tacho serial and sensor
        // approval no longer count as missing.
        page.updateSensorTachoPanels(true);
        assertFalse(page.hasMissingMandatoryFields());

        // clearing 57d turns 57b back on
        events.clear();
        page.setCheck57dSelected(false);
        assertEquals(List.of(7, 4), events);
    }

    @Test
    void cabinSwitchesExtendedModeOffOnlyForDigitalCalibrations() {
        VehicleCalibrationPanel analog = page(true);
        events.clear();
        // Events from building the panel are cleared first, so only the index change counts; event
        // 18 must come only from the digital panel.
        analog.setVehicleType2Index(2);
        assertFalse(events.contains(18));

        VehicleCalibrationPanel digital = page(false);
        events.clear();
        digital.setVehicleType2Index(2);
        assertTrue(events.contains(18));
    }

    @Test
    void twoYearInspectionInGreatBritainAddsTheDeviceCalibrationPage() {
        Locale locale = Locale.getDefault();
        // The two-year method adds the device calibration page under a UK default locale, so the
        // locale is switched and restored in finally.
        Locale.setDefault(Locale.UK);
        try {
            VehicleCalibrationPanel page = page(false);
            assertFalse(FeatureAccess.isEnabled(FeatureKey.PAGE_DEVICECAL));
            events.clear();
            // The method is chosen by its translated label; choosing it makes the panel analog and
            // enables PAGE_DEVICECAL in the global FeatureAccess, which is why finally also clears
            // the analog flag.
            page.setMethode(messages.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_2YEAR"));
            assertTrue(events.contains(13));
            assertTrue(page.isAnalog());
            assertTrue(page.isTwoYearInspection());
            assertTrue(FeatureAccess.isEnabled(FeatureKey.PAGE_DEVICECAL));
        } finally {
            Locale.setDefault(locale);
            FeatureAccess.setAnalog(false);
        }
    }
}
