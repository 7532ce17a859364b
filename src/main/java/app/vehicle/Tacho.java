package app.vehicle;

import java.util.Map;

/**
 * Wraps a TachoDetails record: the tachograph's identity and readings. The manufacturer is the
 * brand and the serial number is the tacho number.
 */
public class Tacho implements Cloneable {
	private TachoDetails data;

	public Tacho( boolean isAnalog ) {
		data = new TachoDetails(isAnalog);
	}

	public String getManufacturer() {
		return data.tachoBrand;
	}

	public void setManufacturer(String manufacturer) {
		data.tachoBrand = manufacturer;
	}

	public String getType() {
		return data.tachoType;
	}

	public void setType(String type) {
		data.tachoType = type;
	}

	public String getSerialNo() {
		return data.tachoNumber;
	}

	public void setSerialNo(String serialNo) {
		data.tachoNumber = serialNo;
	}

	@Override
	public Object clone() {
		Tacho retVal = new Tacho(data.isAnalog);
		retVal.data = (TachoDetails)data.clone();
		return retVal;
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
}
