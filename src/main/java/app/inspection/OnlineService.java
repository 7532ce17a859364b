package app.inspection;

import app.vehicle.CalibrationData;
import app.vehicle.Customer;
import app.vehicle.VehicleData;
import config.OptionStore;
import config.ProxyConfiguration;
import config.ServiceType;
import context.AppContext;
import license.LicenseException;
import license.LicenseManager;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import javax.swing.SwingUtilities;

/**
 * The online inspection service: registers the workshop's inspections on the online inspection
 * server (JSON over HTTP, see ServerRequest), asks it for the owner of a vehicle and the web link
 * of a workshop card. It checks the server now and then and tells its OnlineListeners when it
 * goes online or offline. Inspections registered while the server is offline are kept in the
 * OfflineReportTable and sent once it is back.
 * The server's address and the workshop id it gave are settings of the WORKSHOPREPORT store;
 * the service is on while an address is set.
 */
public class OnlineService {

    public enum ReportResult {
        ALL_OK, IS_UPDATE, NEW_WORKSHOP_ID, ERROR_SEALNO_WRONG, ERROR_SAVEING_ONLINE_INSPECTION,
        ERROR_WORKSHOPID_WRONG, ERROR_SERVER_OFFLINE, ERROR_OFFLINE_INSPECTIONS_EXPIRED
    }

    public static final String OPTION_URL = "online.inspection.url";
    public static final String OPTION_WORKSHOP_ID = "online.inspection.workshopid";

    /** The server's error code for a workshop id that does not belong to the card. */
    public static final int ERROR_CODE_WORKSHOPID = 1;

    /**
     * Used for both connect and read, so one request can take about 10 s before it fails.
     */
    private static final int TIMEOUT_MS = 5000;
    private static final long CHECK_INTERVAL_S = 10;

    private static OnlineService instance;

    /**
     * Copy-on-write, because listeners can be added while the checker thread walks the list.
     */
    private final List<OnlineListener> listeners = new CopyOnWriteArrayList<>();
    private final OfflineReportTable offlineTable = new OfflineReportTable();
    private final OfflineStoreCounter offlineCounter = new OfflineStoreCounter();
    /**
     * Volatile: written by the checker and request threads, read by the UI.
     */
    private volatile boolean online = false;
    private Customer ownerData;
    private VehicleData vehicleData;

    private OnlineService() {
    }

    public static synchronized OnlineService getInstance() {
        if (instance == null) {
            instance = new OnlineService();
        }
        return instance;
    }

    /**
     * Checks the server at once and then every CHECK_INTERVAL_S seconds, in the background.
     */
    public void start() {
        // A daemon thread, so the checker does not keep the JVM alive. Each start adds another
        // checker, so call it once.
        ScheduledExecutorService checker = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "online inspection check");
            thread.setDaemon(true);
            return thread;
        });
        // With fixed delay, the next check begins 10 s after the last one ends, so slow answers do
        // not pile up.
        checker.scheduleWithFixedDelay(this::checkServer, 0, CHECK_INTERVAL_S, TimeUnit.SECONDS);
    }

    private static OptionStore settings() {
        return AppContext.getInstance().getOptionStore(ServiceType.WORKSHOPREPORT);
    }

    public boolean isEnabled() {
        // An empty address means the service is off.
        return !settings().getString(OPTION_URL, "").isEmpty();
    }

    public boolean isOnline() {
        return online;
    }

    public void addListener(OnlineListener listener) {
        listeners.add(listener);
    }

    private String getWorkshopId() {
        return settings().getString(OPTION_WORKSHOP_ID, "");
    }

    /**
     * Asks the server whether it answers and, when it does, sends the inspections kept offline.
     */
    void checkServer() {
        // The link request also serves as the ping. Any answer at all counts as online.
        String cardId = settings().getString("workshop.lastcardid", "");
        post(new ServerRequest(ServerRequest.REQUEST_LINK).createLinkRequest(getWorkshopId(), cardId));
        // The kept inspections are sent only when this check just found the server online.
        if (online && offlineCounter.hasOfflineReports()) {
            sendOffline();
        }
    }

    /**
     * Sends one request body and gives the answer, or null when the service is off or the server
     * cannot be reached; the online state follows the outcome.
     */
    private String post(String request) {
        // When the service is off, this returns null without changing the online state.
        if (!isEnabled() || request == null) {
            return null;
        }
        String url = settings().getString(OPTION_URL, "");
        try {
            ProxyConfiguration proxy = (ProxyConfiguration) AppContext.getInstance().getOptionStore(ServiceType.PROXY);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy.getProxy());
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getBytes(StandardCharsets.UTF_8));
            }
            // A status of 400 or higher is read from the error stream. The server still counts as
            // reached.
            InputStream answer = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            try (InputStream in = answer) {
                // A missing stream gives "", not null, so the caller sees an answer.
                String response = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                setOnline(true, url);
                return response;
            }
        } catch (IOException e) {
            // Timeouts, unknown hosts and a malformed address are all IOExceptions and mark the
            // server offline.
            setOnline(false, url + " (" + e + ")");
            return null;
        }
    }

    private void setOnline(boolean isOnline, String server) {
        // Listeners are told only on a change. Repeating the same state does nothing.
        if (online == isOnline) {
            return;
        }
        online = isOnline;
        System.out.println("Online inspection server " + (isOnline ? "online: " : "offline: ") + server);
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                isOnline ? OnlineListener.ONLINE : OnlineListener.OFFLINE);
        for (OnlineListener listener : listeners) {
            // Each listener runs later on the Swing event thread, never on the checker thread.
            SwingUtilities.invokeLater(() -> listener.onCommand(event));
        }
    }

    /**
     * The web page of the workshop card on the server, or null.
     */
    public String getUrl(String cardId) {
        ServerRequest request = new ServerRequest(ServerRequest.REQUEST_LINK);
        String response = post(request.createLinkRequest(getWorkshopId(), cardId));
        // Null when the service is off, the server is unreachable, or it refuses.
        return response != null && request.handleResponse(response) ? request.getUrl() : null;
    }

    /**
     * Asks the server for the owner and vehicle of an earlier inspection of the vehicle; they are
     * then given by getOwnerData and getVehicleData.
     */
    public boolean findReport(String cardId, String vin) {
        ServerRequest request = new ServerRequest(ServerRequest.REQUEST_OWNER);
        String response = post(request.createOwnerRequest(getWorkshopId(), cardId, vin));
        if (response != null && request.handleResponse(response)) {
            // Kept until the next successful find. A failure leaves the earlier values.
            ownerData = request.getOwner();
            vehicleData = request.getVehicle();
            return true;
        }
        return false;
    }

    public Customer getOwnerData() {
        return ownerData;
    }

    public VehicleData getVehicleData() {
        return vehicleData;
    }

    /**
     * Whether the seal number may be used for this vehicle: ALL_OK for a new inspection,
     * IS_UPDATE for one the server already has.
     */
    public ReportResult checkInspection(String cardId, String sealNo, String vin) {
        ServerRequest request = new ServerRequest(ServerRequest.REQUEST_CHECK_SEAL);
        String response = post(request.createCheckSealRequest(getWorkshopId(), cardId, sealNo, vin));
        if (response == null) {
            return ReportResult.ERROR_SERVER_OFFLINE;
        }
        if (request.handleResponse(response)) {
            // An answer that is handled but not verified means the seal number is refused.
            if (!request.isVerified()) {
                return ReportResult.ERROR_SEALNO_WRONG;
            }
            return request.isUpdated() ? ReportResult.IS_UPDATE : ReportResult.ALL_OK;
        }
        return errorResult(request);
    }

    private static ReportResult errorResult(ServerRequest request) {
        // Only error code 1 maps to the workshop id error. Every other code is a save error.
        return request.getErrorCode() == ERROR_CODE_WORKSHOPID ? ReportResult.ERROR_WORKSHOPID_WRONG
                : ReportResult.ERROR_SAVEING_ONLINE_INSPECTION;
    }

    /**
     * Saves the inspection on the server. The server tells a new inspection from an update by the
     * vehicle, so isUpdate is not sent. A workshop id the server gives for the first time is
     * kept and NEW_WORKSHOP_ID returned.
     */
    public ReportResult registerInspection(CalibrationData calibration, boolean isUpdate) {
        String workshopId = getWorkshopId();
        ServerRequest request = new ServerRequest(ServerRequest.REQUEST_SAVE);
        String response = post(request.createSaveRequest(workshopId, calibration));
        if (response == null) {
            return ReportResult.ERROR_SERVER_OFFLINE;
        }
        if (!request.handleResponse(response)) {
            return errorResult(request);
        }
        // The server's workshop id differs from the stored one, so it is saved at once for later
        // requests.
        if (!request.getWorkshopId().equals(workshopId)) {
            settings().setString(OPTION_WORKSHOP_ID, request.getWorkshopId());
            settings().save();
            return ReportResult.NEW_WORKSHOP_ID;
        }
        return ReportResult.ALL_OK;
    }

    /**
     * Keeps the inspection until the server is back; a later one of the same vehicle replaces
     * it. A seal number already kept for another vehicle gives ERROR_SEALNO_WRONG, and once the
     * licence's offline allowance is used up nothing more is kept.
     */
    public ReportResult registerOffline(CalibrationData calibration, boolean isUpdate) {
        String vin = calibration.getVehicleData().getVin();
        String sealNo = calibration.getManipulationData().getSealNo();
        String json = new ServerRequest(ServerRequest.REQUEST_SAVE).createSaveRequest(getWorkshopId(), calibration);
        // The same vehicle replaces its kept inspection before the seal and allowance checks, so
        // an update uses no new allowance.
        if (offlineTable.hasInspection(vin)) {
            offlineTable.updateInspection(vin, json);
            return ReportResult.ALL_OK;
        }
        // A null or empty seal number skips the seal check.
        if (sealNo != null && sealNo.length() > 0 && !offlineTable.isSealUnused(sealNo)) {
            return ReportResult.ERROR_SEALNO_WRONG;
        }
        if (offlineCounter.getPendingCount() <= 0) {
            return ReportResult.ERROR_OFFLINE_INSPECTIONS_EXPIRED;
        }
        // The row is kept before the licence counts it. If counting fails, it is only printed and
        // the row stays.
        offlineTable.insertInspection(vin, json);
        try {
            licenseManager().addOfflineReport();
        } catch (LicenseException e) {
            e.printStackTrace();
        }
        return ReportResult.ALL_OK;
    }

    public int getOfflineInspectionCount() {
        return offlineCounter.getOfflineCount();
    }

    private static LicenseManager licenseManager() {
        return AppContext.getInstance().getLicenseManager();
    }

    /**
     * Sends the kept inspections one by one, each removed once the server saved it; stops at the
     * first one the server does not take.
     */
    private synchronized void sendOffline() {
        // Marked active for the whole send. finally clears it, even on an exception.
        InspectionContext.setActive(true);
        try {
            // At most as many passes as inspections were kept at the start. A failed post sets
            // online to false and ends the loop.
            for (int left = offlineTable.countInspections(); left > 0 && online; left--) {
                String json = offlineTable.fetchAllInspections();
                CalibrationData calibration = json == null ? null : new ServerRequest(ServerRequest.REQUEST_SAVE).parseInspection(json);
                if (calibration == null) {
                    break;
                }
                // isUpdate is not sent, so false is harmless here.
                ReportResult result = registerInspection(calibration, false);
                // NEW_WORKSHOP_ID also means the server saved the inspection.
                if (result != ReportResult.ALL_OK && result != ReportResult.NEW_WORKSHOP_ID) {
                    System.out.println("Offline inspection not taken by the server: " + result);
                    break;
                }
                // Removed only after the server saved it, so an inspection that was not taken is
                // sent again at the next check.
                offlineTable.removeInspection(calibration.getVehicleData().getVin());
                licenseManager().removeOfflineReport();
                System.out.println("Offline inspection sent: " + calibration.getVehicleData().getVin());
            }
        } catch (LicenseException e) {
            e.printStackTrace();
        } finally {
            InspectionContext.setActive(false);
        }
    }
}
