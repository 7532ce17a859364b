/*
 * Checks SerialNumberGenerator. Numbers run on from the last serial stored per type for the
 * current year, restart at 1 when the stored year is older, and read as a letter, the year and
 * five digits.
 */
package core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import config.OptionStore;
import config.ServiceType;
import context.AppContext;
import core.SerialNumberGenerator.Type;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class SerialNumberGeneratorTest {

    @Test
    void eachKindCountsWithinTheYearAndASetNumberIsKept() {
        OptionStore store = AppContext.getInstance().getOptionStore(ServiceType.WORKSHOPREPORT);
        int year = LocalDate.now().getYear();
        store.setString("workshop.calibration.lastSerial.REPORT_DIGITAL", year + "-41");
        // last year's count does not go on
        store.setString("workshop.calibration.lastSerial.REPORT_ANALOG", (year - 1) + "-7");

        // The stored year-41 gives 00042 next; null and empty text both ask for a new number.
        assertEquals("D" + year + "-00042", SerialNumberGenerator.generate(Type.REPORT_DIGITAL, null));
        assertEquals("D" + year + "-00043", SerialNumberGenerator.generate(Type.REPORT_DIGITAL, ""));
        assertEquals("A" + year + "-00001", SerialNumberGenerator.generate(Type.REPORT_ANALOG, ""));
        // A serial passed in comes back unchanged and uses up no number, since the next analog one
        // is 00002.
        assertEquals("X-1", SerialNumberGenerator.generate(Type.REPORT_ANALOG, "X-1"));
        assertEquals("A" + year + "-00002", SerialNumberGenerator.generate(Type.REPORT_ANALOG, null));
    }
}
