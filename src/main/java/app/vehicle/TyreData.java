/*
 * Holds the tyre and wheel measurements of a test, converts them to and from a properties text
 * under the tyre. prefix, and copies them with clone. toProperties writes every field and passes
 * the texts through escape, so Properties.load gives back the same strings. loadProperties reads
 * the same keys and falls back to the field defaults for most of them. Unset numbers are -1 and
 * texts are empty. correctionValue starts as NaN, which Double.toString writes as "NaN" and
 * parseDouble reads back as NaN.
 */
package app.vehicle;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Properties;

class TyreData implements Serializable {
	 /**
	  * The fixed serialVersionUID keeps serialized instances readable while the field layout stays
	  * compatible.
	  */
	 public static final long serialVersionUID = -4185250188532168427L;

	String tyreManufacturer = "";
	String tyreType = "";
	String remarks = "";
	String tyreSize = "";
	String measuringMethod = "";
	double correctionValue = Double.NaN;

	double tyrePressure = -1;
	double tyreTreadDepth = -1;
	boolean tyreTreadDepthCutted = false;
	
	int plombering = 0;
	int plombePos = 0;

	/** The tyre page's measurement; -1 or "" while not set. */
	long circumference = -1;
	double wheelRevolutions = -1;
	double measuredDistance = -1;
	String measuredDistanceUnit = "";
	long testSpeed = -1;
	String driveAxle = "";
	long tyreCount = -1;
	long axleCount = -1;
	int loadState = -1;
	long testDistance = -1;
	long testDuration = -1;
	
	@Override
	protected Object clone() {
		// Every field is copied one by one, so a new field must be added here as well as in
		// toProperties and loadProperties to survive a copy or a save.
		TyreData retVal = new TyreData();
		
		retVal.remarks = remarks;
		retVal.correctionValue = correctionValue;
		retVal.tyrePressure = tyrePressure;
		retVal.tyreSize = tyreSize;
		retVal.tyreTreadDepth = tyreTreadDepth;
		retVal.tyreTreadDepthCutted = tyreTreadDepthCutted;
		retVal.measuringMethod = measuringMethod;
		retVal.tyreManufacturer = tyreManufacturer;
		retVal.tyreType = tyreType;
		
		retVal.plombering = plombering;
		retVal.plombePos = plombePos;
		retVal.circumference = circumference;
		retVal.wheelRevolutions = wheelRevolutions;
		retVal.measuredDistance = measuredDistance;
		retVal.measuredDistanceUnit = measuredDistanceUnit;
		retVal.testSpeed = testSpeed;
		retVal.driveAxle = driveAxle;
		retVal.tyreCount = tyreCount;
		retVal.axleCount = axleCount;
		retVal.loadState = loadState;
		retVal.testDistance = testDistance;
		retVal.testDuration = testDuration;
		
		return retVal;
	}
	
	public String toProperties() {
		String property = "";
		
		// Texts pass through escape. Numbers use the Java toString forms, for example -1.0 for an
		// unset double, which the parse calls in loadProperties accept.
		property += "tyre.tyreSize=" + escape(this.tyreSize) + "\n";
		property += "tyre.tyrePressure=" + Double.toString(tyrePressure) + "\n";
		property += "tyre.tyreTreadDepth=" + Double.toString(tyreTreadDepth) + "\n";
		property += "tyre.tyreTreadDepthCutted=" + Boolean.toString(tyreTreadDepthCutted) + "\n";
		property += "tyre.remarks=" + escape(this.remarks) + "\n";
		property += "tyre.correctionValue=" + Double.toString(correctionValue) + "\n";
		property += "tyre.measuringMethod=" + escape(this.measuringMethod) + "\n";
		property += "tyre.tyreManufacturer=" + escape(this.tyreManufacturer) + "\n";
		property += "tyre.tyreType=" + escape(this.tyreType) + "\n";
		
		property += "tyre.plombering=" + Integer.toString(plombering) + "\n";
		property += "tyre.plombePos=" + Integer.toString(plombePos) + "\n";
		property += "tyre.circumference=" + Long.toString(circumference) + "\n";
		property += "tyre.wheelRevolutions=" + Double.toString(wheelRevolutions) + "\n";
		property += "tyre.measuredDistance=" + Double.toString(measuredDistance) + "\n";
		property += "tyre.measuredDistanceUnit=" + escape(this.measuredDistanceUnit) + "\n";
		property += "tyre.testSpeed=" + Long.toString(testSpeed) + "\n";
		property += "tyre.driveAxle=" + escape(this.driveAxle) + "\n";
		property += "tyre.tyreCount=" + Long.toString(tyreCount) + "\n";
		property += "tyre.axleCount=" + Long.toString(axleCount) + "\n";
		property += "tyre.loadState=" + Integer.toString(loadState) + "\n";
		property += "tyre.testDistance=" + Long.toString(testDistance) + "\n";
		property += "tyre.testDuration=" + Long.toString(testDuration) + "\n";

		return property;
	}
	
	/** A properties value: backslashes and line ends kept by escapes, as Properties.load reads them; the wheel and manipulation texts use it too. */
	static String escape(String value) {
		// Backslashes are doubled first; done after the line-end steps, the backslash just added
		// before n or r would be doubled too. Example: a, backslash, b, line end becomes a\\b\n,
		// which Properties.load reads back as the original four characters. A null value becomes
		// the text null.
		return String.valueOf(value).replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Pressure, tread depth and correctionValue have no default. If any of them is missing,
	 * parseDouble throws NullPointerException, which is not caught. A missing text is "" and the
	 * plombe fields default to 0.
	 */
	public void loadProperties( String property ) {
		try {
			Properties properties = new Properties();
			StringReader reader = new StringReader(property);
			
			properties.load(reader);
			
			// Apart from the three keys without a default, each default equals the field's initial
			// value, so a missing key leaves the unset marker in place.
			this.tyreSize = properties.getProperty("tyre.tyreSize", "");
			this.tyrePressure = Double.parseDouble(properties.getProperty("tyre.tyrePressure"));
			this.tyreTreadDepth = Double.parseDouble(properties.getProperty("tyre.tyreTreadDepth"));
			this.tyreTreadDepthCutted = Boolean.parseBoolean(properties.getProperty("tyre.tyreTreadDepthCutted"));
			this.correctionValue = Double.parseDouble(properties.getProperty("tyre.correctionValue"));
			this.remarks = properties.getProperty("tyre.remarks", "");
			this.measuringMethod = properties.getProperty("tyre.measuringMethod", "");
			this.tyreManufacturer = properties.getProperty("tyre.tyreManufacturer", "");
			this.tyreType = properties.getProperty("tyre.tyreType", "");
			// Only IOException is caught: a malformed number throws out of this method, and the
			// fields assigned before it stay changed.
			this.plombering = Integer.parseInt(properties.getProperty("tyre.plombering", "0"));
			this.plombePos = Integer.parseInt(properties.getProperty("tyre.plombePos", "0"));
			this.circumference = Long.parseLong(properties.getProperty("tyre.circumference", "-1"));
			// These two are doubles, so both "-1" and "-1.0" parse.
			this.wheelRevolutions = Double.parseDouble(properties.getProperty("tyre.wheelRevolutions", "-1"));
			this.measuredDistance = Double.parseDouble(properties.getProperty("tyre.measuredDistance", "-1"));
			this.measuredDistanceUnit = properties.getProperty("tyre.measuredDistanceUnit", "");
			this.testSpeed = Long.parseLong(properties.getProperty("tyre.testSpeed", "-1"));
			this.driveAxle = properties.getProperty("tyre.driveAxle", "");
			this.tyreCount = Long.parseLong(properties.getProperty("tyre.tyreCount", "-1"));
			this.axleCount = Long.parseLong(properties.getProperty("tyre.axleCount", "-1"));
			this.loadState = Integer.parseInt(properties.getProperty("tyre.loadState", "-1"));
			this.testDistance = Long.parseLong(properties.getProperty("tyre.testDistance", "-1"));
			this.testDuration = Long.parseLong(properties.getProperty("tyre.testDuration", "-1"));

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
