/*
 * Builds the wizard page for the values set in the recording equipment. It holds numeric fields
 * with value ranges, length-capped text fields, a date chooser working in UTC and a manipulation
 * check box. Whether the speed limit is mandatory is set while building the page and again by
 * setExtendedMode, and hasMissingMandatoryFields follows that setting. Toggling the check box
 * fires an ActionEvent carrying the CalibrationWizard manipulation on or off id. The numeric
 * getters return longs through getLongValue, and the setters go through InputRows.setNumber.
 */
package devcal;

import calibration2.CalibrationWizard;

import document.LimitedTextDocument;

import i18n.Messages;

import wizard.InputRows;
import wizard.WizardCheckBox;
import wizard.WizardDateChooser;
import wizard.WizardPane;
import wizard.WizardTextField;

import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Calibration wizard page of the values set in the recording equipment: the W and K factors, the
 * tyre circumference l and tyre size, the speed limit and odometer, the date and the device's
 * serial number. Its manipulation check box switches the manipulation section of the manipulation
 * page on and off.
 */
public class DevCalibrationPage extends WizardPane {

	private static final long serialVersionUID = 1L;

	/**
	 * This is the prefix of every label key, e.g. label("W_FACTOR") gives
	 * WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_W_FACTOR.
	 */
	private static final String KEY = "WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_";

	/**
	 * Each format's second argument equals the number of digits in the field's upper range set in
	 * buildLayout: 5 for 65535, 3 for 255 and 8 for 99999999.
	 */
	private WizardTextField wFactorField = new WizardTextField(createNumberFormat(1, 5, 0, 0));
	private WizardTextField kFactorField = new WizardTextField(createNumberFormat(1, 5, 0, 0));
	private WizardTextField tyreCircumferenceField = new WizardTextField(createNumberFormat(1, 5, 0, 0));
	private WizardTextField tyreSizeField = new WizardTextField();
	private WizardTextField speedLimitField = new WizardTextField(createNumberFormat(1, 3, 0, 0));
	private WizardTextField odometerValueField = new WizardTextField(createNumberFormat(1, 8, 0, 0));
	/**
	 * The calibration date is chosen in the UTC time zone, not the workstation's zone. The meaning
	 * of the true flag is not visible here.
	 */
	private WizardDateChooser calibrationDateChooser = new WizardDateChooser(TimeZone.getTimeZone("UTC"), true);
	private WizardTextField deviceSerialField = new WizardTextField();
	private WizardTextField remarkField = new WizardTextField();
	private WizardCheckBox manipulationCheckBox = new WizardCheckBox();

	public DevCalibrationPage(Messages translation, boolean isAnalog) {
		super(translation, isAnalog);
		buildLayout();
	}

	private void buildLayout() {
		// W and K are pulses per km, l is the effective tyre circumference in mm (0 to 65535).
		wFactorField.setValueRange(Long.valueOf(0), Long.valueOf(65535));
		kFactorField.setValueRange(Long.valueOf(0), Long.valueOf(65535));
		tyreCircumferenceField.setValueRange(Long.valueOf(0), Long.valueOf(65535));
		// The upper bounds: 65535 is the largest 16-bit unsigned value, 255 the largest 8-bit one,
		// and 99999999 the largest eight-digit odometer reading.
		speedLimitField.setValueRange(Long.valueOf(0), Long.valueOf(255));
		odometerValueField.setValueRange(Long.valueOf(0), Long.valueOf(99999999));
		// The length caps are 15 characters for the tyre size, 20 for the serial number and 200
		// for the remark. The first two also pass a true flag, as the customer page's zip field
		// does.
		tyreSizeField.setDocument(new LimitedTextDocument(15, true));
		deviceSerialField.setDocument(new LimitedTextDocument(20, true));
		remarkField.setDocument(new LimitedTextDocument(200));

		// The second argument of setRequired is the one setExtendedMode changes for the speed
		// limit. Here it is true for the four calibration values, so they are mandatory in every
		// mode.
		wFactorField.setRequired(true, true);
		kFactorField.setRequired(true, true);
		tyreCircumferenceField.setRequired(true, true);
		tyreSizeField.setRequired(true, true);
		// The speed limit is asked for in the extended mode (buses) only.
		speedLimitField.setRequired(true, false);

		manipulationCheckBox.setText(messages.translate(KEY + "MANIPULATION_CHECK"));
		// The box starts selected, so the manipulation section starts switched on. No event fires
		// for this initial state, because the listener is attached only afterwards.
		manipulationCheckBox.setSelected(true);
		// The listener fires on every selection or deselection. The id is EVENT_MANIP_ON or
		// EVENT_MANIP_OFF, and the command string matches the box's new state.
		manipulationCheckBox.addItemListener(e -> fireActionEvent(new ActionEvent(this,
				manipulationCheckBox.isSelected() ? CalibrationWizard.EVENT_MANIP_ON : CalibrationWizard.EVENT_MANIP_OFF,
				manipulationCheckBox.isSelected() ? "EVENT_MANIPULATION_ENABLED" : "EVENT_MANIPULATION_DISABLED")));

		JPanel parameterPanel = InputRows.createSection(messages.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_DEV_CAL"));
		InputRows.add(parameterPanel, 0, label("W_FACTOR"), wFactorField);
		InputRows.add(parameterPanel, 1, label("K_FACTOR"), kFactorField);
		InputRows.add(parameterPanel, 2, label("TYRE_CIRCUMFERENCE"), tyreCircumferenceField);
		InputRows.add(parameterPanel, 3, label("TYRE_SIZE"), tyreSizeField);
		InputRows.add(parameterPanel, 4, label("SPEED_LIMIT"), speedLimitField);
		InputRows.add(parameterPanel, 5, label("ODOMETER"), odometerValueField);
		InputRows.add(parameterPanel, 6, label("DATE"), calibrationDateChooser);
		InputRows.add(parameterPanel, 7, label("DEVICE_SERIAL"), deviceSerialField);
		InputRows.add(parameterPanel, 8, label("REMARK"), remarkField);
		// The check box shows its own translated text, so its row is given no separate label.
		InputRows.add(parameterPanel, 9, null, manipulationCheckBox);

		InputRows.stack(this, parameterPanel);
	}

	private JLabel label(String name) {
		return new JLabel(messages.translate(KEY + name));
	}

	/**
	 * The extended mode (a bus) asks for the speed limit too.
	 */
	public void setExtendedMode(boolean extended) {
		// Only the mandatory flag changes, so call this before hasMissingMandatoryFields for the
		// check to match the vehicle. E.g. false lets an empty speed limit pass.
		speedLimitField.setRequired(true, extended);
	}

	@Override
	public boolean hasMissingMandatoryFields() {
		// Because of |=, all seven verify calls run, covering the odometer and date as well as the
		// required fields. The device serial number and the remark are not verified here.
		boolean retVal = false;
		retVal |= wFactorField.verify();
		retVal |= kFactorField.verify();
		retVal |= tyreCircumferenceField.verify();
		retVal |= tyreSizeField.verify();
		retVal |= speedLimitField.verify();
		retVal |= odometerValueField.verify();
		retVal |= calibrationDateChooser.verify();
		return retVal;
	}

	/** @return the W factor, -1 when not entered */
	public long getWFactor() {
		// Test for -1 rather than for 0, because 0 lies inside the valid range of 0 to 65535.
		return getLongValue(wFactorField);
	}

	public void setWFactor(long w) {
		InputRows.setNumber(wFactorField, w);
	}

	public long getKFactor() {
		return getLongValue(kFactorField);
	}

	public void setKFactor(long k) {
		InputRows.setNumber(kFactorField, k);
	}

	public long getTyreCircumference() {
		return getLongValue(tyreCircumferenceField);
	}

	public void setTyreCircumference(long l) {
		InputRows.setNumber(tyreCircumferenceField, l);
	}

	public String getTyreSize() {
		return tyreSizeField.getText();
	}

	public void setTyreSize(String tyreSize) {
		tyreSizeField.setText(tyreSize);
	}

	public long getSpeedLimit() {
		return getLongValue(speedLimitField);
	}

	public void setSpeedLimit(long speedLimit) {
		InputRows.setNumber(speedLimitField, speedLimit);
	}

	public long getOdometerValue() {
		return getLongValue(odometerValueField);
	}

	public void setOdometerValue(long odometer) {
		InputRows.setNumber(odometerValueField, odometer);
	}

	/** @return the date, null when not entered */
	public Date getCalibrationDate() {
		return calibrationDateChooser.getDate();
	}

	public void setCalibrationDate(Date date) {
		calibrationDateChooser.setDate(date);
	}

	public String getDeviceSerial() {
		// This field is not checked by hasMissingMandatoryFields, so it may come back empty.
		return deviceSerialField.getText();
	}

	public void setDeviceSerial(String serial) {
		deviceSerialField.setText(serial);
	}

	public String getRemark() {
		// At most 200 characters, and never verified, so it may be empty.
		return remarkField.getText();
	}

	public void setRemark(String remark) {
		remarkField.setText(remark);
	}
}
