/*
 * Holds the technician, card and workshop data of a workshop card as plain package-visible fields,
 * and converts them three ways: to a properties text, back from such text, and to a map keyed by
 * upper-case names. toProperties and loadProperties use the same "workshop." keys in the same
 * order, so each key written is a key read. The analog flag is outside all three conversions and
 * only clone carries it. Every string field starts as "", so a fresh holder yields empty values
 * rather than null.
 */
package app.vehicle;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Field holder of WorkshopCard: technician, card and workshop data.
 */
class WorkshopCardFields implements Cloneable {
	/**
	 * Neither written, read nor mapped. A load therefore keeps its current value, and only clone
	 * copies it.
	 */
	boolean analog = false;
	/**
	 * Starting each string as "" means a fresh holder writes lines such as
	 * "workshop.technicianName=" and map entries with empty values, never null.
	 */
	String technicianName = "";
	String cardNumber = "";
	String workshopApproval = "";
	String workshopQualification = "";
	String technicianAuthorisationNo = "";
	String company = "";
	String seal = "";
	String address = "";
	String addressSupplement = "";
	String street = "";
	String zip = "";
	String city = "";
	String country = "";
	String phone = "";
	String fax = "";
	String email = "";
	String authorityName = "";
	String option1 = "";
	String option2 = "";
	String cardIssuer = "";

	@Override
	protected Object clone() {
		// Builds a new instance and copies each field instead of calling super.clone, so no
		// CloneNotSupportedException can arise. The copies share the immutable strings, and a
		// later assignment in one holder does not show in the other.
		WorkshopCardFields retVal = new WorkshopCardFields();

		retVal.analog = analog;
		retVal.technicianName = technicianName;
		retVal.cardNumber = cardNumber;
		retVal.workshopApproval = workshopApproval;
		retVal.workshopQualification = workshopQualification;
		retVal.technicianAuthorisationNo = technicianAuthorisationNo;
		retVal.company = company;
		retVal.seal = seal;
		retVal.address = address;
		retVal.addressSupplement = addressSupplement;
		retVal.street = street;
		retVal.zip = zip;
		retVal.city = city;
		retVal.country = country;
		retVal.phone = phone;
		retVal.fax = fax;
		retVal.email = email;
		retVal.authorityName = authorityName;
		retVal.option1 = option1;
		retVal.option2 = option2;
		retVal.cardIssuer = cardIssuer;

		return retVal;
	}

	/**
	 * Writes every field except the analog flag; the card number as stored, so "ANALOG" for
	 * analog devices.
	 */
	public String toProperties() {
		// Each line is key=value ending in "\n", with values appended as they are. For example,
		// zip "12345" gives the line "workshop.zip=12345".
		String property = "";
		property += "workshop.technicianName=" + technicianName + "\n";
		property += "workshop.cardNumber=" + cardNumber + "\n";
		property += "workshop.workshopApproval=" + workshopApproval + "\n";
		property += "workshop.workshopQualification=" + workshopQualification + "\n";
		property += "workshop.technicianAuthorisationNo=" + technicianAuthorisationNo + "\n";
		property += "workshop.company=" + company + "\n";
		property += "workshop.seal=" + seal + "\n";
		property += "workshop.address=" + address + "\n";
		property += "workshop.addressSupplement=" + addressSupplement + "\n";
		property += "workshop.street=" + street + "\n";
		property += "workshop.zip=" + zip + "\n";
		property += "workshop.city=" + city + "\n";
		property += "workshop.country=" + country + "\n";
		property += "workshop.phone=" + phone + "\n";
		property += "workshop.fax=" + fax + "\n";
		property += "workshop.email=" + email + "\n";
		property += "workshop.authorityName=" + authorityName + "\n";
		property += "workshop.option1=" + option1 + "\n";
		property += "workshop.option2=" + option2 + "\n";
		property += "workshop.cardIssuer=" + cardIssuer + "\n";
		return property;
	}

	/**
	 * A missing key gives "".
	 */
	public void loadProperties( String property ) {
		try {
			Properties properties = new Properties();
			// Fields are assigned only after load returns, so a load that throws leaves every
			// field as it was.
			properties.load(new StringReader(property));

			// Every string field is replaced, which makes a load a full overwrite rather than a
			// partial update. The analog flag is not read and keeps its value.
			technicianName = properties.getProperty("workshop.technicianName", "");
			cardNumber = properties.getProperty("workshop.cardNumber", "");
			workshopApproval = properties.getProperty("workshop.workshopApproval", "");
			workshopQualification = properties.getProperty("workshop.workshopQualification", "");
			technicianAuthorisationNo = properties.getProperty("workshop.technicianAuthorisationNo", "");
			company = properties.getProperty("workshop.company", "");
			seal = properties.getProperty("workshop.seal", "");
			address = properties.getProperty("workshop.address", "");
			addressSupplement = properties.getProperty("workshop.addressSupplement", "");
			street = properties.getProperty("workshop.street", "");
			zip = properties.getProperty("workshop.zip", "");
			city = properties.getProperty("workshop.city", "");
			country = properties.getProperty("workshop.country", "");
			phone = properties.getProperty("workshop.phone", "");
			fax = properties.getProperty("workshop.fax", "");
			email = properties.getProperty("workshop.email", "");
			authorityName = properties.getProperty("workshop.authorityName", "");
			option1 = properties.getProperty("workshop.option1", "");
			option2 = properties.getProperty("workshop.option2", "");
			cardIssuer = properties.getProperty("workshop.cardIssuer", "");
		} catch (IOException e) {
			// The error is only printed, and the caller gets no sign that nothing was loaded.
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new raw HashMap on each call, with twenty entries and no analog flag. Its keys
	 * differ from the property keys: most carry a WORKSHOP_ prefix, but the technician and card
	 * fields do not. For example, company becomes WORKSHOP_COMPANY and cardIssuer becomes
	 * CARD_ISSUER.
	 */
	public Map toMap() {
		Map map = new HashMap();
		map.put("TECHNICIAN_NAME", technicianName);
		map.put("CARD_NUMBER", cardNumber);
		map.put("WORKSHOP_APPROVAL", workshopApproval);
		map.put("WORKSHOP_QUALIFICATION", workshopQualification);
		map.put("TECHNICIAN_AUTHORISATION_NO", technicianAuthorisationNo);
		map.put("WORKSHOP_COMPANY", company);
		map.put("WORKSHOP_SEAL", seal);
		map.put("WORKSHOP_ADDRESS", address);
		map.put("WORKSHOP_ADDRESS_SUPPLEMENT", addressSupplement);
		map.put("WORKSHOP_STREET", street);
		map.put("WORKSHOP_ZIP", zip);
		map.put("WORKSHOP_CITY", city);
		map.put("WORKSHOP_COUNTRY", country);
		map.put("WORKSHOP_PHONE", phone);
		map.put("WORKSHOP_FAX", fax);
		map.put("WORKSHOP_EMAIL", email);
		// The map key is shortened here, so authorityName maps to WORKSHOP_AUTHORITY, not
		// WORKSHOP_AUTHORITY_NAME.
		map.put("WORKSHOP_AUTHORITY", authorityName);
		map.put("WORKSHOP_OPTION1", option1);
		map.put("WORKSHOP_OPTION2", option2);
		map.put("CARD_ISSUER", cardIssuer);
		return map;
	}
}
