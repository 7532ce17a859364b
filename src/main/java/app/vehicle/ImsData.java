/*
 * Holds the four identifying strings of an IMS device, each starting as "". clone copies them into
 * a new object, toProperties writes them as four "ims." lines, and loadProperties reads them back
 * from a text that may also hold other parts' keys.
 */
package app.vehicle;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * The IMS (independent motion signal) device of the vehicle: its type, serial number, approval
 * number and manufacturer.
 */
public class ImsData implements Cloneable {
	private String imsType = "";
	private String imsSerial = "";
	private String imsApproval = "";
	private String imsManufacturer = "";

	public String getImsType() {
		return imsType;
	}

	public void setImsType(String imsType) {
		this.imsType = imsType;
	}

	public String getImsSerial() {
		return imsSerial;
	}

	public void setImsSerial(String imsSerial) {
		this.imsSerial = imsSerial;
	}

	public String getImsApproval() {
		return imsApproval;
	}

	public void setImsApproval(String imsApproval) {
		this.imsApproval = imsApproval;
	}

	public String getImsManufacturer() {
		return imsManufacturer;
	}

	public void setImsManufacturer(String imsManufacturer) {
		this.imsManufacturer = imsManufacturer;
	}

	/**
	 * A field-by-field copy suffices because all four fields are immutable strings.
	 */
	@Override
	public Object clone() {
		ImsData retVal = new ImsData();
		retVal.imsType = imsType;
		retVal.imsSerial = imsSerial;
		retVal.imsApproval = imsApproval;
		retVal.imsManufacturer = imsManufacturer;
		return retVal;
	}

	public String toProperties() {
		// With a type of A and a serial of 7, the text begins "ims.type=A" then "ims.serial=7",
		// one line each, in this fixed order.
		String property = "";
		property += "ims.type=" + imsType + "\n";
		property += "ims.serial=" + imsSerial + "\n";
		property += "ims.approval=" + imsApproval + "\n";
		property += "ims.manufacturer=" + imsManufacturer + "\n";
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

			// An absent key resets the field to "", so stale values never survive a load.
			imsType = properties.getProperty("ims.type", "");
			imsSerial = properties.getProperty("ims.serial", "");
			imsApproval = properties.getProperty("ims.approval", "");
			imsManufacturer = properties.getProperty("ims.manufacturer", "");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
