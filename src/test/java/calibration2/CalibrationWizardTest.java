/*
 * Runs CalibrationWizard end to end on the Swing event thread and checks its page list,
 * validation, cancelling, finishing, and what it registers with a local InspectionServer. open()
 * runs CalibrationWizardHelper.showWizard on the event thread and keeps its future in result.
 * shown() polls the open windows for the wizard or a JOptionPane, while press() and answer() click
 * buttons and answer dialogs. Most steps end with an empty invokeAndWait so queued events have run
 * before the next assert. VINs built by digital() carry the RUN suffix, so server entries from
 * other runs do not match.
 */
package calibration2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ag.AgbPanel;
import ah.SealPanel;
import app.inspection.OnlineService;
import app.vehicle.CalibrationData;
import app.vehicle.CalibrationDocument;
import archive.CalibrationArchive;
import calibration.VehicleCalibrationPanel;
import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.dialog.PageList;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import config.PathConstants;
import config.ServiceType;
import context.AppContext;
import customer.CustomerPage;
import devcal.DevCalibrationPage;
import document.DocumentHandler;
import i18n.MessageProvider;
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
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import m1n1.M1N1Page;
import manipulation.ManipulationPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import tyre.TyrePage;
import wizard.AutoCompletion2;
import wizard.WizardPage;
import workshop.WorkshopPage;

/** Drives the wizard as CalibrationWizardHelper shows it, answering its questions. */
class CalibrationWizardTest {

    /**
     * Up to eight digits of the nanosecond clock, appended to VINs and to the inspection id so
     * this run's server records are told apart.
     */
    private static final String RUN = Long.toString(System.nanoTime() % 100000000L);
    /**
     * Replaced by each open(); once done, the wizard has returned, which stops shown() polling and
     * tells closeWhatIsLeft there is nothing to dispose.
     */
    private CompletableFuture<CalibrationData> result = new CompletableFuture<>();
    private CalibrationWizard wizard;

    @AfterEach
    void closeWhatIsLeft() throws Exception {
        // Only a wizard still open is disposed, on the event thread, so a failed test does not
        // leave it showing for the next one.
        if (wizard != null && !result.isDone()) {
            SwingUtilities.invokeAndWait(wizard::dispose);
        }
    }

    private static void serverAt(int port) {
        // Points the workshop report service at the local server on port, under the /inspection
        // path.
        AppContext.getInstance().getOptionStore(ServiceType.WORKSHOPREPORT)
                .setString(OnlineService.OPTION_URL, "http://127.0.0.1:" + port + "/inspection");
        OnlineService.getInstance().getUrl("C" + RUN);
    }

    /** Waits for a showing window holding a component of the type. */
    private Component shown(Class<?> type) throws Exception {
        // Polls up to 100 times, 50 ms apart, about five seconds, and stops early once result is
        // done.
        for (int i = 0; i < 100 && !result.isDone(); i++) {
            // Drains pending events so windows they open are showing before the search.
            SwingUtilities.invokeAndWait(() -> { });
            for (Window w : Window.getWindows()) {
                Component found = w.isShowing() ? find(w, type::isInstance) : null;
                if (found != null) {
                    return found;
                }
            }
            Thread.sleep(50);
        }
        // The message carries the wizard's result, waiting up to a second for it, to show whether
        // the wizard ended instead of showing the component.
        throw new AssertionError("no " + type.getSimpleName() + ", result " + result.get(1, TimeUnit.SECONDS));
    }

    private static Component find(Component c, Predicate<Component> wanted) {
        // Depth-first search that checks the component before its children and keeps the first
        // match, skipping the search of later children once one is found.
        Component found = wanted.test(c) ? c : null;
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            found = found == null ? find(child, wanted) : found;
        }
        return found;
    }

    private void open(CalibrationData cal) throws Exception {
        // supplyAsync with invokeLater as executor runs showWizard on the event thread, and the
        // future holds what it returns.
        result = CompletableFuture.supplyAsync(() -> CalibrationWizardHelper.showWizard(null, cal,
                AutoCompletion2.getInstance(), false), SwingUtilities::invokeLater);
        wizard = (CalibrationWizard) shown(CalibrationWizard.class);
    }

    private void press(String button) throws Exception {
        // doClick is queued with invokeLater, not run with invokeAndWait, because a click can open
        // a modal dialog and invokeAndWait would then wait until that dialog closed.
        SwingUtilities.invokeLater(((AbstractButton) find(wizard, c -> button.equals(c.getName())))::doClick);
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Answers the message or question shown. */
    private void answer(int option) throws Exception {
        JOptionPane pane = (JOptionPane) shown(JOptionPane.class);
        // Setting the pane's value closes its dialog, and the option becomes the answer seen by
        // the code that asked.
        SwingUtilities.invokeAndWait(() -> pane.setValue(option));
        SwingUtilities.invokeAndWait(() -> { });
    }

    private String page() {
        return wizard.getCurrentPage().getTitle();
    }

    private List<String> pages() throws Exception {
        // pageList is private, so it is read by reflection to get the titles of every page
        // currently in the wizard, not just the pages visited.
        Field list = CalibrationWizard.class.getDeclaredField("pageList");
        list.setAccessible(true);
        return ((PageList) list.get(wizard)).getPageTitlesAsList();
    }

    /** Types into the current page's pane. */
    @SuppressWarnings("unchecked")
    private <P> void type(Class<P> type, Consumer<P> input) throws Exception {
        // The cast to P is unchecked; a wrong page class fails inside input with
        // ClassCastException, on the event thread.
        SwingUtilities.invokeAndWait(() -> input.accept((P) ((WizardPage) wizard.getCurrentPage()).getPane()));
    }

    private <P> void next(Class<P> type, Consumer<P> input) throws Exception {
        type(type, input);
        press(ButtonNames.NEXT);
    }

    /** A digital calibration whose workshop and vehicle pages are complete, with the lines given. */
    private static CalibrationData digital(String lines) {
        CalibrationData cal = new CalibrationData(false);
        // The argument starts with the rest of the VIN, so digital("1\n...") gives V, RUN and 1.
        // Any further lines repeat keys such as workshop.seal, and the tests rely on these later
        // lines replacing the earlier values.
        cal.setData(cal.getValues() + "workshop.company=Fast Fit Ltd\nworkshop.address=1 Main Road\n"
                + "workshop.technicianName=Smith, John\nworkshop.seal=S-1\nworkshop.cardNumber=GB00000012345678\n"
                + "vehicle.vrn=AB12 CDE\nvehicle.workingSheetNumber=WS-1\ntacho.tachoType=1381\ntacho.tachoNumber=T-1\n"
                + "tacho.tachoBrand=TM\ntacho.tachoManufacturingDate=2020\ntacho.speedRange=125\n"
                + "tacho.measurementRange=125\ntacho.odometerBefore=1000\nsensor.serialNo=SE-1\nsensor.manufacturer=SM\n"
                + "sensor.manufacturingDate=2020\nsensor.approvalNo=e1-1\nvehicle.vin=V" + RUN + lines);
        return cal;
    }

    @Test
    void pagesFollowTheTicksAndClosingOrCancelConfirmedReturnsNothing() throws Exception {
        // With 57b off and 57d on, the speed limiter is the only optional page.
        CalibrationData cal = digital("1\nvehicle.calibration57b=false\nvehicle.calibration57d=true");
        open(cal);
        assertEquals("Vehicle", page());
        assertEquals(List.of("Workshop", "Vehicle", "Owner", "Seals", "Speed limiter"), pages());
        type(VehicleCalibrationPanel.class, p -> {
            p.setDeviceCalibrationSelected(true);
            p.setImsSelected(true);
            p.setM1n1Selected(true);
        });
        // Ticking device calibration, IMS and M1/N1 adds their pages plus Tyres and Manipulation,
        // each at a fixed place in the order.
        assertEquals(List.of("Workshop", "Vehicle", "Owner", "Device calibration", "Tyres", "Seals", "IMS",
                "M1/N1 adapter", "Speed limiter", "Manipulation"), pages());
        type(VehicleCalibrationPanel.class, p -> {
            p.setImsSelected(false);
            p.setCheck57dSelected(false);
            p.setM1n1Selected(false);
        });
        // Unticking IMS, 57d and M1/N1 removes just those three pages and Speed limiter.
        assertEquals(List.of("Workshop", "Vehicle", "Owner", "Device calibration", "Tyres", "Seals", "Manipulation"),
                pages());

        // Closing the window asks for confirmation, and NO keeps the wizard open on the same page.
        SwingUtilities.invokeLater(() -> wizard.dispatchEvent(new WindowEvent(wizard, WindowEvent.WINDOW_CLOSING)));
        answer(JOptionPane.NO_OPTION);
        assertEquals("Vehicle", page());
        press(ButtonNames.CANCEL);
        // Cancel confirmed with YES makes showWizard return null, and the calibration passed in
        // keeps its 57d flag although it was unticked on the page.
        answer(JOptionPane.YES_OPTION);
        assertNull(result.get(5, TimeUnit.SECONDS));
        assertTrue(cal.getVehicleData().getCalibration57d());
    }

    @Test
    void nextNeedsTheMandatoryFieldsAndFinishRegistersWhatWasTypedOnlineOrKeepsIt() throws Exception {
        // A local inspection server on a free port receives the registrations over HTTP.
        AppContext.getInstance().start();
        InspectionServer server = new InspectionServer(0);
        server.start();
        serverAt(server.getPort());
        // The empty seal leaves the Workshop page incomplete, so the wizard opens there and Next
        // only shows a message until a seal is typed.
        open(digital("2\nworkshop.seal=\nvehicle.ims=true\nvehicle.m1n1=true"));
        assertEquals("Workshop", page());
        press(ButtonNames.NEXT);
        answer(JOptionPane.OK_OPTION);
        assertEquals("Workshop", page());
        // next() types into the page shown, then presses Next, so these calls must follow the page
        // order exactly.
        next(WorkshopPage.class, p -> p.setSealNumber("S-2"));
        next(VehicleCalibrationPanel.class, p -> { p.setVrn("XY34 ZZZ"); p.setCheck57dSelected(true); });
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
        next(ImsPage.class, p -> { p.setImsManufacturer("IM"); p.setImsType("T1"); p.setImsSerial("I-77"); });
        next(M1N1Page.class, p -> { p.setAdapterType("A1"); p.setAdapterSerial("A-9"); });
        next(AgbPanel.class, p -> p.setSerialNumber("AG-5"));
        type(ManipulationPage.class, p -> p.setInspectorName("Smith, John"));
        // Finish on the Manipulation page registers the inspection online and returns the
        // calibration.
        press(ButtonNames.FINISH);

        // What was typed is in the calibration returned and in the text it is stored as.
        CalibrationData done = new CalibrationData();
        // The result is turned into text and read into a new calibration, so the asserts also
        // cover the stored form.
        done.setData(result.get(10, TimeUnit.SECONDS).getValues());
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
        // The server keeps inspections under their VIN, here V, RUN and 2.
        assertEquals("Miller", server.getInspection("V" + RUN + "2").getJSONObject("owner").getString("name"));
        // the seal typed was sent with the registration; the M1/N1 page of the report has the adapter
        assertEquals("S-2", server.getInspection("V" + RUN + "2").getJSONObject("inspection").getString("sealno"));
        // A calibration time is set before rendering; the report is written to the runtime report
        // directory under the archive file name, and read back with iText.
        done.setCalibrationTime(System.currentTimeMillis() / 1000);
        DocumentHandler.apply(new CalibrationDocument(done, MessageProvider.getMessages()), MessageProvider.getMessages(), null);
        PdfReader reader = new PdfReader(AppContext.getInstance().getOptionStore(ServiceType.RUNTIME)
                .getPath(PathConstants.REPORT_DIR).resolve(CalibrationArchive.getFileName(done) + ".pdf").toString());
        String m1n1 = new PdfTextExtractor(reader).getTextFromPage(2);
        assertTrue(m1n1.contains("Adapter type A1") && m1n1.contains("Adapter serial no. A-9"), m1n1);

        // The seal check is sent the seal typed: another seal registers, S-2 again is refused.
        // A registration number stored as unavailable stays so through the wizard.
        open(digital("4\nworkshop.seal=S-4\nvehicle.vrnAvailable=false"));
        // Seal S-4 is new, so Finish from the opening page registers straight away.
        press(ButtonNames.FINISH);
        assertTrue(result.get(10, TimeUnit.SECONDS).isOnlineRegistered());
        assertFalse(result.get().getVehicleData().isVrnAvailable());
        // S-2 was registered above, so the server refuses it; after YES to the question, a
        // calibration still comes back, marked not registered.
        open(digital("5\nworkshop.seal=S-2"));
        press(ButtonNames.FINISH);
        answer(JOptionPane.YES_OPTION);
        assertFalse(result.get(5, TimeUnit.SECONDS).isOnlineRegistered());

        // While the server is away the inspection is kept, and sent once it is back.
        int port = server.getPort();
        // The server stops and the URL is set again for the same port, leaving OnlineService
        // offline, so a finished inspection is kept and the offline count grows by one.
        server.stop();
        serverAt(port);
        assertFalse(OnlineService.getInstance().isOnline());
        int kept = OnlineService.getInstance().getOfflineInspectionCount();
        open(digital("3"));
        press(ButtonNames.FINISH);
        // OK closes the message that Finish shows while offline.
        answer(JOptionPane.OK_OPTION);
        assertNotNull(result.get(5, TimeUnit.SECONDS));
        assertEquals(kept + 1, OnlineService.getInstance().getOfflineInspectionCount());
        server = new InspectionServer(port);
        server.start();
        // A new server on the same port and a restarted OnlineService send the kept inspection;
        // the loop waits up to ten seconds for it to arrive.
        OnlineService.getInstance().start();
        for (int i = 0; i < 100 && server.getInspection("V" + RUN + "3") == null; i++) {
            Thread.sleep(100);
        }
        // The kept inspection carries digital()'s default seal S-1.
        assertEquals("S-1", server.getInspection("V" + RUN + "3").getJSONObject("inspection").getString("sealno"));
        server.stop();
    }
}
