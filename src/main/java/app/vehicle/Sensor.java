/*
 * Holds the motion sensor's identity strings and three sensor-type flags, plus an analog flag
 * fixed at construction. clone, toProperties and loadProperties cover the five strings and the
 * three flags; the analog flag travels only through the constructor, which clone calls with the
 * current value. toMap gives the report four of the strings, without the approval number and the
 * flags. The nation can be set but has no getter, so it leaves only through the properties text
 * and the map.
 */
package app.vehicle;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The motion sensor of the vehicle: manufacturer and serial number.
 */
public class Sensor implements Cloneable {
	private String manufacturer = "";
	private String serialNo = "";
	private String manufacturingDate = "";
	private String nation = "";
	private String approvalNo = "";
	/** The kind of sensor: Hall, encrypted (Krypto) or inductive. */
	private boolean hall = false;
	private boolean krypto = false;
	private boolean inductive = false;
	/**
	 * Set only by the constructor and not written to the properties text, so a loaded sensor keeps
	 * the value it was built with.
	 */
	private boolean isAnalog = false;

	public Sensor( boolean isAnalog ) {
		this.isAnalog = isAnalog;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getManufacturingDate() {
		return manufacturingDate;
	}

	public void setManufacturingDate(String manufacturingDate) {
		this.manufacturingDate = manufacturingDate;
	}

	public String getApprovalNo() {
		return approvalNo;
	}

	public void setApprovalNo(String approvalNo) {
		this.approvalNo = approvalNo;
	}

	public boolean isHall() {
		return hall;
	}

	public void setHall(boolean hall) {
		this.hall = hall;
	}

	public boolean isKrypto() {
		return krypto;
	}

	public void setKrypto(boolean krypto) {
		this.krypto = krypto;
	}

	public boolean isInductive() {
		return inductive;
	}

	public void setInductive(boolean inductive) {
		this.inductive = inductive;
	}

	/**
	 * There is no matching getter; the nation is read back only through toProperties and toMap.
	 */
	public void setNation(String nation) {
		this.nation = nation;
	}

	/**
	 * Passing isAnalog to the constructor is what carries that flag over, since the copy loop
	 * below does not set it.
	 */
	@Override
	public Object clone() {
		Sensor retVal = new Sensor(isAnalog);
		retVal.manufacturer = manufacturer;
		retVal.serialNo = serialNo;
		retVal.manufacturingDate = manufacturingDate;
		retVal.nation = nation;
		retVal.approvalNo = approvalNo;
		retVal.hall = hall;
		retVal.krypto = krypto;
		retVal.inductive = inductive;
		return retVal;
	}

	public String toProperties() {
		// Strings go out as they are and flags as "true" or "false"; a serial of 4711 gives the
		// line "sensor.serialNo=4711".
		String property = "";
		property += "sensor.manufacturer=" + this.manufacturer + "\n";
		property += "sensor.serialNo=" + this.serialNo + "\n";
		property += "sensor.manufacturingDate=" + this.manufacturingDate + "\n";
		property += "sensor.nation=" + this.nation + "\n";
		property += "sensor.approvalNo=" + this.approvalNo + "\n";
		property += "sensor.hall=" + Boolean.toString(this.hall) + "\n";
		property += "sensor.krypto=" + Boolean.toString(this.krypto) + "\n";
		property += "sensor.inductive=" + Boolean.toString(this.inductive) + "\n";
		return property;
	}

	/**
	 * A missing key gives "".
	 */
	public void loadProperties( String property ) {
		try {
			Properties properties = new Properties();
			// Keys of other parts in the same text are ignored, so a whole calibration's text can
			// be passed.
			properties.load(new StringReader(property));

			// A missing string key resets the field to "" rather than keeping its previous value.
			this.manufacturer = properties.getProperty("sensor.manufacturer", "");
			this.serialNo = properties.getProperty("sensor.serialNo", "");
			this.manufacturingDate = properties.getProperty("sensor.manufacturingDate", "");
			this.nation = properties.getProperty("sensor.nation", "");
			this.approvalNo = properties.getProperty("sensor.approvalNo", "");
			// Boolean.parseBoolean gives false for a missing key (null) and for anything but
			// "true" in any letter case, so an absent flag loads as false.
			this.hall = Boolean.parseBoolean(properties.getProperty("sensor.hall"));
			this.krypto = Boolean.parseBoolean(properties.getProperty("sensor.krypto"));
			this.inductive = Boolean.parseBoolean(properties.getProperty("sensor.inductive"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Map toMap() {
		// A new HashMap on each call, keyed SENSOR_*, with the four string values as they are.
		Map map = new HashMap();
		map.put("SENSOR_MANUFACTURER", manufacturer);
		map.put("SENSOR_SERIALNO", serialNo);
		map.put("SENSOR_NATION", nation);
		map.put("SENSOR_MANUFACTURING_DATE", manufacturingDate);
		return map;
	}
}
