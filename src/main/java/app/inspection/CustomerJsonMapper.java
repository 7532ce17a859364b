package app.inspection;

import app.vehicle.Customer;
import org.json.JSONObject;
import org.json.JSONString;
import org.json.JSONStringer;

/**
 * Turns a vehicle owner into the "owner" object of the online inspection server and back.
 */
public class CustomerJsonMapper {

    private static CustomerJsonMapper instance;

    private CustomerJsonMapper() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized CustomerJsonMapper getInstance() {
        if (instance == null) {
            instance = new CustomerJsonMapper();
        }
        return instance;
    }

    /**
     * The owner as a JSON object, ready to be written as it is into a request.
     */
    public JSONString toJson(Customer customer) {
        // Always writes all nine keys, in this order. fromJson expects the same names.
        String json = new JSONStringer().object()
                                       .key("company").value(customer.getCompany())
                                       .key("name").value(customer.getName())
                                       .key("address").value(customer.getAddress())
                                       .key("zip").value(customer.getZip())
                                       .key("city").value(customer.getCity())
                                       .key("country").value(customer.getCountry())
                                       .key("phone").value(customer.getPhone())
                                       .key("fax").value(customer.getFax())
                                       .key("email").value(customer.getEmail())
                                       .endObject().toString();
        // Returned as a JSONString, so org.json inserts the text verbatim when it is put into
        // another object, not as a quoted string.
        return new StringHolder(json);
    }

    /**
     * Throws JSONException when a field is missing or not a string.
     */
    public Customer fromJson(JSONObject json) {
        // Every field is required. The first missing or non-string one aborts with JSONException,
        // and no partial customer is returned.
        Customer customer = new Customer();
        customer.setCompany(json.getString("company"));
        customer.setName(json.getString("name"));
        customer.setAddress(json.getString("address"));
        customer.setZip(json.getString("zip"));
        customer.setCity(json.getString("city"));
        customer.setCountry(json.getString("country"));
        customer.setPhone(json.getString("phone"));
        customer.setFax(json.getString("fax"));
        customer.setEmail(json.getString("email"));
        return customer;
    }
}
