/*
 * Holds tachograph identity texts and counter values and converts them to two forms. toProperties
 * writes a properties text under the tacho. prefix, and loadProperties reads the same keys back.
 * toMap builds a map keyed by upper-case names. isAnalog is neither written nor read. Numbers
 * start at -1, and toMap shows a negative odometer or measurement range as an empty string rather
 * than as -1.
 */
package app.vehicle;

import java.io.IOException;
import java.io.StringReader;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

class TachoDetails {
	protected String tachoType = "";
	protected String tachoNumber = "";
	protected String tachoManufacturingDate = "";
	protected String tachoBrand = "";
	protected String tachoApprovalNo = "";
	
    protected long odometerBefore = -1;
    protected long odometerAfter = -1;
    protected long speedRange = -1;
    protected long deviceChange = -1;
    
    protected boolean isAnalog = false;
    
    protected boolean mechTco = false;
	protected long measurementRange = -1;
	
	public TachoDetails( boolean isAnalog ) {
		this.isAnalog = isAnalog;
	}
	
	/**
	 * Every field is copied.
	 */
	@Override
	protected Object clone() {
		TachoDetails retVal = new TachoDetails(isAnalog);
		
		retVal.odometerBefore = odometerBefore;
		retVal.odometerAfter = odometerAfter;
		retVal.speedRange = speedRange;
		retVal.deviceChange = deviceChange;
		retVal.tachoNumber = tachoNumber;
		retVal.tachoType = tachoType;
		retVal.tachoManufacturingDate = tachoManufacturingDate;
		retVal.tachoBrand = tachoBrand;
		retVal.isAnalog = isAnalog;
		retVal.mechTco = mechTco;
		retVal.tachoApprovalNo = tachoApprovalNo;
		retVal.measurementRange = measurementRange;

		return retVal;
	}
	
	public String toProperties() {
		String property = "";
		property = "tacho.odometerBefore=" + Long.toString(odometerBefore) + "\n";
		property += "tacho.odometerAfter=" + Long.toString(odometerAfter) + "\n";
		property += "tacho.speedRange=" + Long.toString(speedRange) + "\n";
		property += "tacho.tachoNumber=" + this.tachoNumber + "\n";
		property += "tacho.tachoType=" + this.tachoType + "\n";
		property += "tacho.tachoManufacturingDate=" + this.tachoManufacturingDate + "\n";
		property += "tacho.tachoBrand=" + this.tachoBrand + "\n";
		property += "tacho.deviceChange=" + Long.toString(deviceChange) + "\n";
		property += "tacho.mechTco=" + Boolean.toString(mechTco) + "\n";
		property += "tacho.tachoApprovalNo=" + this.tachoApprovalNo + "\n";
		property += "tacho.measurementRange=" + Long.toString(measurementRange) + "\n";
		return property;
	};
	
	public void loadProperties( String property ) {
		try {
			Properties properties = new Properties();
			StringReader reader = new StringReader(property);
			
			properties.load(reader);

            // The four counter keys have no default. If one is missing, Long.parseLong(null)
            // throws NumberFormatException, which the IOException catch does not stop, and the
            // fields assigned before it keep their new values.
            this.odometerBefore = Long.parseLong(properties.getProperty("tacho.odometerBefore"));
            this.odometerAfter = Long.parseLong(properties.getProperty("tacho.odometerAfter"));
            this.speedRange = Long.parseLong(properties.getProperty("tacho.speedRange"));
            // Missing text keys give null here; only tachoApprovalNo falls back to an empty
            // string, and measurementRange falls back to -1.
            this.tachoNumber = properties.getProperty("tacho.tachoNumber");
            this.tachoType = properties.getProperty("tacho.tachoType");
            this.tachoManufacturingDate = properties.getProperty("tacho.tachoManufacturingDate");
            this.tachoBrand = properties.getProperty("tacho.tachoBrand");
            this.deviceChange = Long.parseLong(properties.getProperty("tacho.deviceChange"));

            // A missing key or any value other than true, in any case, gives false.
            this.mechTco = Boolean.parseBoolean(properties.getProperty("tacho.mechTco"));
			this.tachoApprovalNo = properties.getProperty("tacho.tachoApprovalNo", "");
			this.measurementRange = Long.parseLong(properties.getProperty("tacho.measurementRange", "-1"));

		} catch (IOException e) {
			e.printStackTrace();
		}		
}

public Map toMap() {
	Map map = new HashMap();
	
	// With grouping off, 123456 becomes "123456" rather than "123,456"; the decimal sign still
	// follows the default locale.
	NumberFormat format = NumberFormat.getNumberInstance();
	format.setGroupingUsed(false);
	
	map.put("TACHOBRAND", tachoBrand);
	map.put("TACHO_MANUFACTURING_DATE", tachoManufacturingDate);

	if (odometerAfter < 0)
		map.put("ODOMETER_AFTER", "");
	else
		map.put("ODOMETER_AFTER", format.format(odometerAfter));
	
	if (odometerBefore < 0)
		map.put("ODOMETER_BEFORE", "");
	else
		map.put("ODOMETER_BEFORE", format.format(odometerBefore));
	
	map.put("TACHONUMBER", tachoNumber);
	map.put("TACHOTYPE", tachoType);
	// The value is stored as a boxed Integer, not a string, and -1 stays -1; the cast drops the
	// high bits of values beyond the int range.
	map.put("SPEEDRANGE", (int) speedRange);
	// Written as TRUE or FALSE in upper case.
	map.put("MECH_TCO", Boolean.toString(mechTco).toUpperCase());
	map.put("TACHOAPPROVALNO", tachoApprovalNo);
	map.put("MEASUREMENT_RANGE", measurementRange < 0 ? "" : Long.toString(measurementRange));
	
	return map;
}
}
