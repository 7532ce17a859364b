package app.inspection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import config.OptionStore;
import config.ServiceType;
import context.AppContext;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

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
    void importedWorkshopFillsTheWorkshopFields() throws Exception {
        KipasDataImporter importer = new KipasDataImporter(null);
        assertEquals(KipasDataImporter.ParseResult.PARSING_OK, importer.read(csv(
                "KIPAS;1\n4711;Autodienst Nord;;Hafenstr. 3;20457;Hamburg;D;040 123;;info@example.org\n\n"), null));
        importer.write();

        OptionStore addresses = AppContext.getInstance().getOptionStore(ServiceType.ADDRESSXML);
        assertEquals("Hamburg", addresses.get(IdType.CITY.getAddressKey("4711")));
        OptionStore workshop = AppContext.getInstance().getOptionStore(ServiceType.WORKSHOPREPORT);
        KipasHelper helper = new KipasHelper(null, workshop, addresses, false);
        helper.setWorkshopId("4711");
        assertEquals("Autodienst Nord", helper.getField(IdType.NAME).getText());
        helper.reload();
        assertEquals("Hafenstr. 3", workshop.get("workshop.calibration.workshopAddress"));
    }

    @Test
    void wrongFormatAndVersionAreRefused() throws Exception {
        KipasDataImporter importer = new KipasDataImporter(null);
        assertEquals(KipasDataImporter.ParseResult.ERROR_WRONG_FILE_FORMAT, importer.read(csv("VIN;VRN\n"), null));
        assertEquals(KipasDataImporter.ParseResult.ERROR_WRONG_FILE_FORMAT,
                importer.read(csv("KIPAS;1\n4711;too few;columns\n"), null));
        assertEquals(KipasDataImporter.ParseResult.ERROR_WRONG_FILE_VERSION, importer.read(csv("KIPAS;2\n"), null));
        assertEquals(KipasDataImporter.ParseResult.ERROR_READING_FILE,
                importer.read(dir.resolve("missing.csv").toFile(), null));
    }
}
