package workshop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import i18n.MessageProvider;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class WorkshopPageTest {

    private final ArrayList<String> names = new ArrayList<>(Arrays.asList("Known Ltd"));

    private WorkshopPage filledPage(boolean analog) {
        WorkshopPage page = new WorkshopPage(MessageProvider.getMessages(), names, new ArrayList(), new ArrayList(), analog);
        assertTrue(page.hasMissingMandatoryFields());
        page.setWorkshopName("New Ltd");
        page.setAddress("1 Main Road");
        page.setTechnician("Smith, John");
        page.setSealNumber("S-1");
        return page;
    }

    @Test
    void digitalCalibrationNeedsTheWorkshopCardNumber() {
        WorkshopPage page = filledPage(false);
        assertTrue(page.hasMissingMandatoryFields());
        page.setWorkshopCardNumber("GB00000012345678");
        assertFalse(page.hasMissingMandatoryFields());
        page.setSealNumber("");
        assertTrue(page.hasMissingMandatoryFields());
    }

    @Test
    void analogCalibrationHasNoCardNumberAndNewNamesAreOfferedOnce() {
        WorkshopPage page = filledPage(true);
        assertFalse(page.hasMissingMandatoryFields());
        page.commitWorkshopNames();
        page.commitWorkshopNames();
        assertEquals(Arrays.asList("Known Ltd", "New Ltd"), names);
    }
}
