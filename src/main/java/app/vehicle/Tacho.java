/*
 * Presents a tachograph through getters and setters that mostly read and write the fields of an
 * inner TachoDetails. Nation, identification number and manufacturer code are kept here, with -1
 * meaning an unset number, and have setters only. toProperties appends three "tacho." lines after
 * the details' own lines, and loadProperties lets the details read the same text first and then
 * reads those three keys. toMap extends the details' map and shows a negative number as "".
 */
package app.vehicle;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.Properties;

/**
 * Wraps a TachoDetails record: the tachograph's identity and readings. The manufacturer is the
 * brand and the serial number is the tacho number. The nation, the identification number (the
 * extended serial number as one number) and the manufacturer code come from a workshop card's
 * calibration record.
 */
public class Tacho implements Cloneable {
	/**
	 * clone gives the copy its own cloned TachoDetails, so changing one Tacho does not change the
	 * other.
	 */
	private TachoDetails data;
	private String nation = "";
	/**
	 * -1 means not set for both numbers; toMap turns any negative value into "".
	 */
	private long identificationNumber = -1;
	private int manufacturerCode = -1;

	/**
	 * The analog flag is held only by TachoDetails; clone reads it back from there.
	 */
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

	public void setNation(String nation) {
		this.nation = nation;
	}

	public void setIdentificationNumber(long identificationNumber) {
		this.identificationNumber = identificationNumber;
	}

	public void setManufacturerCode(int manufacturerCode) {
		this.manufacturerCode = manufacturerCode;
	}

	@Override
	public Object clone() {
		// The details created by this constructor are replaced at once by a clone of this object's
		// details.
		Tacho retVal = new Tacho(data.isAnalog);
		retVal.data = (TachoDetails)data.clone();
		retVal.nation = nation;
		retVal.identificationNumber = identificationNumber;
		retVal.manufacturerCode = manufacturerCode;
		return retVal;
	}

	public String toProperties() {
		// With nation "D", number 12345 and no code, the lines added are "tacho.nation=D",
		// "tacho.identificationNumber=12345" and "tacho.manufacturerCode=-1".
		return data.toProperties() + "tacho.nation=" + nation + "\n"
				+ "tacho.identificationNumber=" + identificationNumber + "\n"
				+ "tacho.manufacturerCode=" + manufacturerCode + "\n";
	}

	public void loadProperties( String property ) {
		// The details read their own keys first from the same text; the three keys of this class
		// are then read separately.
		data.loadProperties(property);
		try {
			Properties properties = new Properties();
			properties.load(new StringReader(property));
			nation = properties.getProperty("tacho.nation", "");
			// A missing key gives -1; a value that is not a number throws NumberFormatException,
			// which the IOException handler does not catch.
			identificationNumber = Long.parseLong(properties.getProperty("tacho.identificationNumber", "-1"));
			manufacturerCode = Integer.parseInt(properties.getProperty("tacho.manufacturerCode", "-1"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Map toMap() {
		// Adds three entries to the map TachoDetails returns and returns that same map.
		Map map = data.toMap();
		map.put("TACHO_NATION", nation);
		// 12345 becomes "12345" and -1 becomes "", so unset numbers print as empty on the report.
		map.put("TACHO_IDENTIFICATION_NUMBER", identificationNumber < 0 ? "" : Long.toString(identificationNumber));
		map.put("TACHO_MANUFACTURER_CODE", manufacturerCode < 0 ? "" : Integer.toString(manufacturerCode));
		return map;
	}
}
