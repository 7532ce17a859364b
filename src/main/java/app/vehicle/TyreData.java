package app.vehicle;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * Tyre measurement values. NaN or -1 marks a value that has not been set.
 */
class TyreData {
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
	
	/**
	 * Every field is copied, so the clone equals the original field for field.
	 */
	@Override
	protected Object clone() {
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
		
		return retVal;
	}
	
	public String toProperties() {
		String property = "";
		
		property += "tyre.tyreSize=" + tyreSize + "\n";
		property += "tyre.tyrePressure=" + Double.toString(tyrePressure) + "\n";
		property += "tyre.tyreTreadDepth=" + Double.toString(tyreTreadDepth) + "\n";
		property += "tyre.tyreTreadDepthCutted=" + Boolean.toString(tyreTreadDepthCutted) + "\n";
		property += "tyre.remarks=" + this.remarks + "\n";
		// An unset NaN is written as "NaN", and Double.parseDouble reads it back as NaN.
		property += "tyre.correctionValue=" + Double.toString(correctionValue) + "\n";
		property += "tyre.measuringMethod=" + this.measuringMethod + "\n";
		property += "tyre.tyreManufacturer=" + this.tyreManufacturer + "\n";
		property += "tyre.tyreType=" + this.tyreType + "\n";
		
		property += "tyre.plombering=" + Integer.toString(plombering) + "\n";
		property += "tyre.plombePos=" + Integer.toString(plombePos) + "\n";

		return property;
	}
	
	/**
	 * tyreSize, pressure, tread depth and correctionValue have no default. If any of them is
	 * missing, parseDouble throws NullPointerException, which is not caught. The plombe fields
	 * default to 0.
	 */
	public void loadProperties( String property ) {
		try {
			Properties properties = new Properties();
			StringReader reader = new StringReader(property);
			
			properties.load(reader);
			
			this.tyreSize = properties.getProperty("tyre.tyreSize");
			this.tyrePressure = Double.parseDouble(properties.getProperty("tyre.tyrePressure"));
			this.tyreTreadDepth = Double.parseDouble(properties.getProperty("tyre.tyreTreadDepth"));
			this.tyreTreadDepthCutted = Boolean.parseBoolean(properties.getProperty("tyre.tyreTreadDepthCutted"));
			this.correctionValue = Double.parseDouble(properties.getProperty("tyre.correctionValue"));
			this.remarks = properties.getProperty("tyre.remarks");
			this.measuringMethod = properties.getProperty("tyre.measuringMethod");
			this.tyreManufacturer = properties.getProperty("tyre.tyreManufacturer");
			this.tyreType = properties.getProperty("tyre.tyreType");
			this.plombering = Integer.parseInt(properties.getProperty("tyre.plombering", "0"));
			this.plombePos = Integer.parseInt(properties.getProperty("tyre.plombePos", "0"));

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
