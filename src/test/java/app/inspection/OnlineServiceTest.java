/*
 * Runs the shared online inspection service against a local inspection server and checks the whole
 * cycle: going online, getting links, checking and registering inspections, fetching a stored
 * report, and keeping inspections offline until the server returns. The service is configured
 * through the workshop option store, and lastCommand flushes the event thread before reading the
 * recorded listener commands.
 */
package app.inspection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.inspection.OnlineService.ReportResult;
import app.vehicle.CalibrationData;
import config.OptionStore;
import config.ServiceType;
import context.AppContext;
import inspectionserver.InspectionServer;
import java.util.ArrayList;
import java.util.List;
import javax.swing.SwingUtilities;
import license.LicenseManager;
import util.OfflineCheck;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OnlineServiceTest {

    /**
     * A number per run, appended to VINs, seal and card numbers so each run sends values of its
     * own to the server.
     */
    private static final String RUN = Long.toString(System.nanoTime() % 100000000L);
    private static final OptionStore SETTINGS = AppContext.getInstance().getOptionStore(ServiceType.WORKSHOPREPORT);
    private static final OptionStore RUNTIME = AppContext.getInstance().getOptionStore(ServiceType.RUNTIME);
    private static final List<String> commands = new ArrayList<>();
    private static InspectionServer server;
    private static OnlineService service;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the server pick a free port; the URL option is then built from the port it
        // got.
        server = new InspectionServer(0);
        server.start();
        SETTINGS.setString(OnlineService.OPTION_URL, "http://127.0.0.1:" + server.getPort() + "/inspection");
        // An empty workshop id makes the first registration ask the server for a new one.
        SETTINGS.setString(OnlineService.OPTION_WORKSHOP_ID, "");
        service = OnlineService.getInstance();
        service.addListener(event -> commands.add(event.getActionCommand()));
        AppContext.getInstance().start();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    private static String lastCommand() throws Exception {
        // The empty task runs only after everything queued on the event thread before it, so
        // commands posted there are already in the list.
        SwingUtilities.invokeAndWait(() -> { });
        return commands.get(commands.size() - 1);
    }

    private static CalibrationData inspection(String vin, String seal) {
        CalibrationData cal = new CalibrationData(false);
        cal.getVehicleData().setVin(vin);
        // The card number is C followed by the VIN, which the checks below pass as the card id.
        cal.getWorkshop().setCardNumber("C" + vin);
        cal.getOwner().setCompany("Owner of " + vin);
        cal.getManipulationData().setSealNo(seal);
        return cal;
    }

    @Test
    void onlineLinkRegistrationAndOwner() throws Exception {
        service.checkServer();
        assertTrue(service.isOnline());
        assertEquals(OnlineListener.ONLINE, lastCommand());
        assertTrue(service.getUrl("C" + RUN).endsWith("/workshop/C" + RUN));

        String vin = "V1-" + RUN;
        SETTINGS.setString(OnlineService.OPTION_WORKSHOP_ID, "");
        assertEquals(ReportResult.ALL_OK, service.checkInspection("C" + vin, "S1-" + RUN, vin));
        // With an empty id the first registration returns NEW_WORKSHOP_ID and stores the issued
        // id, starting with WS, in the settings; repeating it as an update gives plain ALL_OK.
        assertEquals(ReportResult.NEW_WORKSHOP_ID, service.registerInspection(inspection(vin, "S1-" + RUN), false));
        String workshopId = SETTINGS.getString(OnlineService.OPTION_WORKSHOP_ID, "");
        assertTrue(workshopId.startsWith("WS"));
        assertEquals(ReportResult.ALL_OK, service.registerInspection(inspection(vin, "S1-" + RUN), true));
        // Once registered, the same card, seal and VIN check as an update, while the same seal
        // with another VIN is refused.
        assertEquals(ReportResult.IS_UPDATE, service.checkInspection("C" + vin, "S1-" + RUN, vin));
        assertEquals(ReportResult.ERROR_SEALNO_WRONG, service.checkInspection("C" + vin, "S1-" + RUN, "other"));

        assertTrue(service.findReport("C" + vin, vin));
        assertEquals("Owner of " + vin, service.getOwnerData().getCompany());
        assertEquals(vin, service.getVehicleData().getVin());
        assertFalse(service.findReport("C" + vin, "unknown"));

        SETTINGS.setString(OnlineService.OPTION_WORKSHOP_ID, "WRONG");
        assertEquals(ReportResult.ERROR_WORKSHOPID_WRONG, service.registerInspection(inspection(vin, "S1-" + RUN), true));
        SETTINGS.setString(OnlineService.OPTION_WORKSHOP_ID, workshopId);
    }

    @Test
    void offlineInspectionsAreKeptAndSentWhenTheServerIsBack() throws Exception {
        int port = server.getPort();
        server.stop();
        service.checkServer();
        assertFalse(service.isOnline());
        assertEquals(OnlineListener.OFFLINE, lastCommand());
        assertTrue(OfflineCheck.isOffline());
        String url = SETTINGS.getString(OnlineService.OPTION_URL, "");
        // Clearing the URL disables the service, and a disabled service does not count as offline;
        // the URL is then put back so later steps use the stopped server's address.
        SETTINGS.setString(OnlineService.OPTION_URL, "");
        assertFalse(service.isEnabled());
        assertFalse(OfflineCheck.isOffline());
        SETTINGS.setString(OnlineService.OPTION_URL, url);
        assertNull(service.getUrl("C" + RUN));
        assertEquals(ReportResult.ERROR_SERVER_OFFLINE, service.registerInspection(inspection("x", "y"), false));

        int before = service.getOfflineInspectionCount();
        String vin = "V2-" + RUN;
        // A second offline registration of the same VIN as an update does not add another entry,
        // so the count grows by one only.
        assertEquals(ReportResult.ALL_OK, service.registerOffline(inspection(vin, "S2-" + RUN), false));
        assertEquals(ReportResult.ALL_OK, service.registerOffline(inspection(vin, "S2-" + RUN), true));
        assertEquals(before + 1, service.getOfflineInspectionCount());
        assertEquals(ReportResult.ERROR_SEALNO_WRONG, service.registerOffline(inspection("V3-" + RUN, "S2-" + RUN), false));

        String kept = RUNTIME.getString("license.offline.count", "0");
        // Setting the offline counter to the limit makes the next offline registration fail as
        // expired; the old counter is written back right after.
        RUNTIME.setString("license.offline.count", Integer.toString(LicenseManager.OFFLINE_LIMIT));
        assertEquals(ReportResult.ERROR_OFFLINE_INSPECTIONS_EXPIRED, service.registerOffline(inspection("V4-" + RUN, "S4-" + RUN), false));
        RUNTIME.setString("license.offline.count", kept);

        // A new server on the old port matches the stored URL, so checkServer goes online and
        // sends the kept inspection, leaving none behind.
        server = new InspectionServer(port);
        server.start();
        service.checkServer();
        assertTrue(service.isOnline());
        assertNotNull(server.getInspection(vin));
        assertEquals("Owner of " + vin, server.getInspection(vin).getJSONObject("owner").getString("company"));
        assertEquals(0, service.getOfflineInspectionCount());
        assertFalse(InspectionContext.isActive());
        assertFalse(AppContext.getInstance().getLicenseManager().hasLicense(21, 2));
    }
}
