package tyre;

import document.LimitedTextDocument;

import i18n.Messages;

import wizard.InputRows;
import wizard.WizardComboBox;
import wizard.WizardPane;
import wizard.WizardTextField;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Calibration wizard page of the tyres and the test run: the tyre section (size, make, pressure,
 * tread depth), the axle section and the measurement section (circumference, wheel revolutions,
 * distance, speed and duration of the test). The calibration method chooses the sections asked
 * for. In a 57d-only check the AGB page shows the tyre and the measurement sections instead of
 * this page.
 */
public class TyrePage extends WizardPane {

	private static final long serialVersionUID = 1L;

	/**
	 * Prefix of every label and load state text; label() appends the field's name.
	 */
	private static final String KEY = "WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_";

	/**
	 * Row of each section in the page, so a section placed again returns to its own slot.
	 */
	private static final int TYRE_ROW = 0;
	private static final int AXLE_ROW = 1;
	private static final int MEASUREMENT_ROW = 2;

	private WizardTextField tyreSizeField = new WizardTextField();
	private WizardTextField tyreManufacturerField = new WizardTextField();
	private WizardTextField tyreTypeField = new WizardTextField();
	private WizardTextField tyrePressureField = new WizardTextField(createNumberFormat(1, 2, 0, 1));
	private WizardTextField treadDepthField = new WizardTextField(createNumberFormat(1, 2, 0, 1));
	private WizardTextField tyreCountField = new WizardTextField(createNumberFormat(1, 2, 0, 0));

	private WizardTextField axleCountField = new WizardTextField(createNumberFormat(1, 1, 0, 0));
	private WizardTextField driveAxleField = new WizardTextField();
	private WizardComboBox loadStateBox = new WizardComboBox();

	private WizardTextField measuringMethodField = new WizardTextField();
	private WizardTextField circumferenceField = new WizardTextField(createNumberFormat(1, 5, 0, 0));
	private WizardTextField wheelRevolutionsField = new WizardTextField(createNumberFormat(1, 5, 0, 2));
	private WizardTextField measuredDistanceField = new WizardTextField(createNumberFormat(1, 5, 0, 1));
	private WizardComboBox distanceUnitBox = new WizardComboBox();
	private WizardTextField testSpeedField = new WizardTextField(createNumberFormat(1, 3, 0, 0));
	private WizardTextField testDistanceField = new WizardTextField(createNumberFormat(1, 5, 0, 0));
	private WizardTextField testDurationField = new WizardTextField(createNumberFormat(1, 5, 0, 0));

	private JPanel tyrePanel;
	private JPanel axlePanel;
	private JPanel measurementPanel;

	/**
	 * What showSections chose last; hasMissingMandatoryFields checks only the sections shown, and
	 * takeBackSections restores the measurement section by it.
	 */
	private boolean axleShown = true;
	private boolean measurementShown = true;

	public TyrePage(Messages translation, boolean isAnalog) {
		super(translation, isAnalog);
		buildLayout();
	}

	private void buildLayout() {
		tyreSizeField.setDocument(new LimitedTextDocument(15, true));
		tyreManufacturerField.setDocument(new LimitedTextDocument(40));
		tyreTypeField.setDocument(new LimitedTextDocument(40));
		driveAxleField.setDocument(new LimitedTextDocument(10));
		measuringMethodField.setDocument(new LimitedTextDocument(40));
		// pressure in bar, tread depth and circumference in mm, speed in km/h, distance in m,
		// duration in s
		tyrePressureField.setValueRange(Double.valueOf(0), Double.valueOf(20));
		treadDepthField.setValueRange(Double.valueOf(0), Double.valueOf(30));
		tyreCountField.setValueRange(Long.valueOf(0), Long.valueOf(99));
		// At least one axle.
		axleCountField.setValueRange(Long.valueOf(1), Long.valueOf(9));
		circumferenceField.setValueRange(Long.valueOf(0), Long.valueOf(65535));
		wheelRevolutionsField.setValueRange(Double.valueOf(0), Double.valueOf(99999.99));
		measuredDistanceField.setValueRange(Double.valueOf(0), Double.valueOf(99999.9));
		testSpeedField.setValueRange(Long.valueOf(0), Long.valueOf(999));
		testDistanceField.setValueRange(Long.valueOf(0), Long.valueOf(99999));
		testDurationField.setValueRange(Long.valueOf(0), Long.valueOf(99999));

		// Tyre size and circumference are the only fields marked required here.
		tyreSizeField.setRequired(true, true);
		circumferenceField.setRequired(true, true);

		loadStateBox.addItem(messages.translate(KEY + "LOAD_STATE_EMPTY"));
		loadStateBox.addItem(messages.translate(KEY + "LOAD_STATE_LOADED"));
		// No load state is chosen at first, so getLoadState gives -1 until one is picked.
		loadStateBox.setSelectedIndex(-1);
		// The unit texts are not translated; getMeasuredDistanceUnit returns them as they are.
		distanceUnitBox.addItem("m");
		distanceUnitBox.addItem("ft");

		tyrePanel = InputRows.createSection(messages.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_TYRE"));
		InputRows.add(tyrePanel, 0, label("TYRE_SIZE"), tyreSizeField);
		InputRows.add(tyrePanel, 1, label("TYRE_MANUFACTURER"), tyreManufacturerField);
		InputRows.add(tyrePanel, 2, label("TYRE_TYPE"), tyreTypeField);
		InputRows.add(tyrePanel, 3, label("TYRE_PRESSURE"), tyrePressureField);
		InputRows.add(tyrePanel, 4, label("TREAD_DEPTH"), treadDepthField);
		InputRows.add(tyrePanel, 5, label("TYRE_COUNT"), tyreCountField);

		axlePanel = InputRows.createSection(messages.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_AXLE"));
		InputRows.add(axlePanel, 0, label("AXLE_COUNT"), axleCountField);
		InputRows.add(axlePanel, 1, label("DRIVE_AXLE"), driveAxleField);
		InputRows.add(axlePanel, 2, label("LOAD_STATE"), loadStateBox);

		measurementPanel = InputRows.createSection(messages.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_MEASUREMENT"));
		InputRows.add(measurementPanel, 0, label("MEASURING_METHOD"), measuringMethodField);
		InputRows.add(measurementPanel, 1, label("CIRCUMFERENCE"), circumferenceField);
		InputRows.add(measurementPanel, 2, label("WHEEL_REVOLUTIONS"), wheelRevolutionsField);
		InputRows.add(measurementPanel, 3, label("MEASURED_DISTANCE"), measuredDistanceField);
		InputRows.add(measurementPanel, 4, label("DISTANCE_UNIT"), distanceUnitBox);
		InputRows.add(measurementPanel, 5, label("TEST_SPEED"), testSpeedField);
		InputRows.add(measurementPanel, 6, label("TEST_DISTANCE"), testDistanceField);
		InputRows.add(measurementPanel, 7, label("TEST_DURATION"), testDurationField);

		// Stacked in the order of TYRE_ROW, AXLE_ROW and MEASUREMENT_ROW.
		InputRows.stack(this, tyrePanel, axlePanel, measurementPanel);
	}

	private JLabel label(String name) {
		return new JLabel(messages.translate(KEY + name));
	}

	/**
	 * The tyre section, which the AGB page shows in a 57d-only check.
	 */
	public JPanel getTyrePanel() {
		// Adding the panel to the AGB page takes it out of this page, as Swing allows one parent;
		// takeBackSections returns it.
		return tyrePanel;
	}

	/**
	 * The measurement section, which the AGB page shows in a 57d-only check.
	 */
	public JPanel getMeasurementPanel() {
		return measurementPanel;
	}

	/**
	 * Takes the tyre and the measurement sections back from the AGB page.
	 */
	public void takeBackSections() {
		// The tyre section always comes back; the measurement section only when the current method
		// asks for it. The axle section never leaves this page.
		InputRows.place(this, tyrePanel, TYRE_ROW);
		if (measurementShown) {
			InputRows.place(this, measurementPanel, MEASUREMENT_ROW);
		}
		revalidate();
	}

	/** A 6-year calibration asks for all sections. */
	public void applySixYearPeriod() {
		showSections(true, true);
	}

	/** A 2-year inspection checks the tyres and the test run. */
	public void applyTwoYearPeriod() {
		showSections(false, true);
	}

	/** Minor work asks for the tyres only. */
	public void updateTyreSection() {
		showSections(false, false);
	}

	/** An initial calibration asks for the tyres and the axles. */
	public void updateAxleSection() {
		showSections(true, false);
	}

	/** A 2-year recalibration asks for the tyres and the test run. */
	public void updateMeasurementSection() {
		showSections(false, true);
	}

	private void showSections(boolean axle, boolean measurement) {
		// Recorded even while the AGB page holds the measurement section, so takeBackSections
		// still follows the latest choice.
		axleShown = axle;
		measurementShown = measurement;
		if (axle) {
			InputRows.place(this, axlePanel, AXLE_ROW);
		} else {
			remove(axlePanel);
		}
		// A section the AGB page shows stays there.
		if (measurementPanel.getParent() == this || measurementPanel.getParent() == null) {
			if (measurement) {
				InputRows.place(this, measurementPanel, MEASUREMENT_ROW);
			} else {
				remove(measurementPanel);
			}
		}
		// The page is laid out again after children change, and repainted so removed sections
		// leave nothing behind.
		revalidate();
		repaint();
	}

	/**
	 * The make, type, pressure, tread depth and count of the tyres are asked for a mechanical
	 * tachograph only.
	 */
	public void setTyreFieldsEnabled(boolean enabled) {
		// The tyre size is not among these and keeps its state.
		tyreManufacturerField.setEnabled(enabled);
		tyreTypeField.setEnabled(enabled);
		tyrePressureField.setEnabled(enabled);
		treadDepthField.setEnabled(enabled);
		tyreCountField.setEnabled(enabled);
	}

	@Override
	public boolean hasMissingMandatoryFields() {
		// A true from verify counts as missing input; sections not shown are not checked.
		boolean retVal = hasMissingTyreFields();
		if (axleShown) {
			// Of the axle section, only the axle count is checked.
			retVal |= axleCountField.verify();
		}
		if (measurementShown) {
			retVal |= hasMissingMeasurementFields();
		}
		return retVal;
	}

	/**
	 * Whether the sections the AGB page shows in a 57d-only check lack input.
	 */
	public boolean hasMissingCheck57dFields(boolean check57d) {
		// Outside a 57d-only check these sections stay on this page and hasMissingMandatoryFields
		// checks them.
		if (!check57d) {
			return false;
		}
		// | rather than || runs verify on every field, even after one has failed.
		return hasMissingTyreFields() | hasMissingMeasurementFields();
	}

	private boolean hasMissingTyreFields() {
		// | runs verify on every tyre field, even after one has failed.
		return tyreSizeField.verify() | tyrePressureField.verify() | treadDepthField.verify() | tyreCountField.verify();
	}

	private boolean hasMissingMeasurementFields() {
		// | runs verify on every measurement field, even after one has failed.
		return circumferenceField.verify() | wheelRevolutionsField.verify() | measuredDistanceField.verify()
				| testSpeedField.verify() | testDistanceField.verify() | testDurationField.verify();
	}

	public String getTyreSize() {
		return tyreSizeField.getText();
	}

	public void setTyreSize(String tyreSize) {
		tyreSizeField.setText(tyreSize);
	}

	public String getTyreManufacturer() {
		return tyreManufacturerField.getText();
	}

	public void setTyreManufacturer(String manufacturer) {
		tyreManufacturerField.setText(manufacturer);
	}

	public String getTyreType() {
		return tyreTypeField.getText();
	}

	public void setTyreType(String type) {
		tyreTypeField.setText(type);
	}

	/** @return the pressure in bar, -1 when not entered */
	public double getTyrePressure() {
		return getDoubleValue(tyrePressureField);
	}

	public void setTyrePressure(double pressure) {
		InputRows.setNumber(tyrePressureField, pressure);
	}

	public double getTreadDepth() {
		return getDoubleValue(treadDepthField);
	}

	public void setTreadDepth(double depth) {
		InputRows.setNumber(treadDepthField, depth);
	}

	public long getTyreCount() {
		return getLongValue(tyreCountField);
	}

	public void setTyreCount(long count) {
		InputRows.setNumber(tyreCountField, count);
	}

	public long getAxleCount() {
		return getLongValue(axleCountField);
	}

	public void setAxleCount(long count) {
		InputRows.setNumber(axleCountField, count);
	}

	public String getDriveAxle() {
		return driveAxleField.getText();
	}

	public void setDriveAxle(String driveAxle) {
		driveAxleField.setText(driveAxle);
	}

	/** @return 0 empty, 1 loaded, -1 not chosen */
	public int getLoadState() {
		// The index follows the order the items were added in buildLayout.
		return loadStateBox.getSelectedIndex();
	}

	public void setLoadState(int state) {
		// An index out of range clears the choice, where setSelectedIndex would throw.
		loadStateBox.setSelectedIndex(state >= 0 && state < loadStateBox.getItemCount() ? state : -1);
	}

	public String getMeasuringMethod() {
		return measuringMethodField.getText();
	}

	public void setMeasuringMethod(String method) {
		measuringMethodField.setText(method);
	}

	/** @return the circumference in mm, -1 when not entered */
	public long getCircumference() {
		return getLongValue(circumferenceField);
	}

	public void setCircumference(long circumference) {
		InputRows.setNumber(circumferenceField, circumference);
	}

	public double getWheelRevolutions() {
		return getDoubleValue(wheelRevolutionsField);
	}

	public void setWheelRevolutions(double revolutions) {
		InputRows.setNumber(wheelRevolutionsField, revolutions);
	}

	public double getMeasuredDistance() {
		return getDoubleValue(measuredDistanceField);
	}

	public String getMeasuredDistanceUnit() {
		return distanceUnitBox.getSelectedItem().toString();
	}

	/** An unknown unit leaves the unit chosen. */
	public void setMeasuredDistance(double distance, String unit) {
		InputRows.setNumber(measuredDistanceField, distance);
		distanceUnitBox.setSelectedItem(unit);
	}

	public long getTestSpeed() {
		return getLongValue(testSpeedField);
	}

	public void setTestSpeed(long speed) {
		InputRows.setNumber(testSpeedField, speed);
	}

	public long getTestDistance() {
		return getLongValue(testDistanceField);
	}

	public void setTestDistance(long distance) {
		InputRows.setNumber(testDistanceField, distance);
	}

	public long getTestDuration() {
		return getLongValue(testDurationField);
	}

	public void setTestDuration(long duration) {
		InputRows.setNumber(testDurationField, duration);
	}
}
