package app.workshop.report;

import app.cache.EquipmentManager;
import app.equipment.EquipmentInfo;
import app.equipment.EquipmentType;
import app.equipment.FileNameScheme;
import app.equipment.PdfInfo;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Writes a workshop document (certificate or report) of a vehicle as a PDF with a title and a
 * table of labelled values, and stores it with the equipment, under the name that tells its
 * kind, vehicle and time.
 */
public final class ReportPdf {

    private ReportPdf() {
    }

    /**
     * @param owner the vehicle's owner for a download certificate, else null
     * @param rows  label and value of each line
     * @return the stored document, or null when the equipment storage is not running
     */
    public static EquipmentInfo store(EquipmentType type, String vin, String vrn, String owner, String title,
            List<String[]> rows) throws Exception {
        // the name holds the time to the minute; the stored time is read back from it
        long timestamp = System.currentTimeMillis() / 60000 * 60;
        // The timestamp is in seconds, cut to the whole minute, e.g. 1710497735123 ms gives
        // 1710497700.
        PdfInfo info = (owner == null) ? new PdfInfo(type, timestamp, vin, vrn)
                : new PdfInfo(type, timestamp, vin, vrn, owner);
        // The file is written in a fresh temporary directory, and both the file and the directory
        // are removed in the finally block whether or not storing succeeds. The store must
        // therefore take everything it needs from the file before addEquipment returns.
        Path dir = Files.createTempDirectory("report");
        Path file = dir.resolve(info.buildFileName(FileNameScheme.FILENAME_SCHEME_EUR));
        try {
            // The stream is closed before the file is stored, so the PDF is complete on disk by
            // then.
            try (OutputStream out = Files.newOutputStream(file)) {
                write(out, title, rows);
            }
            return EquipmentManager.addEquipment(type, file, timestamp, true);
        } finally {
            Files.deleteIfExists(file);
            // The directory goes after the file, because a directory that is not empty is not
            // deleted.
            Files.deleteIfExists(dir);
        }
    }

    public static void write(OutputStream out, String title, List<String[]> rows) throws DocumentException, IOException {
        Document document = new Document();
        PdfWriter.getInstance(document, out);
        document.open();
        Paragraph heading = new Paragraph(title, FontFactory.getFont(FontFactory.HELVETICA, 16, Font.BOLD));
        heading.setSpacingAfter(12);
        document.add(heading);
        // There are two columns in the ratio 2:3, so labels take 40% of the full page width.
        PdfPTable table = new PdfPTable(new float[] { 2, 3 });
        table.setWidthPercentage(100);
        for (String[] row : rows) {
            // Each row needs at least two entries, and any further entries are ignored. A null
            // value becomes an empty cell.
            table.addCell(row[0]);
            table.addCell(row[1] == null ? "" : row[1]);
        }
        document.add(table);
        document.close();
    }
}
