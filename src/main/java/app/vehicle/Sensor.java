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

	@Override
	public Object clone() {
		Sensor retVal = new Sensor(isAnalog);
		retVal.manufacturer = manufacturer;
		retVal.serialNo = serialNo;
		return retVal;
	}

	public String toProperties() {
		String property = "";
		property += "sensor.manufacturer=" + this.manufacturer + "\n";
		property += "sensor.serialNo=" + this.serialNo + "\n";
		return property;
	}

	/**
	 * A missing key gives "".
	 */
	public void loadProperties( String property ) {
		try {
			Properties properties = new Properties();
			properties.load(new StringReader(property));

			this.manufacturer = properties.getProperty("sensor.manufacturer", "");
			this.serialNo = properties.getProperty("sensor.serialNo", "");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Map toMap() {
		Map map = new HashMap();
		map.put("SENSOR_MANUFACTURER", manufacturer);
		map.put("SENSOR_SERIALNO", serialNo);
		return map;
	}
}
