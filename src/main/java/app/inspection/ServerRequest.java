/*
 * Builds JSON request strings for four server functions and parses the matching replies. The
 * request type fixed at construction decides which create method returns a request and which
 * parser handleResponse runs. Parsers store their outcome in fields read through the getters; when
 * a required key is missing, they copy the reply's "error" value into errorCode instead.
 * parseInspection turns text laid out like a save request back into a CalibrationData, and in both
 * directions customer data passes through the shared CustomerJsonMapper.
 */
package app.inspection;

import app.vehicle.Customer;
import app.vehicle.CalibrationData;
import app.vehicle.VehicleData;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONString;
import org.json.JSONStringer;

public class ServerRequest {

    public static final int REQUEST_LINK = 0;
    public static final int REQUEST_CHECK_SEAL = 1;
    public static final int REQUEST_OWNER = 2;
    public static final int REQUEST_SAVE = 3;
    
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;
    public static final int STATE_FOUR = 4;
    public static final int STATE_FIVE = 5;
    public static final int STATE_SIX = 6;
    public static final int STATE_SEVEN = 7;
    public static final int STATE_EIGHT = 8;
    public static final int STATE_NINE = 9;

    private static final double VERSION = 3.0;
    /**
     * Set by the constructor without checking; any value other than the four REQUEST_ constants
     * makes every create method return null and handleResponse return false.
     */
    private int requestType = -1;
    /**
     * Holds the last parsed reply so the catch blocks can read its "error" field; it keeps its old
     * value when new text is not valid JSON.
     */
    private JSONObject json = null;
    private String url = null;
    private boolean verified = false;
    private boolean updated = false;
    private boolean saved = false;
    private Customer owner = null;
    private VehicleData vehicle = null;
    /**
     * Stays zero until a parser fails on a reply that carries an integer "error" key, and is not
     * reset between calls.
     */
    private int errorCode = 0;
    private String workshopId = null;
    private String wildcard = null;
    private CustomerJsonMapper context;

    /**
     * Produces an object with version, cardid, workshopid and function "getlink"; any exception
     * from the stringer is printed and null returned, the same null the public wrapper gives for a
     * wrong request type.
     */
    private String buildLinkRequest(String workshopid, String cardid) {

        try {
            String json = new JSONStringer().object().key("version").value(VERSION).key("cardid")
                                            .value((Object) cardid).key("workshopid")
                                            .value((Object) workshopid).key("function")
                                            .value((Object) "getlink")
                                            .endObject().toString();
            return json;
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return null;

    }

    /**
     * Success needs a string "url"; if it is missing, the error code is read from the reply just
     * parsed. If the text is not JSON at all, json still holds the previous object or null; a null
     * makes the lookup throw, which is printed, and errorCode keeps its value.
     */
    private boolean parseLinkResponse(String response) {

        try {
            json = new JSONObject(response);
            url = json.getString("url");
            return true;

        } catch (JSONException e1) {

            try {
                errorCode = json.getInt("error");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Same keys as the link request plus sealno and vin, with function "checkseal".
     */
    private String buildCheckSealRequest(String workshopid, String cardid, String sealno, String vin) {

        try {
            String json = new JSONStringer().object().key("version").value(VERSION).key("cardid")
                                            .value((Object) cardid).key("workshopid")
                                            .value((Object) workshopid).key("function")
                                            .value((Object) "checkseal").key("sealno").value((Object) sealno)
                                            .key("vin").value((Object) vin).endObject().toString();

            return json;

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return null;

    }

    /**
     * True needs both "verified" and "update" as booleans and says only that the reply parsed; the
     * answer itself is in the flags. The flags are only ever set, never cleared, so a reused
     * instance keeps an earlier true, and if "update" is missing, verified may already be set
     * while false is returned.
     */
    private boolean parseCheckSealResponse(String response) {

        try {
            json = new JSONObject(response);
            if (json.getBoolean("verified")) {
                verified = true;
            }
            if (json.getBoolean("update")) {
                updated = true;
            }

            return true;
        } catch (JSONException e1) {
            try {
                errorCode = json.getInt("error");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Adds vin and function "getowner" to the common keys.
     */
    private String buildOwnerRequest(String workshopid, String cardid, String vin) {

        try {
            String json = new JSONStringer().object().key("version").value(VERSION).key("cardid")
                                            .value((Object) cardid).key("workshopid")
                                            .value((Object) workshopid).key("function")
                                            .value((Object) "getowner").key("vin").value((Object) vin)
                                            .endObject().toString();
            return json;

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;

    }

    /**
     * A "vehicle" or "owner" value that is not an object (null included) throws
     * ClassCastException, which the JSONException handler does not catch.
     */
    private boolean parseOwnerResponse(String response) {

        try {
            json = new JSONObject(response);
            JSONObject jsonVehicle = (JSONObject) json.get("vehicle");
            JSONObject jsonOwner = (JSONObject) json.get("owner");
            wildcard = json.getString("wildcard");

            // The vehicle field is assigned before its values are read, so a missing key leaves a
            // partly filled object behind getVehicle even though false is returned; wildcard is
            // likewise already set by then.
            vehicle = new VehicleData();
            vehicle.setManufacturer(jsonVehicle.getString("manufacturer"));
            vehicle.setType(jsonVehicle.getString("type"));
            vehicle.setVin(jsonVehicle.getString("vin"));
            vehicle.setVrn(jsonVehicle.getString("vrn"));

            // Uses the mapper that the constructor stored.
            owner = context.fromJson(jsonOwner);

            return true;
        } catch (JSONException e1) {

            try {
                errorCode = json.getInt("error");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return false;
        }

    }

    /**
     * Nests vehicle, workshop, inspection and device objects under the top level. Some keys differ
     * from the getter names (plombe for the workshop seal, name for the technician, cardaddress
     * for the address supplement, date for the calibration time), and parseInspection reads the
     * same keys, so both must change together. A null anywhere in the calibration getter chains
     * throws, which is printed, and null is returned.
     */
    private String buildSaveRequest(String workshopid, String wildcard, CalibrationData calibration) {

        try {
            // Fetches the same singleton the constructor already stored.
            context =
                    CustomerJsonMapper.getInstance();

            String json = "";
            // The owner comes back as a JSONString, which the stringer writes out verbatim as
            // ready-made JSON rather than quoting it as text.
            JSONString jsonOwner = context.toJson(calibration.getOwner());

            json =
                    new JSONStringer().object().key("version").value(VERSION).key("cardid")
                                        .value((Object) calibration.getWorkshop().getCardNumber()).key("workshopid")
                                        .value((Object) workshopid).key("function").value((Object) "saveinspection")
                                        .key("vehicle").object().key("vin").value((Object) calibration.getVehicleData().getVin()).key("vrn")
                                        .value((Object) calibration.getVehicleData().getVrn()).key("manufacturer")
                                        .value((Object) calibration.getVehicleData().getManufacturer())
                                        .key("type").value((Object) calibration.getVehicleData().getType())
                                        .endObject().key("owner")
                                        .value(jsonOwner).key("workshop")
                                        .object().key("company")
                                        .value((Object) calibration.getWorkshop().getCompany())
                                        .key("plombe").value((Object) calibration.getWorkshop().getSeal())
                                        .key("name").value((Object) calibration.getWorkshop().getTechnicianName())
                                        .key("address").value((Object) calibration.getWorkshop().getAddress())
                                        .key("cardaddress").value((Object) calibration.getWorkshop().getAddressSupplement())
                                        .key("zip").value((Object) calibration.getWorkshop().getZip())
                                        .key("city").value((Object) calibration.getWorkshop().getCity())
                                        .key("country").value((Object) calibration.getWorkshop().getCountry())
                                        .key("phone").value((Object) calibration.getWorkshop().getPhone())
                                        .key("fax").value((Object) calibration.getWorkshop().getFax())
                                        .key("email").value((Object) calibration.getWorkshop().getEmail())
                                        .endObject()
                                        .key("inspection").object().key("date")
                                        .value(calibration.getCalibrationTime()).key("sealno")
                                        .value((Object) calibration.getManipulationData().getSealNo())
                                        .key("certificate")
                                        .value((Object) calibration.getManipulationData().getCertificate()).key("reason")
                                        .value(calibration.getManipulationData().getReason())
                                        .endObject().key("device").object().key("manufacturer")
                                        .value((Object) calibration.getVehicleData().getTacho().getManufacturer())
                                        .key("type").value((Object) calibration.getVehicleData().getTacho().getType())
                                        .key("serialno").value((Object) calibration.getVehicleData().getTacho().getSerialNo())
                                        .key("sensor").object().key("manufacturer").value((Object) calibration.getVehicleData().getSensor().getManufacturer())
                                        .key("serialno").value((Object) calibration.getVehicleData().getSensor().getSerialNo()).endObject()
                                        .endObject().key("wildcard").value((Object) wildcard).endObject().toString();
            return json;

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return null;
    }

    /**
     * workshopId is cleared first, so a failed parse never leaves an id from an earlier reply. The
     * method returns the saved field, which is only ever set, so an earlier true carries over; if
     * "saved" is true but "workshopid" is missing, the flag stays true while false is returned.
     */
    private boolean parseSaveResponse(String response) {

        try {
            workshopId = null;
            json = new JSONObject(response);
            if (json.getBoolean("saved")) {
                saved = true;
            }
            workshopId = json.getString("workshopid");
            return saved;
        } catch (JSONException e1) {

            try {
                errorCode = json.getInt("error");
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            return false;
        }
    }

    /**
     * The mapper is fetched here so the owner parser and parseInspection can use it without a save
     * request having been built first.
     */
    public ServerRequest(int requestType) {
        this.requestType = requestType;
        context = CustomerJsonMapper.getInstance();
    }

    public String createLinkRequest(String workshopid, String cardid) {
        if (requestType == REQUEST_LINK) {
            String result = buildLinkRequest(workshopid, cardid);
            return result;
        } else {
            return null;
        }
    }

    public String createOwnerRequest(String workshopid, String cardid, String param) {
        if (requestType == REQUEST_OWNER) {
            String result = buildOwnerRequest(workshopid, cardid, param);
            return result;
        } else {
            return null;
        }
    }

    public String createCheckSealRequest(String workshopid, String cardid, String sealno, String vin) {
        if (requestType == REQUEST_CHECK_SEAL) {
            String result = buildCheckSealRequest(workshopid, cardid, sealno, vin);
            return result;
        } else {
            return null;
        }
    }

    public String createSaveRequest(String workshopid, CalibrationData calibration) {
        if (requestType == REQUEST_SAVE) {
            // Save requests built through this method always carry an empty wildcard string.
            String result = buildSaveRequest(workshopid, "", calibration);
            return result;
        } else {
            return null;
        }
    }

    /**
     * An unknown request type returns false without touching any field.
     */
    public boolean handleResponse(String response) {

        switch (requestType) {
            case REQUEST_LINK:
                return parseLinkResponse(response);

            case REQUEST_CHECK_SEAL:
                return parseCheckSealResponse(response);

            case REQUEST_OWNER:
                return parseOwnerResponse(response);

            case REQUEST_SAVE:
                return parseSaveResponse(response);

            default:
                return false;
        }
    }

    public String getUrl() {
        return url;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isUpdated() {
        return updated;
    }

    public Customer getOwner() {
        return owner;
    }

    public String getWildcard() {
        return wildcard;
    }

    public VehicleData getVehicle() {
        return vehicle;
    }

    public String getWorkshopId() {
        return workshopId;
    }

    public boolean isSaved() {
        return saved;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Expects the save request layout. The local json shadows the field, so errorCode and the
     * stored reply are left untouched. Any exception, including a ClassCastException for a section
     * that is not an object, is printed; the result is null if parsing fails before the
     * CalibrationData is created, and otherwise a partly filled object.
     */
    public CalibrationData parseInspection(String jsonString) {
        CalibrationData inspection = null;
        try {
            JSONObject json = new JSONObject(jsonString);
            JSONObject jsonvehicle = (JSONObject) json.get("vehicle");
            Customer customer = context.fromJson((JSONObject) json.get("owner"));
            JSONObject jsonworkshop = (JSONObject) json.get("workshop");
            JSONObject jsoninspection = (JSONObject) json.get("inspection");
            JSONObject jsondevice = (JSONObject) json.get("device");
            JSONObject jsonsensor = (JSONObject) jsondevice.get("sensor");

            inspection = new CalibrationData();

            // Beide folgenden Werte werden aus demselben date gesetzt.
            inspection.setNextCalibrationTime(jsoninspection.getLong("date"));
            inspection.setCalibrationTime(jsoninspection.getLong("date"));

            // cardid is read from the top level, where buildSaveRequest writes it, not from the
            // workshop section.
            inspection.getWorkshop().setCardNumber(json.getString("cardid"));
            inspection.getVehicleData().setVin(jsonvehicle.getString("vin"));
            inspection.getVehicleData().setVrn(jsonvehicle.getString("vrn"));
            inspection.getVehicleData().setManufacturer(jsonvehicle.getString("manufacturer"));
            inspection.getVehicleData().setType(jsonvehicle.getString("type"));
            inspection.getOwner().copyFrom(customer);
            inspection.getWorkshop().setCompany(jsonworkshop.getString("company"));
            inspection.getWorkshop().setSeal(jsonworkshop.getString("plombe"));
            inspection.getWorkshop().setTechnicianName(jsonworkshop.getString("name"));
            inspection.getWorkshop().setAddress(jsonworkshop.getString("address"));
            inspection.getWorkshop().setAddressSupplement(jsonworkshop.getString("cardaddress"));
            inspection.getWorkshop().setZip(jsonworkshop.getString("zip"));
            inspection.getWorkshop().setCity(jsonworkshop.getString("city"));
            inspection.getWorkshop().setCountry(jsonworkshop.getString("country"));
            inspection.getWorkshop().setPhone(jsonworkshop.getString("phone"));
            inspection.getWorkshop().setFax(jsonworkshop.getString("fax"));
            inspection.getWorkshop().setEmail(jsonworkshop.getString("email"));
            inspection.getManipulationData().setSealNo(jsoninspection.getString("sealno"));
            inspection.getManipulationData().setCertificate(jsoninspection.getString("certificate"));
            inspection.getManipulationData().setReason(jsoninspection.getInt("reason"));
            inspection.getVehicleData().getTacho().setManufacturer(jsondevice.getString("manufacturer"));
            inspection.getVehicleData().getTacho().setType(jsondevice.getString("type"));
            inspection.getVehicleData().getTacho().setSerialNo(jsondevice.getString("serialno"));
            inspection.getVehicleData().getSensor().setManufacturer(jsonsensor.getString("manufacturer"));
            inspection.getVehicleData().getSensor().setSerialNo(jsonsensor.getString("serialno"));

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return inspection;
    }
}
