/*
 * Checks that the panel's speed-limiter value, W value and device fields read back as they were
 * set, and that a W value above 24000 is the case shown to count as a missing mandatory field.
 */
package ag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import feature.FeatureAccess;
import i18n.MessageProvider;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class AgbPanelTest {

    @Test
    void speedLimiterValuesRoundTripAndKeepTheirRanges() {
        // Sets the global analog flag to false before the panel is built, so the result does not
        // depend on what earlier tests left there.
        FeatureAccess.setAnalog(false);
        AgbPanel page = new AgbPanel(MessageProvider.getMessages(), false);
        assertEquals(-1, page.getVset());
        assertEquals(-1, page.getWHall());
        assertFalse(page.hasMissingMandatoryFields());

        page.setVset(89.5);
        page.setWHall(24000);
        page.setManufacturer("Maker");
        page.setType("T1");
        page.setSerialNumber("S-7");
        page.setProductionDate(new Date(86400000L * 18000));
        assertEquals(89.5, page.getVset(), 1e-9);
        assertEquals(24000, page.getWHall());
        assertEquals(List.of("Maker", "T1", "S-7"), List.of(page.getManufacturer(), page.getType(), page.getSerialNumber()));
        assertEquals(new Date(86400000L * 18000), page.getProductionDate());
        assertFalse(page.hasMissingMandatoryFields());

        // 24000 passes and 24001 is flagged, so 24000 is the highest accepted W; setting -1 again
        // clears the flag.
        page.setWHall(24001);
        assertTrue(page.hasMissingMandatoryFields());
        page.setWHall(-1);
        assertFalse(page.hasMissingMandatoryFields());
    }
}
