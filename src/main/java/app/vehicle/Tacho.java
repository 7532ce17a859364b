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

	public long getOdometerBefore() {
		return data.odometerBefore;
	}

	public void setOdometerBefore(long value) {
		data.odometerBefore = value;
	}

	public long getOdometerAfter() {
		return data.odometerAfter;
	}

	public void setOdometerAfter(long value) {
		data.odometerAfter = value;
	}

	public long getSpeedRange() {
		return data.speedRange;
	}

	public void setSpeedRange(long value) {
		data.speedRange = value;
	}

	public long getMeasurementRange() {
		return data.measurementRange;
	}

	public void setMeasurementRange(long value) {
		data.measurementRange = value;
	}

	public String getApprovalNo() {
		return data.tachoApprovalNo;
	}

	public void setApprovalNo(String value) {
		data.tachoApprovalNo = value;
	}

	public String getManufacturingDate() {
		return data.tachoManufacturingDate;
	}

	public void setManufacturingDate(String value) {
		data.tachoManufacturingDate = value;
	}

	public boolean isMechTco() {
		return data.mechTco;
	}

	public void setMechTco(boolean mechTco) {
		data.mechTco = mechTco;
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
