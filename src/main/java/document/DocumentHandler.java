package document;

import app.report.calibration.CalibrationReports;
import app.vehicle.CalibrationData;
import app.vehicle.CalibrationDocument;
import app.vehicle.VehicleData;
import archive.CalibrationArchive;
import config.PathConstants;
import config.ServiceType;
import context.AppContext;
import i18n.Messages;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;

/**
 * Shows a document to the user. A calibration becomes its report as a PDF in the report
 * folder, which is then opened for viewing and printing: the calibration report (the AGB report
 * for a 57d-only calibration), followed by the M1N1 page and the 57d page when they were part of
 * the calibration.
 */
public final class DocumentHandler {

    /** The report templates shipped with the program, copied to the report folder when missing. */
    private static final String[] TEMPLATES = { "Calibration", "Agb", "M1N1", "57d" };

    private DocumentHandler() {
    }

    public static void apply(DocumentData document, Messages messages, JFrame frame) {
        // Only calibration documents have a report; other documents are ignored.
        if (!(document instanceof CalibrationDocument)) {
            return;
        }
        Path pdf;
        try {
            pdf = writeReport(((CalibrationDocument) document).getCalibration(), messages);
            System.out.println("Calibration report " + pdf);
        } catch (Exception e) {
            e.printStackTrace();
            // Without a display no dialog is shown, and the stack trace is all that records the
            // failure.
            if (!GraphicsEnvironment.isHeadless()) {
                JOptionPane.showMessageDialog(frame, messages.getText("WORKSHOP.CALIBRATION.RPT_FAILED") + "\n"
                        + e.getMessage(), messages.getText("WORKSHOP.CALIBRATION.RPT_TITLE_CALIBRATION"), JOptionPane.ERROR_MESSAGE);
            }
            return;
        }
        // the PDF viewer of the system shows it; without one the file stays in the folder
        if (!GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported()
                && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
            try {
                Desktop.getDesktop().open(pdf.toFile());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static Path writeReport(CalibrationData calibration, Messages messages) throws Exception {
        Path folder = getTemplateFolder();
        String templates = folder.toString();
        VehicleData vehicle = calibration.getVehicleData();
        boolean registered = calibration.isOnlineRegistered();
        List<JasperReport> reports = new ArrayList<>();
        // The AGB report takes the place of the calibration report as the first page; they never
        // both appear.
        reports.add(vehicle.isAgb() ? CalibrationReports.buildAgbReport(templates, registered, messages)
                : CalibrationReports.buildCalibrationReport(templates, registered, messages));
        if (vehicle.getM1n1()) {
            reports.add(CalibrationReports.buildM1N1Report(templates));
        }
        // The 57d page is left out for AGB, whose report already stands for a 57d-only
        // calibration.
        if (vehicle.getCalibration57d() && !vehicle.isAgb()) {
            reports.add(CalibrationReports.build57dReport(templates));
        }
        // the reports keep their design fonts where the Windows fonts are missing
        if (System.getenv("windir") != null) {
            for (JasperReport report : reports) {
                CalibrationReports.applyWindowsFonts(report, folder);
            }
        }
        Map<String, Object> parameters = getParameters(calibration, messages);
        List<JasperPrint> pages = new ArrayList<>();
        for (JasperReport report : reports) {
            // Each fill gets its own copy of the parameters, since filling may put its own entries
            // into the map it is given. JREmptyDataSource(1) gives one record, so the detail band
            // prints once.
            pages.add(JasperFillManager.fillReport(report, new HashMap<>(parameters), new JREmptyDataSource(1)));
        }
        // An existing PDF with the same name is overwritten.
        Path pdf = folder.resolve(CalibrationArchive.getFileName(calibration) + ".pdf");
        JRPdfExporter exporter = new JRPdfExporter();
        exporter.setExporterInput(SimpleExporterInput.getInstance(pages));
        exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(pdf.toFile()));
        exporter.exportReport();
        return pdf;
    }

    /**
     * The values of all parts of the calibration under their report keys, its dates, and the
     * program's texts for the $R keys of the templates.
     */
    private static Map<String, Object> getParameters(CalibrationData calibration, Messages messages) {
        Map<String, Object> parameters = new HashMap<>();
        // Later putAll calls win on shared keys, so this order decides which part's value a report
        // sees.
        parameters.putAll(calibration.getVehicleData().toMap());
        parameters.putAll(calibration.getOwner().toMap());
        parameters.putAll(calibration.getWorkshop().toMap());
        parameters.putAll(calibration.getTyreData().toMap());
        parameters.putAll(calibration.get57dData().toMap());
        parameters.putAll(calibration.getM1n1Data().toMap());
        parameters.putAll(calibration.getManipulationData().toMap());
        // A negative time means not set, and the date key is then absent. Seconds times 1000 gives
        // milliseconds.
        if (calibration.getCalibrationTime() >= 0) {
            parameters.put("CALIBRATION_DATE", new Date(calibration.getCalibrationTime() * 1000));
        }
        if (calibration.getNextCalibrationTime() >= 0) {
            parameters.put("NEXT_CALIBRATION_DATE", new Date(calibration.getNextCalibrationTime() * 1000));
        }
        // Each $R key is looked up in the program's messages. getKeys is empty, so only direct
        // lookups work, not listing the keys.
        parameters.put(JRParameter.REPORT_RESOURCE_BUNDLE, new ResourceBundle() {
            @Override
            protected Object handleGetObject(String key) {
                return messages.getText(key);
            }

            @Override
            public Enumeration<String> getKeys() {
                return Collections.emptyEnumeration();
            }
        });
        return parameters;
    }

    /**
     * The report folder, where a workshop may also keep its own templates (a country's own as
     * e.g. CalibrationCH.jrxml).
     */
    private static Path getTemplateFolder() throws IOException {
        Path folder = AppContext.getInstance().getOptionStore(ServiceType.RUNTIME).getPath(PathConstants.REPORT_DIR);
        // Only missing templates are copied, so a template a workshop edited in the folder is
        // kept.
        for (String name : TEMPLATES) {
            Path template = folder.resolve(name + ".jrxml");
            if (!Files.exists(template)) {
                // A missing resource gives a null stream, and Files.copy then throws. The report
                // fails and apply shows the error.
                try (InputStream in = DocumentHandler.class.getResourceAsStream("/reports/calibration/" + name + ".jrxml")) {
                    Files.copy(in, template);
                }
            }
        }
        return folder;
    }
}
