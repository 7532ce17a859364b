/*
 * Holds four text fields and an analog flag, and moves them between three forms. toProperties
 * writes a properties text under the m1n1. prefix, and loadProperties reads it back. toMap builds
 * a map keyed by upper-case names, and clone makes an independent copy. The analog flag is set by
 * a constructor or the setter and is carried only by clone; neither the text nor the map includes
 * it.
 */
package app.vehicle;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class M1n1Data  implements Serializable, Cloneable{
	
	private static final long serialVersionUID = 4L;
	String installLocation = "";
	String wireColor = "";
	String adapterType = "";
	String adapterSerial = "";
	boolean isAnalog = true;
	
	public M1n1Data() {
	}
	
	public M1n1Data( boolean isAnalog ) {
		this.isAnalog = isAnalog;
	}
	
	public void setAnalog( boolean isAnalog ) {
		this.isAnalog = isAnalog;
	}
	
	public String getInstallLocation() {
		return installLocation;
	}
	public void setInstallLocation(String installLocation) {
		this.installLocation = installLocation;
	}
	public String getWireColor() {
		return wireColor;
	}
	public void setWireColor(String wireColor) {
		this.wireColor = wireColor;
	}
	
	public String getAdapterType() {
		return adapterType;
	}
	public void setAdapterType(String adapterType) {
		this.adapterType = adapterType;
	}
	public String getAdapterSerial() {
		return adapterSerial;
	}
	public void setAdapterSerial(String adapterSerial) {
		this.adapterSerial = adapterSerial;
	}
	
	/**
	 * Values go in as they are, one key per line, under the same m1n1. keys that loadProperties
	 * reads.
	 */
	public String toProperties() {
		String property = "";
		property = "m1n1.installLocation=" + this.installLocation + "\n";
		property += "m1n1.wireColor=" + this.wireColor + "\n";
		property += "m1n1.adapterType=" + this.adapterType + "\n";
		property += "m1n1.adapterSerial=" + this.adapterSerial + "\n";
		return property;
	}
	
	public void loadProperties( String property ) {
		try {
			Properties properties = new Properties();
			StringReader reader = new StringReader(property);
			
			properties.load(reader);
			
			// A missing key gives null for these two fields, unlike the two adapter keys below,
			// which fall back to an empty string.
			this.installLocation = properties.getProperty("m1n1.installLocation");
			this.wireColor = properties.getProperty("m1n1.wireColor");
			this.adapterType = properties.getProperty("m1n1.adapterType", "");
			this.adapterSerial = properties.getProperty("m1n1.adapterSerial", "");
			
		} catch (IOException e) {
			e.printStackTrace();
		}

				
	}
	
	public Map toMap() {
        Map map = new HashMap();
        
        map.put("INSTALL_LOCATION", installLocation);
        map.put("WIRE_COLOR", wireColor);
        map.put("ADAPTER_TYPE", adapterType);
        map.put("ADAPTER_SERIAL", adapterSerial);
        
        return map;
	}

	@Override
	public Object clone() {
		M1n1Data retVal = new M1n1Data(isAnalog);
		retVal.installLocation = installLocation;
		retVal.wireColor = wireColor;
		retVal.adapterType = adapterType;
		retVal.adapterSerial = adapterSerial;
		
		return retVal;
	}

	@Override
	public int hashCode() {
		// Every instance hashes to 0; equals is not overridden, so two copies with equal fields
		// still count as different objects.
		return 0;
	}
}
