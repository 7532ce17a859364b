/*
 * Wraps a WorkshopCardFields record of the workshop and technician, and forwards properties text,
 * map conversion and hashing to it. The analog flag in that record changes two accessors. While it
 * is set, setCardNumber stores the ANALOG marker instead of the given number, and getCardNumber
 * prefers the last card ID kept in the workshop report options. reset and clone keep the flag, and
 * the display helpers build short texts from the stored fields.
 */
package app.vehicle;

import context.AppContext;
import config.OptionStore;
import config.ServiceType;
import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

public class WorkshopCard implements Serializable, Cloneable {
	private static final long serialVersionUID = -8912023807941011351L;
	private WorkshopCardFields data = new WorkshopCardFields();
	
	public WorkshopCard() {
		data.analog = false;
	}
	
	public WorkshopCard( boolean isAnalog ) {
		data.analog = isAnalog;
	}
	
	public void setAnalog( boolean isAnalog ) {
		data.analog = isAnalog;
	}
	
	@Override
	public Object clone() {
		// The default constructor sets the flag false, but the cloned record that replaces data
		// brings back the original flag.
		WorkshopCard retVal = new WorkshopCard();
		retVal.data = (WorkshopCardFields)data.clone();
		return retVal;
	}
	
	public String getTechnicianName() {
		return data.technicianName;
	}
	public void setTechnicianName(String technicianName) {	
		this.data.technicianName = technicianName;
	}
	
	public String getCardNumber() {
		// analog devices use the last stored technician card ID, cut to 14 characters
		if (data.analog) {
			// The option store is read on each call, so a new ID saved there takes effect at once.
			OptionStore configIF = AppContext.getInstance().getOptionStore(
					ServiceType.WORKSHOPREPORT);
			String lastTechnicanCardID = configIF.getString(
					"workshop.lastcardid", "");

			if (lastTechnicanCardID.equals("") == false) {
				// Example: a 16-character ID returns its first 14 characters, and a 10-character
				// ID is returned whole.
				int end = lastTechnicanCardID.length();
				if (end >= 14)
					end = 14;
				return lastTechnicanCardID.substring(0, end);
			} else {
				return data.cardNumber;
			}
		} else {
			return data.cardNumber;
		}	
	}

	/**
	 * While analog, the argument is ignored and "ANALOG" is stored. Setting the flag afterwards
	 * does not rewrite the stored number, so the flag must be set first.
	 */
	public void setCardNumber(String cardNumber) {
		if (data.analog)
			data.cardNumber = "ANALOG";
		else
			data.cardNumber = cardNumber;
	}
	
	public String getWorkshopApproval() {
		return data.workshopApproval;
	}
	public void setWorkshopApproval(String workshopApproval) {
		this.data.workshopApproval = workshopApproval;
	}
	public String getWorkshopQualification() {
		return data.workshopQualification;
	}
	public void setWorkshopQualification(String workshopQualification) {
		this.data.workshopQualification = workshopQualification;
	}
	public String getTechnicianAuthorisationNo() {
		return data.technicianAuthorisationNo;
	}
	public void setTechnicianAuthorisationNo(String technicianAuthorisationNo) {
		this.data.technicianAuthorisationNo = technicianAuthorisationNo;
	}
	/** The authority the workshop is approved by, as set in the options. */
	public void setAuthorityName(String authorityName) {
		this.data.authorityName = authorityName;
	}
	/** The two extra lines of the options for the report. */
	public void setOption1(String option1) {
		this.data.option1 = option1;
	}
	public void setOption2(String option2) {
		this.data.option2 = option2;
	}
	/** The nation that issued the workshop card. */
	public void setCardIssuer(String cardIssuer) {
		this.data.cardIssuer = cardIssuer;
	}
	public String getCompany() {
		return data.company;
	}
	
	public void setCompany(String company) {
		this.data.company = company;
	}
	
	public String getSeal() {
		return data.seal;
	}
	
	public void setSeal(String seal) {
		this.data.seal = seal;
	}

	public String getAddress() {
		return data.address;
	}
	public void setAddress(String address) {
		this.data.address = address;
	}
	
	public String getAddressSupplement() {
		return data.addressSupplement;
	}
	
	public void setAddressSupplement(String addressSupplement) {
		this.data.addressSupplement = addressSupplement;
	}
	
	public String getStreet() {
		return data.street;
	}
	public void setStreet(String street) {
		this.data.street = street;
	}
	public String getZip() {
		return data.zip;
	}
	public void setZip(String zip) {
		this.data.zip = zip;
	}
	public String getCity() {
		return data.city;
	}
	public void setCity(String city) {
		this.data.city = city;
	}
	public String getCountry() {
		return data.country;
	}
	public void setCountry(String country) {
		this.data.country = country;
	}
	public String getPhone() {
		return data.phone;
	}
	public void setPhone(String phone) {
		this.data.phone = phone;
	}
	public String getFax() {
		return data.fax;
	}
	public void setFax(String fax) {
		this.data.fax = fax;
	}
	public String getEmail() {
		return data.email;
	}
	public void setEmail(String email) {
		this.data.email = email;
	}

	/**
	 * Replaces every field but the analog flag with the defaults of a new
	 * WorkshopCardFields.
	 */
	public void reset() {
		// The flag is saved before the record is replaced, because the new record starts with its
		// own default.
		boolean analog = data.analog;
		data = null;
		data = new WorkshopCardFields();
		data.analog = analog;
	}

	public String toProperties() {
		return data.toProperties();
	}

	public void loadProperties( String property ) {
		data.loadProperties(property);
	}

	public Map toMap() {
		return data.toMap();
	}

	/**
	 * Joins seal and company with " / ", skipping null or empty ones. For seal S and company C the
	 * result is "S / C", and with no seal it is just "C".
	 */
	public String getCompanyDisplay() {
		String retVal = "";
		
		if (data.seal != null && data.seal.length() != 0) {
			retVal = data.seal;
		}
		
		if (data.company != null && data.company.length() != 0) {
			if (retVal.trim().length() > 0)
				retVal += " / ";
			retVal += data.company;
		}
		
		return retVal;
	}
	
	public String getDisplayId() {
		String retVal = "";
		
		if (data.technicianName != null && data.technicianName.trim().length() != 0) {
			retVal =  data.technicianName;
		}
		
		// This reads the stored number, not getCardNumber, so the ID from the options never
		// appears here.
		if (data.cardNumber != null && data.cardNumber.trim().length() != 0) {
			// the "ANALOG" placeholder is not shown for GB and IE
			String country = Locale.getDefault().getCountry();
			if (!data.cardNumber.equals("ANALOG") || (!country.equals("GB") && !country.equals("IE"))) {
				if (retVal.trim().length() > 0)
					retVal += " / ";
				retVal += data.cardNumber;
			}
		}
		return retVal;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The result is 31 plus the record's hash, or 31 when data is null, so it follows whatever
		// the record's hashCode returns.
		result = prime * result + ((data == null) ? 0 : data.hashCode());
		return result;
	}
	
}
