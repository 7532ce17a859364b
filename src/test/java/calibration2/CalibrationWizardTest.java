package calibration2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import app.inspection.WorkshopCardFileInfo;
import app.vehicle.CalibrationData;
import calibration.VehicleCalibrationPanel;
import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.dialog.PageList;
import config.OptionStore;
import config.ServiceType;
import context.AppContext;
import ag.AgbPanel;
import ah.SealPanel;
import customer.CustomerPage;
import devcal.DevCalibrationPage;
import ims.ImsPage;
import inspectionserver.InspectionServer;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Stream;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import m1n1.M1N1Page;
import manipulation.ManipulationPage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import tyre.TyrePage;
import wizard.AutoCompletion2;
import wizard.WizardPage;
import workshop.WorkshopPage;

/** Drives the calibration wizard as CalibrationWizardHelper shows it, answering its dialogs. */
class CalibrationWizardTest {

    private static final String RUN = Long.toString(System.nanoTime() % 100000000L);
    private static final OptionStore SETTINGS = AppContext.getInstance().getOptionStore(ServiceType.WORKSHOPREPORT);
    private static InspectionServer server;
    private CompletableFuture<CalibrationData> result;
    private CalibrationWizard wizard;

    @BeforeAll
    static void startServer() throws Exception {
        server = new InspectionServer(0);
        server.start();
        AppContext.getInstance().start();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @AfterEach
    void closeWhatIsLeft() throws Exception {
        if (!result.isDone()) {
            SwingUtilities.invokeAndWait(wizard::dispose);
        }
    }

    private static void serverAt(int port) {
        SETTINGS.setString(WorkshopCardFileInfo.OPTION_URL, "http://127.0.0.1:" + port + "/inspection");
        WorkshopCardFileInfo.getInstance().getUrl("C" + RUN);
    }

    private void open(CalibrationData cal) throws Exception {
        result = new CompletableFuture<>();
        SwingUtilities.invokeLater(() -> {
            try {
                result.complete(CalibrationWizardHelper.showWizard(null, cal, AutoCompletion2.getInstance(), false));
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        for (int i = 0; i < 100 && !result.isDone(); i++) {
            wizard = (CalibrationWizard) Stream.of(Window.getWindows()).filter(w -> w instanceof CalibrationWizard && w.isShowing())
                    .findFirst().orElse(null);
            if (wizard != null) {
                return;
            }
            Thread.sleep(100);
        }
        fail("no wizard shown: " + result.get(1, TimeUnit.SECONDS));
    }

    private static Window window(Class<? extends Component> type) throws Exception {
        for (int i = 0; i < 200; i++) {
            SwingUtilities.invokeAndWait(() -> { });
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && (type.isInstance(w) || w instanceof JDialog && find((JDialog) w, type, null) != null)) {
                    return w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static <T extends Component> T find(Container c, Class<T> type, String name) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (name == null || name.equals(child.getName()))) {
                return type.cast(child);
            }
            T found = child instanceof Container ? find((Container) child, type, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void press(String button) throws Exception {
        AbstractButton b = find(wizard, AbstractButton.class, button);
        SwingUtilities.invokeLater(b::doClick);
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Answers the message or question the wizard shows. */
    private static void answer(int option) throws Exception {
        JOptionPane pane = find((JDialog) window(JOptionPane.class), JOptionPane.class, null);
        SwingUtilities.invokeAndWait(() -> pane.setValue(option));
        SwingUtilities.invokeAndWait(() -> { });
    }

    private String page() {
        return wizard.getCurrentPage().getTitle();
    }

    private List<String> pages() throws Exception {
        Field list = CalibrationWizard.class.getDeclaredField("pageList");
        list.setAccessible(true);
        return ((PageList) list.get(wizard)).getPageTitlesAsList();
    }

    /** Types into the current page through its pane. */
    @SuppressWarnings("unchecked")
    private <P> void type(Class<P> type, Consumer<P> input) throws Exception {
        SwingUtilities.invokeAndWait(() -> input.accept((P) ((WizardPage) wizard.getCurrentPage()).getPane()));
    }

    /** A digital calibration whose workshop and vehicle pages are complete. */
    private <P> void next(Class<P> type, Consumer<P> input) throws Exception {
        assertTrue(type.isInstance(((WizardPage) wizard.getCurrentPage()).getPane()), page());
        type(type, input);
        press(ButtonNames.NEXT);
    }

    private static CalibrationData digital(String vin) {
        CalibrationData cal = new CalibrationData(false);
        var workshop = cal.getWorkshop();
        workshop.setCompany("Fast Fit Ltd");
        workshop.setAddress("1 Main Road");
        workshop.setTechnicianName("Smith, John");
        workshop.setSeal("S-1");
        workshop.setCardNumber("GB00000012345678");
        var vehicle = cal.getVehicleData();
        vehicle.setVin(vin);
        vehicle.setVrn("AB12 CDE");
        vehicle.setWorkingSheetNumber("WS-1");
        var tacho = vehicle.getTacho();
        tacho.setType("1381");
        tacho.setSerialNo("T-1");
        tacho.setManufacturer("TM");
        tacho.setManufacturingDate("2020");
        tacho.setSpeedRange(125);
        tacho.setMeasurementRange(125);
        tacho.setOdometerBefore(1000);
        var sensor = vehicle.getSensor();
        sensor.setSerialNo("SE-1");
        sensor.setManufacturer("SM");
        sensor.setManufacturingDate("2020");
        sensor.setApprovalNo("e1-1");
        return cal;
    }

    @Test
    void pagesFollowTheTicksAndClosingOrCancelConfirmedReturnsNothing() throws Exception {
        CalibrationData cal = digital("V1-" + RUN);
        cal.getVehicleData().setCalibration57b(false);
        cal.getVehicleData().setCalibration57d(true);
        open(cal);
        assertEquals("Vehicle", page());
        assertEquals(List.of("Workshop", "Vehicle", "Owner", "Seals", "Speed limiter"), pages());
        type(VehicleCalibrationPanel.class, p -> {
            p.setDeviceCalibrationSelected(true);
            p.setImsSelected(true);
            p.setM1n1Selected(true);
        });
        assertEquals(List.of("Workshop", "Vehicle", "Owner", "Device calibration", "Tyres", "Seals", "IMS",
                "M1/N1 adapter", "Speed limiter", "Manipulation"), pages());
        type(VehicleCalibrationPanel.class, p -> {
            p.setImsSelected(false);
            p.setCheck57dSelected(false);
        });
        assertEquals(List.of("Workshop", "Vehicle", "Owner", "Device calibration", "Tyres", "Seals",
                "M1/N1 adapter", "Manipulation"), pages());
        type(VehicleCalibrationPanel.class, p -> p.setM1n1Selected(false));
        assertFalse(pages().contains("M1/N1 adapter"));

        SwingUtilities.invokeLater(() -> wizard.dispatchEvent(new WindowEvent(wizard, WindowEvent.WINDOW_CLOSING)));
        answer(JOptionPane.NO_OPTION);
        assertEquals("Vehicle", page());
        press(ButtonNames.CANCEL);
        answer(JOptionPane.YES_OPTION);
        assertNull(result.get(5, TimeUnit.SECONDS));
        assertTrue(cal.getVehicleData().getCalibration57d());
    }

    @Test
    void nextNeedsTheMandatoryFieldsAndFinishRegistersWhatWasTypedOnlineOrKeepsIt() throws Exception {
        serverAt(server.getPort());
        assertTrue(WorkshopCardFileInfo.getInstance().isOnline());
        String vin = "V2-" + RUN;
        CalibrationData cal = digital(vin);
        cal.getWorkshop().setSeal("");
        cal.getVehicleData().setIms(true);
        cal.getVehicleData().setM1n1(true);
        open(cal);
        assertEquals("Workshop", page());
        press(ButtonNames.NEXT);
        answer(JOptionPane.OK_OPTION);
        assertEquals("Workshop", page());
        next(WorkshopPage.class, p -> p.setSealNumber("S-2"));
        next(VehicleCalibrationPanel.class, p -> {
            p.setVrn("XY34 ZZZ");
            p.setCheck57dSelected(true);
        });
        next(CustomerPage.class, p -> {
            p.setCustomerName("Miller");
            p.setStreet("5 Dock Street");
            p.setZip("ZZ9 9ZZ");
            p.setCity("Port");
        });
        next(DevCalibrationPage.class, p -> {
            p.setWFactor(8000);
            p.setKFactor(8000);
            p.setTyreCircumference(3200);
            p.setTyreSize("315/80 R22.5");
        });
        next(TyrePage.class, p -> {
            p.setTyreSize("315/80 R22.5");
            p.setCircumference(3199);
            p.setTyrePressure(8.5);
        });
        next(SealPanel.class, p -> p.setSealFlags(5));
        next(ImsPage.class, p -> {
            p.setImsManufacturer("IM");
            p.setImsType("T1");
            p.setImsSerial("I-77");
        });
        next(M1N1Page.class, p -> {
            p.setAdapterType("A1");
            p.setAdapterSerial("A-9");
        });
        next(AgbPanel.class, p -> p.setSerialNumber("AG-5"));
        type(ManipulationPage.class, p -> p.setInspectorName("Smith, John"));
        press(ButtonNames.FINISH);

        CalibrationData done = result.get(10, TimeUnit.SECONDS);
        assertEquals("S-2", done.getWorkshop().getSeal());
        assertEquals("XY34 ZZZ", done.getVehicleData().getVrn());
        assertEquals("Port", done.getOwner().getCity());
        assertEquals(8000, done.getTyreData().getW());
        assertEquals(8.5, done.getTyreData().getTyrePressure());
        assertEquals(5, done.getTyreData().getPlombering());
        assertEquals("I-77", done.getImsData().getImsSerial());
        assertEquals("A-9", done.getM1n1Data().getAdapterSerial());
        assertEquals("AG-5", done.get57dData().getSerialNumber());
        assertEquals("Smith, John", done.getManipulationData().getInspectorName());
        assertTrue(done.isOnlineRegistered());
        assertEquals("Miller", server.getInspection(vin).getJSONObject("owner").getString("name"));

        // While the server is away the inspection is kept, and sent once it is back.
        int port = server.getPort();
        server.stop();
        serverAt(port);
        assertFalse(WorkshopCardFileInfo.getInstance().isOnline());
        int kept = WorkshopCardFileInfo.getInstance().getOfflineInspectionCount();
        String vin3 = "V3-" + RUN;
        open(digital(vin3));
        press(ButtonNames.FINISH);
        answer(JOptionPane.OK_OPTION);
        assertNotNull(result.get(5, TimeUnit.SECONDS));
        assertEquals(kept + 1, WorkshopCardFileInfo.getInstance().getOfflineInspectionCount());
        server = new InspectionServer(port);
        server.start();
        WorkshopCardFileInfo.getInstance().start();
        for (int i = 0; i < 100 && server.getInspection(vin3) == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(server.getInspection(vin3));
    }
}
