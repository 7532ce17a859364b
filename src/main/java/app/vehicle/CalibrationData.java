package app.vehicle;

import pelverio.PelveRioModel;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Properties;

/**
 * One calibration (inspection) of a tachograph: its times and its parts (vehicle with tacho and
 * sensor, owner, workshop card, tyre, the 57d device, the M1N1 adapter, the IMS, the manipulation
 * check and the country form fields). The stores keep it as the properties text of getValues, read back by setData.
 */
public class CalibrationData implements Cloneable {
	private boolean analog = false;
	/** Calibration time in seconds since 1970, -1 while not set. */
	private long calibrationTime = -1;
	/** Next calibration time in seconds since 1970, -1 while not set. */
	private long nextCalibrationTime = -1;
	private boolean onlineRegistered = false;

	private VehicleData vehicleData;
	private Customer owner;
	private WorkshopCard workshop;
	private Tyre tyreData;
	private AgbData agbData;
	private M1n1Data m1n1Data;
	private ImsData imsData;
	private ManipulationReport manipulationData;
	private PelveRioModel formFields;

	public CalibrationData() {
		this(false);
	}

	public CalibrationData( boolean isAnalog ) {
		createParts(isAnalog);
	}

	/**
	 * Used by the constructor and by setData. Every part is replaced, so parts fetched earlier
	 * through the getters are no longer this calibration's parts.
	 */
	private void createParts( boolean isAnalog ) {
		analog = isAnalog;
		vehicleData = new VehicleData(isAnalog);
		owner = new Customer(isAnalog);
		workshop = new WorkshopCard(isAnalog);
		tyreData = new Tyre();
		agbData = new AgbData(isAnalog);
		m1n1Data = new M1n1Data(isAnalog);
		imsData = new ImsData();
		manipulationData = new ManipulationReport(isAnalog);
		formFields = new PelveRioModel(isAnalog);
	}

	public boolean isAnalog() {
		return analog;
	}

	public long getCalibrationTime() {
		return calibrationTime;
	}

	public void setCalibrationTime( long seconds ) {
		calibrationTime = seconds;
	}

	public long getNextCalibrationTime() {
		return nextCalibrationTime;
	}

	public void setNextCalibrationTime( long seconds ) {
		nextCalibrationTime = seconds;
	}

	public void setOnlineRegistered( boolean registered ) {
		onlineRegistered = registered;
	}

	public boolean isOnlineRegistered() {
		return onlineRegistered;
	}

	public VehicleData getVehicleData() {
		return vehicleData;
	}

	public Customer getOwner() {
		return owner;
	}

	public WorkshopCard getWorkshop() {
		return workshop;
	}

	public Tyre getTyreData() {
		return tyreData;
	}

	public AgbData get57dData() {
		return agbData;
	}

	public M1n1Data getM1n1Data() {
		return m1n1Data;
	}

	public ImsData getImsData() {
		return imsData;
	}

	public ManipulationReport getManipulationData() {
		return manipulationData;
	}

	/** The country form fields (wildcard pages) of this kind of calibration and the locale. */
	public PelveRioModel getFormFields() {
		return formFields;
	}

	/** The pages of the country form fields; null when there are none. */
	public ArrayList getWildcardFields() {
		return formFields.getWildcardPanels();
	}

	/**
	 * The whole calibration as properties text: its own "calibration." keys followed by the
	 * lines of each part.
	 */
	public String getValues() {
		// Every part reads the whole text by key, so the key prefixes of the parts must not
		// overlap. The order of the lines does not matter when reading.
		String property = "";
		property += "calibration.analog=" + Boolean.toString(analog) + "\n";
		property += "calibration.calibrationTime=" + Long.toString(calibrationTime) + "\n";
		property += "calibration.nextCalibrationTime=" + Long.toString(nextCalibrationTime) + "\n";
		property += "calibration.onlineRegistered=" + Boolean.toString(onlineRegistered) + "\n";
		property += vehicleData.toProperties();
		property += owner.toProperties();
		property += workshop.toProperties();
		property += tyreData.toProperties();
		property += agbData.toProperties();
		property += m1n1Data.toProperties();
		property += imsData.toProperties();
		property += manipulationData.toProperties();
		property += formFields.toPropertyString();
		return property;
	}

	/**
	 * Replaces everything with the calibration read from text written by getValues. The parts
	 * are built anew with the stored analog flag, then each reads its own keys.
	 */
	public void setData( String values ) {
		try {
			Properties properties = new Properties();
			properties.load(new StringReader(values));

			// This must come before any values are read, because it replaces all parts. A missing
			// analog key gives false.
			createParts(Boolean.parseBoolean(properties.getProperty("calibration.analog")));
			// Missing times give -1. A value that is not a number throws NumberFormatException out
			// of setData, since only IOException is caught.
			calibrationTime = Long.parseLong(properties.getProperty("calibration.calibrationTime", "-1"));
			nextCalibrationTime = Long.parseLong(properties.getProperty("calibration.nextCalibrationTime", "-1"));
			onlineRegistered = Boolean.parseBoolean(properties.getProperty("calibration.onlineRegistered"));
			// The form fields read from the parsed properties. The parts below parse the raw text
			// themselves.
			formFields.loadValues(properties);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// These run even after a read failure, each parsing the full text again.
		vehicleData.loadProperties(values);
		owner.fromProperties(values);
		workshop.loadProperties(values);
		tyreData.fromProperties(values);
		agbData.fromProperties(values);
		m1n1Data.loadProperties(values);
		imsData.loadProperties(values);
		manipulationData.fromProperties(values);
	}

	/**
	 * Every part is cloned, so the copy can be edited without changing this calibration.
	 */
	@Override
	public Object clone() {
		// The parts built here are replaced by clones of this calibration's parts. The times and
		// flags are plain values and are copied directly.
		CalibrationData retVal = new CalibrationData(analog);
		retVal.calibrationTime = calibrationTime;
		retVal.nextCalibrationTime = nextCalibrationTime;
		retVal.onlineRegistered = onlineRegistered;
		retVal.vehicleData = (VehicleData)vehicleData.clone();
		retVal.owner = (Customer)owner.clone();
		retVal.workshop = (WorkshopCard)workshop.clone();
		retVal.tyreData = (Tyre)tyreData.clone();
		retVal.agbData = (AgbData)agbData.clone();
		retVal.m1n1Data = (M1n1Data)m1n1Data.clone();
		retVal.imsData = (ImsData)imsData.clone();
		retVal.manipulationData = (ManipulationReport)manipulationData.clone();
		retVal.formFields = formFields.clone();
		return retVal;
	}
}
