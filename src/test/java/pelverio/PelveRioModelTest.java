/*
 * Shows that PelveRioModel takes its wildcard fields from a definition chosen by the default
 * locale: none for US, two axle fields for nl-BE, and a definition file in the calibration folder
 * takes precedence. Values are written as property lines in field order, survive a CalibrationData
 * clone and its stored text, and drive the mandatory-field check of the page PelveRioController
 * builds. The default locale is global to the JVM, so it is restored after each test.
 */
package pelverio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.vehicle.CalibrationData;
import config.PathConstants;
import config.ServiceType;
import context.AppContext;
import i18n.MessageProvider;
import wizard.WizardPage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PelveRioModelTest {

    /**
     * Captured when the test instance is created, before any test changes it.
     */
    private final Locale locale = Locale.getDefault();

    @AfterEach
    void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    void countryPagesComeFromTheDefinitionOfTheLocale() {
        Locale.setDefault(Locale.US);
        assertFalse(new PelveRioModel(false).hasWildcardPanels());

        Locale.setDefault(new Locale("nl", "BE"));
        PelveRioModel model = new PelveRioModel(false);
        model.setValue("WILDCARD_AXIS_L1_1", "315/80 R22.5");
        // Every field of the definition is listed, an empty one as its name followed by "=", each
        // line ending in a newline.
        assertEquals("WILDCARD_AXIS_L1_1=315/80 R22.5\nWILDCARD_AXIS_R1_1=\n", model.toPropertyString());

        // the values travel with the calibration's stored text and with its copies
        CalibrationData calibration = new CalibrationData(false);
        calibration.getFormFields().setValue("WILDCARD_AXIS_R1_1", "295/60 R22.5");
        CalibrationData stored = new CalibrationData();
        // Clone, then values text, then setData: the form field must survive both the copy and the
        // text round trip.
        stored.setData(((CalibrationData) calibration.clone()).getValues());
        assertEquals("295/60 R22.5", stored.getFormFields().getAllProperties().get("WILDCARD_AXIS_R1_1"));

        PelveRioController controller = new PelveRioController(model.getWildcardPanels());
        WizardPage page = (WizardPage) controller.getPages().get(0);
        assertEquals("Axles", page.getTitle());
        assertEquals("Axle 1, left tyre size", MessageProvider.getMessages().get("WILDCARD.BE.AXLE1_LEFT"));
        assertTrue(page.getPane().hasMissingMandatoryFields());
        // The message is the text "false" while a mandatory field is empty and "true" once both
        // axle fields are set.
        assertEquals("false", page.getPane().getVerificationMessage());
        model.setValue("WILDCARD_AXIS_R1_1", "315/80 R22.5");
        assertFalse(page.getPane().hasMissingMandatoryFields());
        assertEquals("true", page.getPane().getVerificationMessage());
    }

    @Test
    void aDefinitionInTheCalibrationFolderComesFirst() throws Exception {
        Locale.setDefault(new Locale("de", "AT"));
        // The file goes into the runtime calibration folder and is deleted in finally, so later
        // tests do not load it.
        Path file = AppContext.getInstance().getOptionStore(ServiceType.RUNTIME)
                .getPath(PathConstants.CALIBRATION_DIR).resolve("PelveRio.xml");
        Files.writeString(file, "<wildcard><page id='P' title='T'><field id='X' maxLength='3'/></page></wildcard>");
        try {
            PelveRioModel model = new PelveRioModel(true);
            Properties values = new Properties();
            values.setProperty("X", "abcdef");
            model.loadValues(values);
            // The field's maxLength of 3 cuts "abcdef" to "abc" when values are loaded.
            assertEquals("X=abc\n", model.toPropertyString());
        } finally {
            Files.delete(file);
        }
    }
}
