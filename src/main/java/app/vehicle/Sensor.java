package app.vehicle;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The motion sensor of the vehicle: manufacturer, serial number, nation and manufacturing date
 * ("MM / YY").
 */
public class Sensor implements Cloneable {
	private String manufacturer = "";
	private String serialNo = "";
	private String nation = "";
	private String manufactureDate = "";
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

	public void setNation(String nation) {
		this.nation = nation;
	}

	public void setManufactureDate(String manufactureDate) {
		this.manufactureDate = manufactureDate;
	}

	@Override
	public Object clone() {
		Sensor retVal = new Sensor(isAnalog);
		retVal.manufacturer = manufacturer;
		retVal.serialNo = serialNo;
		retVal.nation = nation;
		retVal.manufactureDate = manufactureDate;
		return retVal;
	}

	public String toProperties() {
		String property = "";
		property += "sensor.manufacturer=" + this.manufacturer + "\n";
		property += "sensor.serialNo=" + this.serialNo + "\n";
		property += "sensor.nation=" + this.nation + "\n";
		property += "sensor.manufactureDate=" + this.manufactureDate + "\n";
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
			this.nation = properties.getProperty("sensor.nation", "");
			this.manufactureDate = properties.getProperty("sensor.manufactureDate", "");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Map toMap() {
		Map map = new HashMap();
		map.put("SENSOR_MANUFACTURER", manufacturer);
		map.put("SENSOR_SERIALNO", serialNo);
		map.put("SENSOR_NATION", nation);
		map.put("SENSOR_MANUFACTURING_DATE", manufactureDate);
		return map;
	}
}
