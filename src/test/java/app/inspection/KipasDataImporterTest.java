/*
 * Imports workshop rows from semicolon-separated text files into the shared KIPAS table, then
 * checks how the table and the workshop helper expose them and which files are refused. A file
 * starts with the header KIPAS;1, each row carries ten fields with the id number first, and the
 * rows reach the table after write.
 */
package app.inspection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import config.OptionStore;
import config.ServiceType;
import context.AppContext;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import workshop.IdType;
import workshop.KipasHelper;

class KipasDataImporterTest {

    @TempDir
    Path dir;

    private File csv(String text) throws Exception {
        return Files.writeString(dir.resolve("kipas.csv"), text).toFile();
    }

    @Test
    void importedWorkshopIsInTheTableAndFillsTheWorkshopFields() throws Exception {
        // The importer and option store below are used only after the application context has been
        // started.
        AppContext.getInstance().start();
        KipasDataImporter importer = new KipasDataImporter(null);
        File file = csv("KIPAS;1\n4711;Autodienst Nord;;Hafenstr. 3;20457;Hamburg;D;040 123;;info@example.org\n\n"
                + "4712;Tacho Sued;;Ring 1;80331;Muenchen;D;;;\n");
        // as the options page does it: on the event thread, with the progress dialog
        KipasDataImporter.ParseResult[] result = { null };
        // invokeAndWait runs parse on the event thread, and the one-element array carries its
        // result out of the lambda.
        SwingUtilities.invokeAndWait(() -> result[0] = importer.parse(file));
        assertEquals(KipasDataImporter.ParseResult.PARSING_OK, result[0]);
        // write puts the parsed rows into the shared KipasTable, where the assertions below read
        // them.
        importer.write();
        // a second import replaces the row of its id number
        assertEquals(KipasDataImporter.ParseResult.PARSING_OK,
                importer.read(csv("KIPAS;1\n4712;Tacho Sued;;Ring 2;80331;Muenchen;D;;;\n"), null));
        importer.write();

        // find returns a row as an array indexed by IdType ordinal, or null for an id that is not
        // in the table.
        assertEquals("Hamburg", KipasTable.getInstance().find("4711")[IdType.CITY.ordinal()]);
        assertEquals("Ring 2", KipasTable.getInstance().find("4712")[IdType.ADDRESS.ordinal()]);
        assertEquals(null, KipasTable.getInstance().find("4713"));

        OptionStore workshop = AppContext.getInstance().getOptionStore(ServiceType.WORKSHOPREPORT);
        KipasHelper helper = new KipasHelper(null, workshop, null, false);
        helper.setWorkshopId("4711");
        assertEquals("Autodienst Nord", helper.getField(IdType.NAME).getText());
        // reload copies the chosen workshop's address into the option store under the calibration
        // address key.
        helper.reload();
        assertEquals("Hafenstr. 3", workshop.get("workshop.calibration.workshopAddress"));
    }

    @Test
    void wrongFormatAndVersionAreRefused() throws Exception {
        KipasDataImporter importer = new KipasDataImporter(null);
        // Refused cases: a header other than KIPAS, a row with only three columns, header version
        // 2, and a file that does not exist.
        assertEquals(KipasDataImporter.ParseResult.ERROR_WRONG_FILE_FORMAT, importer.read(csv("VIN;VRN\n"), null));
        assertEquals(KipasDataImporter.ParseResult.ERROR_WRONG_FILE_FORMAT,
                importer.read(csv("KIPAS;1\n4711;too few;columns\n"), null));
        assertEquals(KipasDataImporter.ParseResult.ERROR_WRONG_FILE_VERSION, importer.read(csv("KIPAS;2\n"), null));
        assertEquals(KipasDataImporter.ParseResult.ERROR_READING_FILE,
                importer.read(dir.resolve("missing.csv").toFile(), null));
    }
}
