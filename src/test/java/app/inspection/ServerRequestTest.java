/*
 * Checks how ServerRequest builds the JSON request text for each request kind and reads the
 * server's answers. Every request carries version 3, the workshop id and a function name, which
 * sent verifies before returning the parsed object; handleResponse returns false and keeps the
 * error code when an answer holds an error. The save request is also parsed back into calibration
 * data to show which fields survive the trip.
 */
package app.inspection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.vehicle.CalibrationData;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ServerRequestTest {

    /**
     * Parses a built request and checks the three fields every request shares, so the tests only
     * check what is specific to each kind.
     */
    private static JSONObject sent(String json, String function) {
        JSONObject request = new JSONObject(json);
        assertEquals(3, request.getInt("version"));
        assertEquals("W1", request.getString("workshopid"));
        assertEquals(function, request.getString("function"));
        return request;
    }

    @Test
    void linkSealAndOwnerRequestsAndAnswers() {
        ServerRequest link = new ServerRequest(ServerRequest.REQUEST_LINK);
        assertEquals("C1", sent(link.createLinkRequest("W1", "C1"), "getlink").getString("cardid"));
        // A link request builds no owner request: asking it for another kind of request gives
        // null.
        assertNull(link.createOwnerRequest("W1", "C1", "VIN"));
        assertTrue(link.handleResponse("{\"url\":\"http://127.0.0.1/x\"}"));
        assertEquals("http://127.0.0.1/x", link.getUrl());
        // An answer with an error field makes handleResponse return false and keeps the number for
        // getErrorCode.
        assertFalse(link.handleResponse("{\"error\":7}"));
        assertEquals(7, link.getErrorCode());

        ServerRequest seal = new ServerRequest(ServerRequest.REQUEST_CHECK_SEAL);
        JSONObject check = sent(seal.createCheckSealRequest("W1", "C1", "S9", "VIN"), "checkseal");
        assertEquals("S9", check.getString("sealno"));
        assertEquals("VIN", check.getString("vin"));
        // The seal check answer gives two flags, read back through isVerified and isUpdated.
        assertTrue(seal.handleResponse("{\"verified\":true,\"update\":false}"));
        assertTrue(seal.isVerified());
        assertFalse(seal.isUpdated());

        ServerRequest owner = new ServerRequest(ServerRequest.REQUEST_OWNER);
        assertEquals("VIN", sent(owner.createOwnerRequest("W1", "C1", "VIN"), "getowner").getString("vin"));
        // An owner answer holds a vehicle object and an owner object, which come back as vehicle
        // and owner data.
        assertTrue(owner.handleResponse("{\"vehicle\":{\"manufacturer\":\"M\",\"type\":\"T\",\"vin\":\"VIN\",\"vrn\":\"R\"},"
                + "\"owner\":{\"company\":\"Co\",\"name\":\"N\",\"address\":\"A\",\"zip\":\"1\",\"city\":\"C\","
                + "\"country\":\"D\",\"phone\":\"\",\"fax\":\"\",\"email\":\"e@x\"},\"wildcard\":\"\"}"));
        assertEquals("T", owner.getVehicle().getType());
        assertEquals("Co", owner.getOwner().getCompany());
        assertFalse(owner.handleResponse("{\"error\":3}"));
        assertEquals(3, owner.getErrorCode());
    }

    @Test
    void saveRequestCarriesTheCalibrationAndReadsBack() {
        CalibrationData cal = new CalibrationData(false);
        cal.setCalibrationTime(1700000000L);
        cal.getWorkshop().setCardNumber("C1");
        cal.getWorkshop().setSeal("PL");
        cal.getWorkshop().setTechnicianName("Tech");
        cal.getWorkshop().setAddressSupplement("Hall 2");
        cal.getWorkshop().setCity("Köln");
        cal.getVehicleData().setVin("VIN");
        cal.getVehicleData().setVrn("K-AB 1");
        cal.getVehicleData().setManufacturer("Maker");
        cal.getVehicleData().getTacho().setType("1381");
        cal.getVehicleData().getSensor().setManufacturer("SM");
        cal.getOwner().setCompany("Co");
        cal.getOwner().setEmail("o@x");
        cal.getManipulationData().setSealNo("S9");
        cal.getManipulationData().setReason(2);

        ServerRequest save = new ServerRequest(ServerRequest.REQUEST_SAVE);
        JSONObject request = sent(save.createSaveRequest("W1", cal), "saveinspection");
        assertEquals("C1", request.getString("cardid"));
        assertEquals("Co", request.getJSONObject("owner").getString("company"));
        // The workshop seal is sent under the key plombe, and the calibration time goes out as the
        // inspection date.
        assertEquals("PL", request.getJSONObject("workshop").getString("plombe"));
        assertEquals(1700000000L, request.getJSONObject("inspection").getLong("date"));
        assertEquals("SM", request.getJSONObject("device").getJSONObject("sensor").getString("manufacturer"));

        // parseInspection reads a save request back; the value set as calibration time comes back
        // as the next calibration time.
        CalibrationData read = save.parseInspection(request.toString());
        assertEquals("Tech", read.getWorkshop().getTechnicianName());
        assertEquals("Hall 2", read.getWorkshop().getAddressSupplement());
        assertEquals("Köln", read.getWorkshop().getCity());
        assertEquals("PL", read.getWorkshop().getSeal());
        assertEquals("C1", read.getWorkshop().getCardNumber());
        assertEquals("K-AB 1", read.getVehicleData().getVrn());
        assertEquals("Maker", read.getVehicleData().getManufacturer());
        assertEquals("Co", read.getOwner().getCompany());
        assertEquals("o@x", read.getOwner().getEmail());
        assertEquals(2, read.getManipulationData().getReason());
        assertEquals("1381", read.getVehicleData().getTacho().getType());
        assertEquals("S9", read.getManipulationData().getSealNo());
        assertEquals(1700000000L, read.getNextCalibrationTime());

        // A save answer counts as success only when it also carries a workshop id, which is then
        // kept for getWorkshopId.
        assertFalse(save.handleResponse("{\"saved\":true}"));
        assertNull(save.getWorkshopId());
        assertTrue(save.handleResponse("{\"saved\":true,\"workshopid\":\"W2\"}"));
        assertEquals("W2", save.getWorkshopId());
    }
}
