/*
 * Tests that reload on AutoCompletion2 sorts the list obtained earlier in place, drops blank and
 * repeated entries, and stores the lists in the options file. A fresh instance over the same file
 * then reads back the manufacturers and the technician names added through getEntries, while the
 * tacho types stay empty.
 */
package wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import config.OptionStore;
import config.ServiceType;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AutoCompletion2Test {

    @Test
    void reloadKeepsTheNewEntriesSortedWithoutBlanksOrRepeats(@TempDir Path dir) {
        Path file = dir.resolve("workshopreport.properties");
        AutoCompletion2 lists = new AutoCompletion2(new OptionStore(ServiceType.WORKSHOPREPORT, file));
        // Keeps the live list, since the later assertion checks this same reference after reload.
        List manufacturers = lists.getVehicleManufacturers();
        manufacturers.add("MAN");
        manufacturers.add("");
        manufacturers.add("DAF");
        manufacturers.add("MAN");
        lists.getEntries().add("Smith, Anna");
        lists.reload();
        assertEquals(List.of("DAF", "MAN"), manufacturers);

        // A new OptionStore over the same file sees only what reload wrote.
        AutoCompletion2 again = new AutoCompletion2(new OptionStore(ServiceType.WORKSHOPREPORT, file));
        assertEquals(List.of("DAF", "MAN"), again.getVehicleManufacturers());
        assertEquals(List.of("Smith, Anna"), again.getTechnicianNames());
        assertEquals(List.of(), again.getTachoTypes());
    }
}
