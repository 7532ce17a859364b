/*
 * Loads the default inspection thresholds and checks four of them; the faults period is held in
 * seconds, so dividing by 24 and 3600 gives 90 days.
 */
package breach;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class InspectionConfigTest {

    @Test
    void loadsTheShippedThresholds() {
        InspectionConfig config = new InspectionConfig();
        assertEquals(2, config.getRegulationMode());
        assertEquals(90, config.getPeriodFaults() / 24 / 3600);
        assertEquals(8, config.getPeriodEvent());
        assertEquals(0, config.getSecBreaches());
    }
}
