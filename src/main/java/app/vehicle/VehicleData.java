/*
 * Holds the vehicle record of a test together with a Sensor and a Tacho, and converts the whole
 * set at once. toProperties writes the vehicle. keys and appends the sensor and tacho texts into
 * one properties text. loadProperties reads that same text and hands it on to sensor and tacho, so
 * their keys sit beside the vehicle ones. toMap merges the tacho and sensor maps with the vehicle
 * entries into one map keyed by upper-case names. clone copies the record with fresh sensor and
 * tacho copies.
 */
package app.vehicle;

import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

public class VehicleData {
	private String vin = "";
	private String vrn = "";
	private String manufacturer = "";
	private String vehicleType = "";
	private boolean vrnAvailable = true;
	private String workingSheetNumber = "";
	private String vehicleSerialNumber = "";
	private boolean ims = false;
	private boolean m1n1 = false;
	private boolean calibration57b = true;
	private boolean calibration57d = false;
	private Sensor sensor;
	private Tacho tacho;
	private boolean isAnalog = false;
	private boolean isAgb = false;
	private double grossWeight = -1;
	private Date immatriculationDate = null;
	private long vehicleTypeCode = -1;
	private int methodeId = -1;
	private String methode = "";
	private boolean adr = false;
	
	public VehicleData() {
		isAnalog = false;
		// Only the country of the default locale is checked, and only at construction; a later
		// locale change does not alter the flag.
		if (Locale.getDefault().getCountry().equalsIgnoreCase("CH"))
			calibration57d = true;

		sensor = new Sensor(isAnalog);
		tacho = new Tacho(isAnalog);
	}
	
	public VehicleData( boolean isAnalog ) {
		this.isAnalog = isAnalog;
		if (Locale.getDefault().getCountry().equalsIgnoreCase("CH"))
			calibration57d = true;
		
		sensor = new Sensor(isAnalog);
		tacho = new Tacho(isAnalog);
	}
	
	/**
	 * Only this object's flag changes; the sensor and tacho keep the flag they were built with.
	 */
	public void setAnalog( boolean isAnalog ) {
		this.isAnalog = isAnalog;
	}
	
	public boolean isAgb() {
		return isAgb;
	}

	public void setAgb( boolean isAgb ) {
		this.isAgb = isAgb;
	}

	public Sensor getSensor() {
		return sensor;
	}

	public void setSensor(Sensor data) {
		sensor = data;
	}

	public Tacho getTacho() {
		return tacho;
	}

	public void setTacho(Tacho data) {
		tacho = data;
	}

	public boolean getIms() {
		return ims;
	}

	public void setIms(boolean ims) {
		this.ims = ims;
	}

	public boolean getM1n1() {
		return m1n1;
	}

	public void setM1n1(boolean m1n1) {
		this.m1n1 = m1n1;
	}

	public boolean getCalibration57b() {
		return calibration57b;
	}

	public void setCalibration57b(boolean calibration57b) {
		this.calibration57b = calibration57b;
	}
	
	public boolean getCalibration57d() {
		return calibration57d;
	}

	public void setCalibration57d(boolean calibration57d) {
		this.calibration57d = calibration57d;
	}

	public String getVin() {
		return vin;
	}
	public void setVin(String vin) {
		this.vin = vin;
	}
	public String getVrn() {
		return vrn;
	}
	public void setVrn(String vrn) {
		this.vrn = vrn;
	}
	public String getManufacturer() {
		return manufacturer;
	}
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	public String getType() {
		return vehicleType;
	}
	public void setType(String type) {
		this.vehicleType = type;
	}

	public boolean isVrnAvailable() {
		return vrnAvailable;
	}

	public void setVrnAvailable(boolean vrnAvailable) {
		this.vrnAvailable = vrnAvailable;
	}

	public String getWorkingSheetNumber() {
		return workingSheetNumber;
	}

	public void setWorkingSheetNumber(String workingSheetNumber) {
		this.workingSheetNumber = workingSheetNumber;
	}

	public String getVehicleSerialNumber() {
		return this.vehicleSerialNumber;
	}

	public void setVehicleSerialNumber( String data ) {
		this.vehicleSerialNumber = data;
	}

	/**
	 * The double field is boxed on return; setGrossWeight unboxes its argument, so passing null
	 * throws NullPointerException.
	 */
	public Double getGrossWeight() {
		return this.grossWeight;
	}

	public void setGrossWeight( Double data ) {
		this.grossWeight = data;
	}

	public Date getImmatriculationDate() {
		return this.immatriculationDate;
	}

	public void setImmatriculationDate( Date data ) {
		this.immatriculationDate = data;
	}

	public long getVehicleTypeCode() {
		return this.vehicleTypeCode;
	}

	public void setVehicleTypeCode( long data ) {
		this.vehicleTypeCode = data;
	}

	public boolean isAdr() {
		return adr;
	}

	public void setAdr( boolean adr ) {
		this.adr = adr;
	}

	public String getMethode() {
		return methode;
	}

	public void setMethode( String data ) {
		methode = data;
	}
	
	public int getMethodeId() {
		return methodeId;
	}

	public void setMethodeId( int id ) {
		methodeId = id;
	}

	/**
	 * Joins vrn, vin, manufacturer and type with " / ", skipping null or blank ones. For example,
	 * vrn AB 1, a blank vin, manufacturer X and type T give "AB 1 / X / T". The null checks matter
	 * because loadProperties can leave these fields null.
	 */
	public String getDisplayId() {
		String retVal = "";
		
		if (vrn != null && vrn.trim().length() != 0) {
			retVal = vrn;
		}
		
		if (vin != null && vin.trim().length() != 0) {
			if (retVal.trim().length() > 0)
				retVal += " / ";
			retVal += vin;
		}

		if (manufacturer != null && manufacturer.trim().length() != 0) {
			if (retVal.trim().length() > 0)
				retVal += " / ";
			retVal += manufacturer;
		}

		if (vehicleType != null && vehicleType.trim().length() != 0) {
			if (retVal.trim().length() > 0)
				retVal += " / ";
			retVal += vehicleType;
		}

		return retVal;
	}

	/**
	 * Sensor and tacho are cloned, so the copy does not share them; the Date is the same object in
	 * both copies.
	 */
	@Override
	public Object clone() {
		// The constructor's CH check runs again, but its result is overwritten by the
		// calibration57d copy below, and the Sensor and Tacho it builds are replaced at once by
		// the clones.
		VehicleData retVal = new VehicleData(isAnalog);
		
		retVal.sensor = (Sensor)sensor.clone();
		retVal.tacho = (Tacho)tacho.clone();

		retVal.manufacturer = manufacturer;
		retVal.vehicleType = vehicleType;
		retVal.vin = vin;
		retVal.vrn = vrn;
		retVal.vrnAvailable = vrnAvailable;
		retVal.workingSheetNumber = workingSheetNumber;
		retVal.vehicleSerialNumber = vehicleSerialNumber;
		retVal.ims = ims;
		retVal.m1n1 = m1n1;
		retVal.calibration57b = calibration57b;
		retVal.calibration57d = calibration57d;
		retVal.isAgb = isAgb;
		retVal.isAnalog = isAnalog;
		retVal.grossWeight = grossWeight;
		retVal.immatriculationDate = immatriculationDate;
		retVal.vehicleTypeCode = vehicleTypeCode;
		retVal.methode = methode;
		retVal.methodeId = methodeId;
		retVal.adr = adr;

		return retVal;
	}
	
	public String toProperties() {
		String property = "";
		property = "vehicle.manufacturer=" + this.manufacturer + "\n";
		property += "vehicle.type=" + this.vehicleType + "\n";
		property += "vehicle.vin=" + this.vin + "\n";
		property += "vehicle.vrn=" + this.vrn + "\n";
		property += "vehicle.vrnAvailable=" + Boolean.toString(this.vrnAvailable) + "\n";
		// Properties.load ignores the extra blank lines after this key and the next.
		property += "vehicle.workingSheetNumber=" + this.workingSheetNumber + "\n\n";
		property += "vehicle.vehicleSerialNumber=" + this.vehicleSerialNumber + "\n\n";
		property += "vehicle.ims=" + Boolean.toString(this.ims) + "\n";
		property += "vehicle.m1n1=" + Boolean.toString(this.m1n1) + "\n";
		property += "vehicle.calibration57b=" + Boolean.toString(this.calibration57b) + "\n";
		property += "vehicle.calibration57d=" + Boolean.toString(this.calibration57d) + "\n";
		property += "vehicle.isAgb=" + Boolean.toString(this.isAgb) + "\n";
		property += "vehicle.isAnalog=" + Boolean.toString(this.isAnalog) + "\n";
		// Double.toString writes -1 as -1.0, which loadProperties parses back with parseDouble.
		property += "vehicle.vehicleGrossWeight=" + Double.toString(this.grossWeight) + "\n";
		// The date is written as milliseconds since the epoch, from Date.getTime.
		if (this.immatriculationDate != null)
			property += "vehicle.vehicleImmatriculationDate=" + Long.toString(this.immatriculationDate.getTime()) + "\n";
		else
			property += "vehicle.vehicleImmatriculationDate=-1\n";
		// The numeric code goes under vehicle.vehicleType, while the type text above uses
		// vehicle.type; loadProperties reads each under the same key.
		property += "vehicle.vehicleType=" + Long.toString(this.vehicleTypeCode) + "\n";
		property += "vehicle.adr=" + Boolean.toString(this.adr) + "\n";
		property += "vehicle.methode=" + this.methode + "\n";
		property += "vehicle.methodeId=" + this.methodeId + "\n";
		// Sensor and tacho text follow in the same string, so their keys must not clash with the
		// vehicle. keys or with each other, because Properties.load keeps only the last value for
		// a key.
		property += sensor.toProperties() + "\n";
		property += tacho.toProperties() + "\n";
		return property;
	}
	
	public void loadProperties( String property ) {
		try {
			Properties properties = new Properties();
			StringReader reader = new StringReader(property);
			
			properties.load(reader);
			
			// Missing text keys give null here, except vehicleSerialNumber, which falls back to an
			// empty string; methode below is also null when its key is missing.
			this.manufacturer = properties.getProperty("vehicle.manufacturer");
			this.vehicleType = properties.getProperty("vehicle.type");
			this.vin = properties.getProperty("vehicle.vin");
			this.vrn = properties.getProperty("vehicle.vrn");
			// Missing boolean keys give false, including vrnAvailable and calibration57b, whose
			// field defaults are true.
			this.vrnAvailable = Boolean.parseBoolean(properties.getProperty("vehicle.vrnAvailable"));
			this.workingSheetNumber = properties.getProperty("vehicle.workingSheetNumber");
			this.vehicleSerialNumber = properties.getProperty("vehicle.vehicleSerialNumber", "");
			this.ims = Boolean.parseBoolean(properties.getProperty("vehicle.ims"));
			this.m1n1 = Boolean.parseBoolean(properties.getProperty("vehicle.m1n1"));
			this.calibration57b = Boolean.parseBoolean(properties.getProperty("vehicle.calibration57b"));
			this.calibration57d = Boolean.parseBoolean(properties.getProperty("vehicle.calibration57d"));
			this.isAgb = Boolean.parseBoolean(properties.getProperty("vehicle.isAgb"));
			// Reading isAnalog here does not rebuild or update the sensor and tacho.
			this.isAnalog = Boolean.parseBoolean(properties.getProperty("vehicle.isAnalog"));
			this.grossWeight = Double.parseDouble(properties.getProperty("vehicle.vehicleGrossWeight", "-1"));
			
			// a missing date is stored as -1
			this.immatriculationDate = null;
			// Long.MIN_VALUE marks a missing key and -1 a date written as null, and both leave the
			// date null. Example: 0 gives a Date at the epoch.
			long date = Long.parseLong(properties.getProperty("vehicle.vehicleImmatriculationDate", Long.toString(Long.MIN_VALUE)));
			if (date > Long.MIN_VALUE && date != -1)
				this.immatriculationDate = new Date(date);
			
			this.vehicleTypeCode = Long.parseLong(properties.getProperty("vehicle.vehicleType", "-1"));
			
			this.adr = Boolean.parseBoolean(properties.getProperty("vehicle.adr", "FALSE"));
			this.methode = properties.getProperty("vehicle.methode");
			this.methodeId = Integer.parseInt(properties.getProperty("vehicle.methodeId", "-1"));
			
			// Sensor and tacho each parse the whole text themselves. If a vehicle value above
			// throws, they are not loaded at all, because only IOException is caught.
			sensor.loadProperties(property);
			tacho.loadProperties(property);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public Map toMap() {
        Map map = new HashMap();
        
        // Without grouping, a weight of 18000.0 becomes "18000" and 7500.25 becomes "7500.25",
        // with the decimal sign of the default locale.
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setGroupingUsed(false);
        
        // Medium date style of the default locale, read in UTC, so the printed day does not depend
        // on the machine's time zone.
        DateFormat df = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        
        map.put("VIN", vin);
        map.put("VRN", vrn);
        map.put("VEHICLE_MANUFACTURER", manufacturer);
        map.put("VEHICLE_TYPE", vehicleType);
        map.put("WORKING_SHHEET_NUMBER", workingSheetNumber);
        map.put("VEHICLE_SERIAL_NUMBER", vehicleSerialNumber);
        map.put("VEHICLE_IS_ANALOG", Boolean.toString(isAnalog).toUpperCase());
        
		// Later puts replace earlier ones on equal keys: sensor entries win over tacho ones, and
		// the vehicle entries put after them win over both.
		map.putAll( tacho.toMap());
		map.putAll( sensor.toMap());
        
        map.put("INDEPENDENT_MOVEMENT_SIGNAL", Boolean.toString(ims).toUpperCase());
        
        map.put("CALIBRATION_57b", Boolean.toString(calibration57b).toUpperCase());
        map.put("CALIBRATION_57d", Boolean.toString(calibration57d).toUpperCase());
        
        map.put("M1N1", Boolean.toString(m1n1).toUpperCase());
        
        // Stored as a boxed Integer, not a string, unlike most values in this map.
        map.put("MATHODE_ID", methodeId);
        
        if (grossWeight < 0)
        	map.put("VEHICLE_GROSS_WEIGHT", "");
        else
        	map.put("VEHICLE_GROSS_WEIGHT", format.format(grossWeight));
        if (immatriculationDate == null)
        	map.put("VEHICLE_IMMATRICULATION_DATE", "");
        else
        	map.put("VEHICLE_IMMATRICULATION_DATE", df.format(immatriculationDate));
		// Unlike the gross weight, an unset code shows as "-1" rather than as an empty string.
		map.put("VEHICLE_TYPE2", Long.toString(vehicleTypeCode));
		map.put("VEHICLE_METHODE", methode);
		map.put("VEHICLE_ADR", Boolean.toString(adr).toUpperCase());
        
        return map;
	}
}
