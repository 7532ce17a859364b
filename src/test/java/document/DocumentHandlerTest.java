package document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.vehicle.CalibrationData;
import app.vehicle.CalibrationDocument;
import archive.CalibrationArchive;
import i18n.MessageProvider;
import i18n.Messages;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.Test;

class DocumentHandlerTest {

    private final Messages messages = MessageProvider.getMessages();

    private static CalibrationData calibration(String vin) {
        CalibrationData calibration = new CalibrationData(false);
        calibration.setCalibrationTime(1710497700L);
        calibration.setNextCalibrationTime(1773569700L);
        calibration.getVehicleData().setVin(vin);
        calibration.getVehicleData().setVrn("B-XY 123");
        calibration.getVehicleData().getTacho().setSerialNo("TS-4711");
        calibration.getWorkshop().setCompany("Kalib Workshop");
        calibration.getWorkshop().setSeal("SEAL-77");
        calibration.getTyreData().setWAndK(8012, 8000);
        calibration.getTyreData().setTyreSize("315/70 R22.5");
        calibration.get57dData().setSerialNumber("AGB-0815");
        calibration.get57dData().setProductionDate(new Date(1262347200000L));
        calibration.getM1n1Data().setInstallLocation("Gearbox");
        return calibration;
    }

    /** Makes the document's PDF and gives the text of each page. */
    private String[] pages(CalibrationData calibration) throws Exception {
        DocumentHandler.apply(new CalibrationDocument(calibration, messages), messages, null);
        Path pdf = CalibrationArchive.getFolder().resolve(CalibrationArchive.getFileName(calibration) + ".pdf");
        PdfReader reader = new PdfReader(pdf.toString());
        String[] pages = new String[reader.getNumberOfPages()];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new PdfTextExtractor(reader).getTextFromPage(i + 1);
        }
        reader.close();
        return pages;
    }

    @Test
    void calibrationReportWithM1n1And57dPages() throws Exception {
        CalibrationData calibration = calibration("WDB9634031L000001");
        calibration.getVehicleData().setCalibration57b(true);
        calibration.getVehicleData().setCalibration57d(true);
        calibration.getVehicleData().setM1n1(true);
        String[] pages = pages(calibration);
        assertEquals(3, pages.length);
        for (String text : new String[] { "Calibration report", "WDB9634031L000001", "B-XY 123", "TS-4711",
                "Kalib Workshop", "SEAL-77", "8012", "315/70 R22.5", "15.03.2024", "15.03.2026", "REGISTERED" }) {
            assertTrue(pages[0].contains(text), text);
        }
        assertTrue(pages[1].contains("M1N1 adapter") && pages[1].contains("Gearbox"), pages[1]);
        assertTrue(pages[2].contains("57d device") && pages[2].contains("AGB-0815"), pages[2]);
    }

    @Test
    void registered57dOnlyCalibrationGivesTheAgbReportAlone() throws Exception {
        CalibrationData calibration = calibration("WDB9634031L000002");
        calibration.getVehicleData().setAgb(true);
        calibration.getVehicleData().setCalibration57d(true);
        calibration.setOnlineRegistered(true);
        String[] pages = pages(calibration);
        assertEquals(1, pages.length);
        assertTrue(pages[0].contains("(57d device)") && pages[0].contains("AGB-0815")
                && pages[0].contains("01.01.2010") && !pages[0].contains("REGISTERED"), pages[0]);
    }
}
