/*
 * Drives the calibration tab's wizard page by page, as a user would, on the Swing event thread,
 * for analog, digital card and CTC calibrations. The test class itself serves as module host and
 * user profile; setup fills the workshop settings and builds one module that all tests share. Each
 * test prepares the tab's input, then calibrate starts the tab's action and keeps calling step.
 * step answers any showing option pane, or fills the vehicle page and presses NEXT or FINISH.
 * Afterwards calibrate checks the report number, the archived properties, the PDF and the seal
 * row.
 */
package inspection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.inspection.OnlineService;
import app.vehicle.CalibrationData;
import archive.CalibrationArchive;
import calibration.CalibrationRecord;
import calibration.VehicleCalibrationPanel;
import calibration2.CalibrationWizard;
import config.OptionStore;
import config.PathConstants;
import config.ServiceType;
import context.AppContext;
import ctc.CtcDevice;
import gui.ModuleHost;
import ident.Identification;
import keys.KeyGenerator;
import wizard.WizardPage;
import workshop.WorkshopModule;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

/** The calibration tab, hosted here behind the licence check; the wizard is driven as a user would. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class InspectionWizardPanelTest implements ModuleHost, ModuleHost.UserProfile {

    /**
     * The parent frame handed to the module through getFrame.
     */
    private final JFrame frame = new JFrame();
    /**
     * Collects the message of every option pane answered; it is never cleared, so the limit in
     * calibrate counts answers across all tests of the instance.
     */
    private final List<Object> answered = new ArrayList<>();
    /**
     * The name returned as technician, which the analog test expects to find in the stored
     * workshop data.
     */
    private String technician = "Berg, Anna";
    private WorkshopModule module;
    private InspectionWizardPanel tab;

    public JFrame getFrame() {
        return frame;
    }

    public UserProfile getUserProfile() {
        return this;
    }

    public String getTechnicianName() {
        return technician;
    }

    public void setTechnicianName(String name) {
        technician = name;
    }

    /**
     * Runs once for the shared instance, which the PER_CLASS lifecycle allows to be non-static.
     */
    @BeforeAll
    void openTab() throws Exception {
        AppContext.getInstance().start();
        OptionStore settings = AppContext.getInstance().getOptionStore(ServiceType.WORKSHOPREPORT);
        // no online service; the workshop page is complete from the settings and the technician
        settings.setString(OnlineService.OPTION_URL, "");
        settings.setString("workshop.calibration.workshopName", "Kalib Workshop");
        settings.setString("workshop.calibration.workshopAddress", "1 Main Road");
        settings.setString("workshop.calibration.sealnumber", "SEAL-77");
        // The module and its parts are built on the event thread, where Swing components belong,
        // and the inspection tab is then taken from the built module.
        SwingUtilities.invokeAndWait(() -> {
            module = new WorkshopModule(this);
            module.getWindow();
            module.getButtonBar();
            tab = module.getInspectionTab();
        });
    }

    /**
     * A depth-first search of a component tree, root included, that adds every component of the
     * given type to found in tree order.
     */
    private static <T> List<T> find(Component component, Class<T> type, List<T> found) {
        if (type.isInstance(component)) {
            found.add(type.cast(component));
        }
        for (Component child : component instanceof Container ? ((Container) component).getComponents() : new Component[0]) {
            find(child, type, found);
        }
        return found;
    }

    /** Answers an open option pane with its first choice, else moves the wizard on a step. */
    private void step() {
        for (Window window : Window.getWindows()) {
            for (JOptionPane pane : find(window, JOptionPane.class, new ArrayList<>())) {
                if (pane.isShowing()) {
                    answered.add(pane.getMessage());
                    // Setting the value of a pane shown in JOptionPane's own dialog closes that
                    // dialog.
                    pane.setValue(JOptionPane.YES_OPTION);
                    // Answers one pane per step; returning here leaves the wizard untouched until
                    // the next call.
                    return;
                }
            }
        }
        for (Window window : Window.getWindows()) {
            if (window instanceof CalibrationWizard && window.isShowing()) {
                Object page = ((WizardPage) ((CalibrationWizard) window).getCurrentPage()).getPane();
                // the vehicle page asks what neither the card nor the tab know
                if (page instanceof VehicleCalibrationPanel && ((VehicleCalibrationPanel) page).hasMissingMandatoryFields()) {
                    VehicleCalibrationPanel vehicle = (VehicleCalibrationPanel) page;
                    vehicle.setOdometerBefore(125000);
                    vehicle.setMeasurementRange(180);
                    vehicle.setSensorManufacturer("Maker");
                    vehicle.setSensorApproval("e1-84");
                    vehicle.setWorkingSheetNumber("W-1");
                }
                // The vehicle page is the last one and gets FINISH; every earlier page moves on
                // with NEXT, with buttons found by component name.
                String button = page instanceof VehicleCalibrationPanel ? "FINISH" : "NEXT";
                for (AbstractButton press : find(window, AbstractButton.class, new ArrayList<>())) {
                    if (button.equals(press.getName())) {
                        // The click is queued rather than made now, so step returns to the test
                        // thread before the click is handled.
                        SwingUtilities.invokeLater(press::doClick);
                    }
                }
            }
        }
    }

    /** Runs the tab's action to its end; checks number, archive, stored row, PDF and seal. */
    private CalibrationData calibrate(String key, String vin) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // The action runs on the event thread and returns only once the wizard has finished; done
        // then ends the loop below.
        SwingUtilities.invokeLater(() -> {
            tab.actionPerformed(new ActionEvent(module, ActionEvent.ACTION_PERFORMED, WorkshopModule.INSPECTION_WIZARD));
            done.set(true);
        });
        for (int i = 0; !done.get(); i++) {
            // Allows at most 200 rounds of 300 ms, about a minute, and fewer than five answered
            // panes; otherwise the test fails and lists the answered messages.
            assertTrue(i < 200 && answered.size() < 5, "wizard still open, answered: " + answered);
            Thread.sleep(300);
            SwingUtilities.invokeAndWait(this::step);
        }
        CalibrationData stored = new CalibrationData();
        // Reads the first calibration stored under the key back into a fresh CalibrationData.
        stored.setData(ReportStore.getInstance().getCalibrations(key).get(0));
        assertEquals(vin, stored.getVehicleData().getVin());
        // A serial such as D1234-00001: A or D, four digits, a dash, then five digits.
        assertTrue(stored.getManipulationData().getReportSerialNo().matches((stored.isAnalog() ? "A" : "D") + "\\d{4}-\\d{5}"));
        String name = CalibrationArchive.getFileName(stored);
        Path archived = CalibrationArchive.getFolder().resolve(name + ".properties");
        // The archived file's text must equal the stored values exactly.
        assertEquals(new String(Files.readAllBytes(archived), StandardCharsets.UTF_8), stored.getValues());
        PdfReader reader = new PdfReader(AppContext.getInstance().getOptionStore(ServiceType.RUNTIME)
                .getPath(PathConstants.REPORT_DIR).resolve(name + ".pdf").toString());
        assertTrue(new PdfTextExtractor(reader).getTextFromPage(1).contains(vin));
        reader.close();
        // The seal row for the VIN must carry the stored VRN.
        try (PreparedStatement select = SealService.getInstance().connection.prepareStatement("SELECT VRN FROM TBL_SEAL WHERE VIN = ?")) {
            select.setString(1, vin);
            ResultSet seal = select.executeQuery();
            assertTrue(seal.next());
            assertEquals(stored.getVehicleData().getVrn(), seal.getString(1));
        }
        return stored;
    }

    @Test
    void analogCalibrationFromTheIdentificationSection() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            tab.resetLayout();
            List<JTextField> fields = find(tab, JTextField.class, new ArrayList<>());
            // The first two text fields of the reset tab take the VIN and the VRN; the stored VIN
            // comes back upper-cased.
            fields.get(0).setText("wdb9634031l00ana1");
            fields.get(1).setText("B-AN 1");
        });
        CalibrationData stored = calibrate(ReportStore.ANALOG, "WDB9634031L00ANA1");
        assertTrue(stored.isAnalog());
        assertEquals("Berg, Anna", stored.getWorkshop().getTechnicianName());
    }

    @Test
    void digitalCalibrationTakesItsFieldsFromTheCardRecord() throws Exception {
        byte[] card = new byte[211];
        // The card number starts at byte 1, and its last five digits come from the clock, so each
        // run uses a new card number and therefore a new key.
        put(card, 1, String.format("D1234567890%05d", System.currentTimeMillis() % 100000));
        // Surname at 137 and first name at 173, each after a code page byte, which are the places
        // the workshop layout in IdentificationTest uses.
        put(card, 137, String.format("\1%-35s\1%-35s", "Berg", "Anna"));
        Identification identification = new Identification();
        identification.parse(card, 0);
        byte[] data = new byte[105];
        data[0] = 3;
        // The VIN fills bytes 1 to 17, two single bytes follow, and the VRN starts at 20.
        put(data, 1, "WDB9634031L00DIG1\15\1KI AB 123");
        // Bytes 33 and 34 give W = 0x1F4C = 8012, as asserted below.
        data[33] = 0x1F;
        data[34] = 0x4C;
        put(data, 39, "315/70 R22.5");
        // A big-endian time at 65, which is read back as 0x60000000.
        data[65] = 0x60;
        put(data, 73, "1381.1234567890");
        // VU serial 7 made 05/19, sensor serial 9 made 11/18
        put(data, 89, "\0\0\0\7\5\31\0\0\0\0\0\11\21\30");
        CalibrationRecord record = new CalibrationRecord();
        record.parse(data, 0, 105);
        SwingUtilities.invokeAndWait(() -> {
            // The card is loaded before the layout is reset and the record is loaded, so the tab
            // holds both when the wizard starts.
            module.onIdentificationLoaded(identification);
            tab.resetLayout();
            module.onCalibrationRecordLoaded(record, 0);
        });
        CalibrationData stored = calibrate(KeyGenerator.toKey(identification.getCardNumber()), "WDB9634031L00DIG1");
        assertEquals("KI AB 123", stored.getVehicleData().getVrn());
        assertEquals(8012L, stored.getTyreData().getW());
        assertEquals("315/70 R22.5", stored.getTyreData().getTyreSize());
        assertEquals(0x60000000L, stored.getCalibrationTime());
        assertEquals("7", stored.getVehicleData().getTacho().getSerialNo());
        assertEquals("05 / 19", stored.getVehicleData().getTacho().getManufacturingDate());
        assertEquals("9", stored.getVehicleData().getSensor().getSerialNo());
    }

    @Test
    void ctcCalibrationFromTheDevicesData(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("ctc.properties");
        Files.write(file, "vin=WDB9634031L00CTC1\nregistrationNumber=B-CT 1\nwFactor=8123\n".getBytes());
        SwingUtilities.invokeAndWait(tab::resetLayout);
        // The ctc.data property names the file of device values, and the tab listens to the device
        // before the wizard starts.
        System.setProperty("ctc.data", file.toString());
        CtcDevice.getInstance().addListener(tab);
        CalibrationData stored = calibrate(ReportStore.ANALOG, "WDB9634031L00CTC1");
        assertEquals("B-CT 1", stored.getVehicleData().getVrn());
        assertEquals(8123L, stored.getTyreData().getW());
    }

    private static void put(byte[] data, int offset, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(bytes, 0, data, offset, bytes.length);
    }
}
