/*
 * Renders calibration reports to PDF and reads their text back page by page. One helper fills a
 * calibration, runs DocumentHandler.apply, opens the PDF that lands in the runtime report folder
 * and extracts the text of each page. The test then checks that a calibration with an M1N1 adapter
 * yields three pages, while an AGB-only one yields a single page.
 */
package document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.vehicle.CalibrationData;
import app.vehicle.CalibrationDocument;
import archive.CalibrationArchive;
import config.PathConstants;
import config.ServiceType;
import context.AppContext;
import i18n.MessageProvider;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.util.Date;

import org.junit.jupiter.api.Test;

class DocumentHandlerTest {

    /** Makes the PDF of a calibration with a 57d device and an M1N1 adapter; the text of each page. */
    private static String[] pages(String vin, boolean agb) throws Exception {
        CalibrationData calibration = new CalibrationData(false);
        // Epoch seconds, which the report's first page prints in the day.month.year form that the
        // test asserts.
        calibration.setCalibrationTime(1710497700L);
        calibration.setNextCalibrationTime(1773569700L);
        calibration.getVehicleData().setVin(vin);
        calibration.getWorkshop().setSeal("SEAL-77");
        calibration.getTyreData().setTyreSize("315/70 R22.5");
        calibration.get57dData().setSerialNumber("AGB-0815");
        // Milliseconds, unlike the seconds above; the AGB-only report prints this as its
        // production date.
        calibration.get57dData().setProductionDate(new Date(1262347200000L));
        calibration.getM1n1Data().setInstallLocation("Gearbox");
        calibration.getVehicleData().setCalibration57d(true);
        // The flag picks AGB or M1N1, never both, and also sets the online registration.
        calibration.getVehicleData().setAgb(agb);
        calibration.getVehicleData().setM1n1(!agb);
        calibration.setOnlineRegistered(agb);
        DocumentHandler.apply(new CalibrationDocument(calibration, MessageProvider.getMessages()), MessageProvider.getMessages(), null);
        // apply leaves the PDF in the runtime REPORT_DIR, named by CalibrationArchive.getFileName
        // plus .pdf.
        PdfReader reader = new PdfReader(AppContext.getInstance().getOptionStore(ServiceType.RUNTIME)
                .getPath(PathConstants.REPORT_DIR).resolve(CalibrationArchive.getFileName(calibration) + ".pdf").toString());
        String[] pages = new String[reader.getNumberOfPages()];
        for (int i = 0; i < pages.length; i++) {
            // PdfReader numbers its pages from 1, hence i + 1.
            pages[i] = new PdfTextExtractor(reader).getTextFromPage(i + 1);
        }
        reader.close();
        return pages;
    }

    @Test
    void m1n1And57dAddTheirPagesAndA57dOnlyCalibrationGivesTheAgbReportAlone() throws Exception {
        String[] pages = pages("WDB9634031L000001", false);
        // The main report comes first, then an M1N1 page and a 57d page, in that order.
        assertEquals(3, pages.length);
        for (String text : new String[] { "Calibration report", "SEAL-77", "315/70 R22.5", "15.03.2024", "15.03.2026", "REGISTERED" }) {
            assertTrue(pages[0].contains(text), text);
        }
        assertTrue(pages[1].contains("M1N1 adapter") && pages[1].contains("Gearbox"), pages[1]);
        assertTrue(pages[2].contains("57d device") && pages[2].contains("AGB-0815"), pages[2]);

        pages = pages("WDB9634031L000002", true);
        // With AGB set, the 57d data appears on the single report page rather than on a page of
        // its own.
        assertEquals(1, pages.length);
        assertTrue(pages[0].contains("(57d device)") && pages[0].contains("AGB-0815")
                && pages[0].contains("01.01.2010") && !pages[0].contains("REGISTERED"), pages[0]);
    }
}
