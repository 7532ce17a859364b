/*
 * Builds one wizard page that collects calibration options, vehicle data, valrotix data and sensor
 * data, and hands their values to the caller through paired getters and setters. The constructor
 * stores the caller's preset lists, then initComponents creates and places the fields, and only
 * after that does applyTranslations set their texts. FeatureAccess flags decide which fields exist
 * on the page and which are required. itemStateChanged links the 57b and 57d check boxes and turns
 * check box and combo box changes into ActionEvents carrying CalibrationWizard ids. The three
 * "added" flags, kept by initComponents and updateSensorTachoPanels, decide which groups
 * hasMissingMandatoryFields verifies.
 */
package calibration;

import calibration2.CalibrationWizard;

import feature.FeatureAccess;
import feature.FeatureKey;

import i18n.MessageProvider;
import i18n.Messages;

import wizard.ComboBoxDecorator;
import wizard.EditableComboBox;
import wizard.WizardCheckBox;
import wizard.WizardComboBox;
import wizard.WizardDateChooser;
import wizard.WizardPane;
import wizard.WizardRadioButton;
import wizard.WizardTextField;

import document.LimitedTextDocument;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Wizard panel for the vehicle, valrotix and sensor data of a calibration.
 */
public class VehicleCalibrationPanel extends WizardPane implements
		ItemListener {

	private static final long serialVersionUID = -3335700303181769389L;

	/**
	 * The labels get their text only in applyTranslations. Each one is placed next to its field by
	 * the create...Panel methods, and only when the matching feature is enabled.
	 */
	private JLabel tachoNumberLabel = new JLabel();
	private JLabel tachoTypeLabel = new JLabel();
	private JLabel vehicleManufacturerLabel = new JLabel();
	private JLabel workingSheetNoLabel = new JLabel();
	private JLabel sensorManufacturerLabel = new JLabel();
	private JLabel sensorSerialLabel = new JLabel();
	private JLabel sensorApprovalLabel = new JLabel();
	private JLabel tachoApprovalLabel = new JLabel();
	private JLabel vehicleTypeLabel = new JLabel();
	private JLabel rangeVLabel = new JLabel();
	private JLabel speedUnitLabel = new JLabel();
	private JLabel rangeUnitLabel = new JLabel();
	private JLabel vinLabel = new JLabel();
	private JLabel vrnLabel = new JLabel();
	private JLabel odometerBeforeLabel = new JLabel();
	private JLabel distanceUnitLabel = new JLabel();
	private JLabel serialNumberLabel = new JLabel();
	private JLabel grossWeightLabel = new JLabel();
	private JLabel immatriculationDateLabel = new JLabel();
	private JLabel vehicleType2Label = new JLabel();
	private JLabel methodeLabel = new JLabel();
	private JLabel measurementRangeLabel = new JLabel();

	
	/**
	 * initComponents registers this panel as the item listener of all six check boxes. Selecting
	 * or clearing any of them, by the user or by a setter, therefore runs itemStateChanged.
	 */
	private WizardCheckBox mechTcoCheckBox = new WizardCheckBox();
	private WizardCheckBox imsCheckBox = new WizardCheckBox();
	private WizardCheckBox m1n1CheckBox = new WizardCheckBox();
	private WizardCheckBox check57dCheckBox = new WizardCheckBox();
	private WizardCheckBox check57bCheckBox = new WizardCheckBox();
	private WizardCheckBox vrnAvailableCheckBox = new WizardCheckBox();

	/**
	 * initComponents puts these three radios into one ButtonGroup, so at most one sensor kind is
	 * selected at a time. The krypto radio is selected at start.
	 */
	private WizardRadioButton hallSensorRadio = new WizardRadioButton();
	private WizardRadioButton kryptoSensorRadio = new WizardRadioButton();
	private WizardRadioButton inductiveSensorRadio = new WizardRadioButton();
	
	/**
	 * odometerBeforeField, odometerAfterField, tachoVField, grossWeightField and
	 * measurementRangeField are replaced in initComponents by number-formatted instances. The
	 * instances created here are discarded before any of them is laid out or listened to.
	 */
	private WizardTextField tachoSerialField = new WizardTextField();
	private EditableComboBox tachoTypeBox = new EditableComboBox();
	private WizardTextField vrnField = new WizardTextField();
	private EditableComboBox vehicleManufacturerBox = new EditableComboBox();
	private EditableComboBox vehicleTypeBox = new EditableComboBox();
	private WizardTextField sensorManufacturerField = new WizardTextField();
	private WizardTextField sensorManufacturingDateField = new WizardTextField();
	private WizardTextField sensorSerialField = new WizardTextField();
	private WizardTextField tachoBrandField = new WizardTextField();
	private WizardTextField tachoManufacturingDateField = new WizardTextField();
	private WizardTextField vinField = new WizardTextField();
	private WizardTextField workingSheetNumberField = new WizardTextField();
	private WizardTextField serialNumberField = new WizardTextField();
	private WizardTextField sensorApprovalField = new WizardTextField();
	private WizardTextField tachoApprovalField = new WizardTextField();
	private WizardTextField tachoVField = new WizardTextField();
	private WizardTextField odometerBeforeField = new WizardTextField();
	private WizardTextField odometerAfterField = new WizardTextField();
	private WizardTextField measurementRangeField = new WizardTextField();
	private WizardTextField grossWeightField = new WizardTextField();
	/**
	 * The date chooser is built for the UTC time zone. The dates returned by
	 * getImmatriculationDate therefore follow that zone rather than the default one.
	 */
	private WizardDateChooser immatriculationDateChooser = new WizardDateChooser(
			TimeZone.getTimeZone("UTC"), true);
	private WizardComboBox vehicleType2Box = new WizardComboBox();
	private WizardCheckBox adrCheckBox = new WizardCheckBox();
	private WizardComboBox methodeBox = new WizardComboBox();
	
	/**
	 * These fields hold the caller's own list objects, not copies. Every entry added by the
	 * getters or setters below therefore also appears in the caller's lists.
	 */
	private ArrayList vehicleManufacturers;
	private ArrayList vehicleTypes;
	private ArrayList tachoTypes;

	/**
	 * Each border is created with a placeholder title and gets its translated title in
	 * applyTranslations. The create...Panel methods attach them, so the borders must exist before
	 * those methods run.
	 */
	private TitledBorder calibrationBorder;
	private TitledBorder vehicleBorder;
	private TitledBorder sensorBorder;
	private TitledBorder tachoBorder;
	/**
	 * All four sub-panels are built once in initComponents. updateSensorTachoPanels later removes
	 * and re-adds the same sensor and valrotix panel objects, so their child fields keep their
	 * values while detached.
	 */
	private JPanel calibrationPanel;
	private JPanel sensorPanel;
	private JPanel valrotixPanel;
	private JPanel vehiclePanel;

	/**
	 * Only the method combo branch of itemStateChanged changes this flag. It becomes true only for
	 * the two-year label, and every other handled method label sets it back to false.
	 */
	private boolean twoYearInspection = false;
		
	/**
	 * These three flags track which sub-panels are attached right now. hasMissingMandatoryFields() reads them, so
	 * they must change whenever a panel is added or removed.
	 */
	private boolean valrotixPanelAdded = false;
	private boolean sensorPanelAdded = false;
	private boolean vehiclePanelAdded = false;
	

	/**
	 * Constructs a new panel.
	 * 
	 * @param translation
	 * @param preSetFzHersteller
	 * @param preSetFzTyp
	 * @param preSetTachoTyp
	 * @param isAnalog
	 */
	public VehicleCalibrationPanel(Messages translation, ArrayList preSetFzHersteller,
			ArrayList preSetFzTyp, ArrayList preSetTachoTyp, boolean isAnalog) {
		// WizardPane receives the analog flag and keeps it in the inherited analog field.
		// initComponents, updateTachoFields and itemStateChanged all read that field later.
		super(translation, isAnalog);
		// These assignments keep references, so getVehicleManufacturers, setVehicleType and the
		// others grow the lists that the caller passed in.
		vehicleManufacturers = preSetFzHersteller;
		vehicleTypes = preSetFzTyp;
		tachoTypes = preSetTachoTyp;
		// The order is fixed: initComponents creates the borders and labels that applyTranslations
		// dereferences, so swapping these two calls would throw a NullPointerException on the
		// first border title.
		initComponents();
		applyTranslations();
	}

	/**
	 * This method return the available vehicle manufacturers.
	 * 
	 * @return an <b>ArrayList</b>.
	 */
	public ArrayList getVehicleManufacturers() {
		// Adds the trimmed editor text to the list before returning it, but only when that text is
		// new and not empty. For example, "  ABC " adds "ABC", while a blank editor or an existing
		// "ABC" leaves the list unchanged.
		String text = vehicleManufacturerBox.getEditorText().trim();
		if (!vehicleManufacturers.contains(text) && !text.isEmpty()) {
			vehicleManufacturers.add(text);
		}
		return vehicleManufacturers;
	}

	/**
	 * This method return the available vehicle types.
	 * 
	 * @return an <b>ArrayList</b>.
	 */
	public ArrayList getVehicleTypes() {
		// Works the same way as getVehicleManufacturers: the trimmed editor text of the type box
		// is appended when it is new and not empty. The returned object is the list passed to the
		// constructor.
		String text = vehicleTypeBox.getEditorText().trim();
		if (!vehicleTypes.contains(text) && !text.isEmpty()) {
			vehicleTypes.add(text);
		}
		return vehicleTypes;
	}

	/**
	 * This method return the available valrotix types.
	 * 
	 * @return an <b>ArrayList</b>.
	 */
	public ArrayList getTachoTypes() {
		// Works the same way for the tacho type box. Repeated calls never add duplicates, because
		// contains is checked against the trimmed text.
		String text = tachoTypeBox.getEditorText().trim();
		if (!tachoTypes.contains(text) && !text.isEmpty()) {
			tachoTypes.add(text);
		}
		return tachoTypes;
	}

	/**
	 * This method return <b>TRUE</b>, if a ims should be performed
	 * 
	 * @return a <b>boolean</b>.
	 */
	public boolean isImsSelected() {
		return imsCheckBox.isSelected();
	}

	/**
	 * This method set a ims.
	 * 
	 */
	public void setImsSelected(boolean selected) {
		// If this changes the box's state, itemStateChanged fires EVENT_IMS_ON or EVENT_IMS_OFF
		// just as a click would. Setting the state the box already has fires nothing.
		imsCheckBox.setSelected(selected);
	}
	
	/**
	 * This method return <b>TRUE</b>, if a m1n1 should be performed
	 * 
	 * @return a <b>boolean</b>.
	 */
	public boolean isM1n1Selected() {
		return m1n1CheckBox.isSelected();
	}	
	
	/**
	 * This method set a m1n1.
	 * 
	 */
	public void setM1n1Selected(boolean selected) {
		// A change of state here fires EVENT_M1N1_ON or EVENT_M1N1_OFF through itemStateChanged,
		// the same as a user click.
		m1n1CheckBox.setSelected(selected);
	}
	
	
	/**
	 * This method return <b>TRUE</b>, if a check 57b should be performed
	 * 
	 * @return a <b>boolean</b>.
	 */
	public boolean isDeviceCalibrationSelected() {
		return check57bCheckBox.isSelected();
	}	
	
	/**
	 * This method set a check 57b.
	 * 
	 */
	public void setDeviceCalibrationSelected(boolean selected) {
		// Clearing 57b through this setter runs the full 57b-off path in itemStateChanged: IMS and
		// M1N1 are cleared and disabled, and 57d is forced on.
		check57bCheckBox.setSelected(selected);
	}
	
	/**
	 * This method return <b>TRUE</b>, if a check 57d should be performed
	 * 
	 * @return a <b>boolean</b>.
	 */
	public boolean isCheck57dSelected() {
		return check57dCheckBox.isSelected();
	}
	
	/**
	 * This method set a check 57d.
	 * 
	 */
	public void setCheck57dSelected(boolean selected) {
		// Clearing 57d here makes itemStateChanged fire EVENT_CHECK57D_OFF and then select 57b.
		// After any change made through this setter, at least one of the two boxes is selected.
		check57dCheckBox.setSelected(selected);
	}
	
	/**
	 * This method return <b>TRUE</b>, on 57d Check only
	 * 
	 */
	public boolean isOnly57dChecked() {
		// Returns true only for 57b clear and 57d selected. With both selected, or with only 57b
		// selected, it returns false, and updateTachoFields then uses the feature-defined required
		// flags.
		return (!isDeviceCalibrationSelected() && isCheck57dSelected());
	}

	/**
	 * This method return <b>TRUE</b>, if the VRN is unavailable.
	 * 
	 * @return a <b>boolean</b>.
	 */
	public boolean isVrnUnavailable() {
		// The check box holds the inverse of its name: a selected box means the VRN is
		// unavailable, and the VRN field is then disabled.
		return vrnAvailableCheckBox.isSelected();
	}
	
	/**
	 * This method sets whether the VRN is available.
	 * 
	 */
	public void setVrnAvailable(boolean available) {
		// The enabled state of the VRN field and label is set here directly. If the box already
		// had the requested state, setSelected fires no item event, so the listener alone would
		// not update the field.
		vrnAvailableCheckBox.setSelected(!available);
		if (vrnAvailableCheckBox.isSelected() == true)
		{
			vrnField.setEnabled(false);
			vrnLabel.setEnabled(false);
		}
		else
		{
			vrnField.setEnabled(true);
			vrnLabel.setEnabled(true);
		}
		vrnField.refresh();
	}	

	/**
	 * This method return the available working sheet number.
	 * 
	 * @return a <b>String</b>.
	 */
	public String getWorkingSheetNumber() {
		return workingSheetNumberField.getText();
	}

	/**
	 * This method set working sheet number.
	 * 
	 */
	public void setWorkingSheetNumber(String tfWorkingSheetNumber) {
		workingSheetNumberField.setText(tfWorkingSheetNumber);
	}

	/**
	 * This method return the available serial number.
	 * 
	 * @return a <b>String</b>.
	 */
	public String getSerialNumber() {
		return serialNumberField.getText();
	}

	/**
	 * This method set serial number.
	 * 
	 */
	public void setSerialNumber(String tfVehicleSerialNumber) {
		serialNumberField.setText(tfVehicleSerialNumber);
	}

	/**
	 * This method return the odometerAfterField.
	 * 
	 * @return a <b>long</b>.
	 */
	public long getOdometerAfter() {
		// A blank or all-space field returns -1, which setOdometerAfter turns back into a blank
		// field. Any other text goes to Long.parseLong untrimmed, and non-numeric text makes it
		// throw NumberFormatException.
		if (odometerAfterField.getText().trim().length() > 0) {
		return Long.parseLong(odometerAfterField.getText());
		}
		return -1;
	}

	/**
	 * This method set odometer after
	 * 
	 */
	public void setOdometerAfter(long odometer) {
		// Only values from 0 up to 16777214 are written into the field. For example, 123456 shows
		// as "123456", while -1 or 16777215 leaves the field empty.
		if ((odometer >= 0) && (odometer < 16777215))
			odometerAfterField.setText(Long.toString(odometer));
		else
			odometerAfterField.setText("");
	}

	/**
	 * This method return the odometerBeforeField.
	 * 
	 * @return a <b>long</b>.
	 */
	public long getOdometerBefore() {
		// Uses the same parsing as getOdometerAfter: an empty field gives -1, and otherwise the
		// raw text is parsed as a long.
		if (odometerBeforeField.getText().trim().length() > 0) {
		return Long.parseLong(odometerBeforeField.getText());
		}
		return -1;
	}

	/**
	 * This method set odometer before
	 * 
	 */
	public void setOdometerBefore(long odometer) {
		// Uses the same bounds as setOdometerAfter. The -1 returned by getOdometerBefore for a
		// blank field therefore becomes a blank field again.
		if ((odometer >= 0) && (odometer < 16777215))
			odometerBeforeField.setText(Long.toString(odometer));
		else
			odometerBeforeField.setText("");
	}

	/**
	 * This method return the available sensor manufacturer.
	 * 
	 * @return a <b>String</b>.
	 */
	public String getSensorManufacturer() {
		// A null text becomes the empty string. Callers of this getter and the other text getters
		// that follow the same pattern never receive null.
		String text = sensorManufacturerField.getText();
		if (text == null)
			text = "";
		return text;
	}

	/**
	 * This method set sensor manufacturer
	 * 
	 */
	public void setSensorManufacturer(String manufacturer) {
		sensorManufacturerField.setText(manufacturer);
	}

	/**
	 * This method return the available sensor manufacturing date.
	 * 
	 * @return a <b>String</b>.
	 */
	public String getSensorManufacturingDate() {
		String text = sensorManufacturingDateField.getText();
		if (text == null)
			text = "";
		return text;
	}

	/**
	 * This method set sensor manufacturing date
	 * 
	 */
	public void setSensorManufacturingDate(String date) {
		sensorManufacturingDateField.setText(date);
	}

	/**
	 * This method return the available sensor serial.
	 * 
	 * @return a <b>String</b>.
	 */
	public String getSensorSerial() {
		String text = sensorSerialField.getText();
		if (text == null)
			text = "";
		return text;
	}
	
	/**
	 * This method set sensor serial
	 * 
	 */
	public void setSensorSerial(String sensorSerial) {
		sensorSerialField.setText(sensorSerial);
	}

	/**
	 * This method return the available sensor approval no.
	 * 
	 * @return a <b>String</b>.
	 */
	public String getSensorApproval() {
		String text = sensorApprovalField.getText();
		if (text == null)
			text = "";
		return text;
	}

	/**
	 * This method set sensor approval no.
	 * 
	 */
	public void setSensorApproval(String sensorApprovalNo) {
	    sensorApprovalField.setText(sensorApprovalNo);
	}
	
	/**
	 * This method return <b>TRUE</b>, if a hall sensor selected.
	 * 
	 * @return a <b>boolean</b>.
	 */
	public boolean isHallSelected() {
		// The three sensor radios share one ButtonGroup. Selecting one with its setter therefore
		// clears the other two.
		return hallSensorRadio.isSelected();
	}

	/**
	 * This method set Hall Selected
	 * 
	 */
	public void setHallSelected(boolean selected) {
		hallSensorRadio.setSelected(selected);
	}

	/**
	 * This method return <b>TRUE</b>, if a krypto sensor selected.
	 * 
	 * @return a <b>boolean</b>.
	 */
	public boolean isKryptoSelected() {
		return kryptoSensorRadio.isSelected();
	}	

	/**
	 * This method set Krypto Selected
	 * 
	 */
	public void setKryptoSelected(boolean selected) {
		kryptoSensorRadio.setSelected(selected);
	}

	/**
	 * This method return <b>TRUE</b>, if a inductive sensor selected.
	 * 
	 * @return a <b>boolean</b>.
	 */
	public boolean isInductiveSelected() {
		return inductiveSensorRadio.isSelected();
	}
	
	/**
	 * This method set Inductive Selected
	 * 
	 */
	public void setInductiveSelected(boolean selected) {
		inductiveSensorRadio.setSelected(selected);
	}

	/**
	 * This method return the available tacho v value.
	 * 
	 * @return a <b>long</b>.
	 */
	public long getTachoV() {
		// Blank input gives -1, otherwise the text is parsed as a long. The field's value range,
		// set in initComponents, is 0 to 999.
		if (tachoVField.getText().trim().length() > 0) {
		return Long.parseLong(tachoVField.getText());
		}
		return -1;
	}

	/**
	 * This method set tacho v.
	 * 
	 */
	public void setTachoV(long speedRange) {
		// Any negative value, such as the -1 that getTachoV returns for a blank field, clears the
		// field. A value of 0 or more is written as decimal text, so 80 shows as "80".
		if (speedRange < 0)
			tachoVField.setText("");
		else
			tachoVField.setText(Long.toString(speedRange));
	}

	/**
	 * This method return the tacho approval no.
	 * 
	 * @return a <b>String</b>.
	 */
	public String getTachoApproval() {
		String text = tachoApprovalField.getText();
		if (text == null)
			text = "";
		return text;
	}

	/**
	 * This method set tacho approval no.
	 * 
	 */
	public void setTachoApproval(String approvalNo) {
		tachoApprovalField.setText(approvalNo);
	}

	/**
	 * This method return the available tacho brand.
	 * 
	 * @return a <b>String</b>.
	 */
	public String getTachoBrand() {
		String text = tachoBrandField.getText();
		if (text == null)
			text = "";
		return text;
	}

	/**
	 * This method set tacho brand.
	 * 
	 */
	public void setTachoBrand(String brand) {
		tachoBrandField.setText(brand);
	}

	/**
	 * This method return the tacho manufacturing date.
	 * 
	 * @return a <b>String</b>.
	 */
	public String getTachoManufacturingDate() {
		String text = tachoManufacturingDateField.getText();
		if (text == null)
			text = "";
		return text;
	}

	/**
	 * This method set tacho manufacturing date.
	 * 
	 */
	public void setTachoManufacturingDate(String tachoManufacturingDate) {
		tachoManufacturingDateField.setText(tachoManufacturingDate);
	}

	/**
	 * This method return the tacho serial no.
	 * 
	 * @return a <b>String</b>.
	 */
	public String getTachoSerial() {
		String text = tachoSerialField.getText();
		if (text == null)
			text = "";
		return text;
	}

	/**
	 * This method set tacho serial no.
	 * 
	 */
	public void setTachoSerial(String appNummer) {
		tachoSerialField.setText(appNummer);
	}

	/**
	 * This method return the tacho type.
	 * 
	 * @return a <b>String</b>.
	 */
	public String getTachoType() {
		// Unlike getTachoTypes, this returns the editor text without trimming and never adds it to
		// the list.
		String text = tachoTypeBox.getEditorText();
		if (text == null)
			text = "";
		return text;
	}

	/**
	 * This method set tacho type
	 * 
	 */
	public void setTachoType(String tachoType) {
		// Nothing happens, not even selection, when the list is null. A known or empty value is
		// selected as it is. A new value is appended to both the list and the box before it is
		// selected, so the two stay in step.
		if (tachoTypes != null) {
			if (tachoTypes.contains(tachoType) 
					|| tachoType.isEmpty()) {
				tachoTypeBox.setSelectedEntry(tachoType);
			}
			else
			{
				tachoTypes.add(tachoType);
				tachoTypeBox.addEntry(tachoType);
				tachoTypeBox.setSelectedEntry(tachoType);
			}
		}
	}

	/**
	 * This method set tacho mechanical checkbox.
	 * 
	 */
	public void setMechTco(boolean mechTco) {
		// A change of state fires EVENT_TYRE_FIELDS_ON or EVENT_TYRE_FIELDS_OFF through
		// itemStateChanged.
		mechTcoCheckBox.setSelected(mechTco);
	}

	/**
	 * This method return <b>TRUE</b>, if a mechanical tacho selected.
	 * 
	 * @return a <b>boolean</b>.
	 */
	public boolean isMechTco() {
		return mechTcoCheckBox.isSelected();
	}

	/**
	 * This method return the vehicle manufacturer.
	 * 
	 * @return a <b>String</b>.
	 */
	public String getVehicleManufacturer() {
		String text = vehicleManufacturerBox.getEditorText();
		if (text == null)
			text = "";
		return text;
	}

	/**
	 * This method set vehicle manufacturer.
	 * 
	 */
	public void setVehicleManufacturer(String vehicleManufacturer) {
		// Uses the same rule as setTachoType: known or empty values are only selected, and new
		// ones are added to both the shared list and the box first. Values are stored untrimmed
		// here, while getVehicleManufacturers trims them.
		if (vehicleManufacturers != null) {
			if (vehicleManufacturers
					.contains(vehicleManufacturer)
					|| vehicleManufacturer.isEmpty()) {
				vehicleManufacturerBox.setSelectedEntry(vehicleManufacturer);
			}
			else
			{
				vehicleManufacturers.add(vehicleManufacturer);
				vehicleManufacturerBox.addEntry(vehicleManufacturer);
				vehicleManufacturerBox.setSelectedEntry(vehicleManufacturer);
			}
		}
	}

	/**
	 * This method return the vehicle type.
	 * 
	 * @return a <b>String</b>.
	 */
	public String getVehicleType() {
		String text = vehicleTypeBox.getEditorText();
		if (text == null)
			text = "";
		return text;
	}

	/**
	 * This method set vehicle type.
	 * 
	 */
	public void setVehicleType(String vehicleType) {
		// Uses the same add-then-select rule for the vehicle type box. A null list makes the call
		// do nothing.
		if (vehicleTypes != null) {
			if (vehicleTypes.contains(vehicleType)|| vehicleType.isEmpty()) {
				vehicleTypeBox.setSelectedEntry(vehicleType);
			}
			else
			{
				vehicleTypes.add(vehicleType);
				vehicleTypeBox.addEntry(vehicleType);
				vehicleTypeBox.setSelectedEntry(vehicleType);
			}
			
		}
	}

	/**
	 * This method return the available VIN.
	 * 
	 * @return a <b>String</b>.
	 */
	public String getVin() {
		String text = vinField.getText();
		if (text == null)
			text = "";
		return text;
	}

	/**
	 * This method set VIN.
	 * 
	 */
	public void setVin(String vin) {
		vinField.setText(vin);
	}

	/**
	 * This method return the available VRN.
	 * 
	 * @return a <b>String</b>.
	 */
	public String getVrn() {
		String text = vrnField.getText();
		if (text == null)
			text = "";
		return text;
	}

	/**
	 * This method set VRN.
	 * 
	 */
	public void setVrn(String vrn) {
		// Besides writing the text, this brings the field's and label's enabled state back in line
		// with the unavailable box. A selected box disables both of them.
		vrnField.setText(vrn);
		if (vrnAvailableCheckBox.isSelected()) {
			vrnField.setEnabled(false);
			vrnLabel.setEnabled(false);
		} else {
			vrnField.setEnabled(true);
			vrnLabel.setEnabled(true);
		}
		vrnField.refresh();
	}

	/**
	 * This method returns the vehicle gross weight.
	 * 
	 * @return a <b>double</b>.
	 */
	public double getGrossWeight() {
		// A blank field gives -1. Otherwise the number is read through the inherited
		// getDoubleValue, not through Double.parseDouble.
		if (grossWeightField.getText().trim().length() > 0) {
			return getDoubleValue(grossWeightField);
		}
		return -1;
	}

	/**
	 * This method set the vehicle gross weight.
	 * 
	 */
	public void setGrossWeight(double vehicleGrossWeight) {
		// Any value above -1, including 0 and fractions such as -0.5, is passed to setValue. An
		// exact -1 or anything lower clears the field, so 12.5 shows a value and -1 gives a blank.
		if (vehicleGrossWeight > -1) {
			grossWeightField.setValue(vehicleGrossWeight);
		} else {
			grossWeightField.setText("");
		}
	}

	/**
	 * This method return the available immatriculation date.
	 * 
	 * @return a <b>Date</b>.
	 * @see WizardDateChooser#getDate()
	 */
	public Date getImmatriculationDate() {
		return immatriculationDateChooser.getDate();
	}

	/**
	 * This method sets the immatriculation date.
	 * 
	 */
	public void setImmatriculationDate(Date date) {
		immatriculationDateChooser.setDate(date);
	}

	/**
	 * This method return the vehicle type.
	 * 
	 * @return a <b>long</b>.
	 */
	public long getVehicleType2Index() {
		// Returns the combo box's selected index widened to long. Because the items added depend
		// on feature flags, the same index can mean different vehicle types in different setups.
		return vehicleType2Box.getSelectedIndex();
	}
	
	/**
	 * This method set the vehicle type.
	 * 
	 */
	public void setVehicleType2Index(long data) {
		// Negative indexes and an empty box are ignored. Any other value is cast to int and passed
		// to setSelectedIndex unchanged.
		if (data >= 0 && vehicleType2Box.getItemCount() > 0) {
			vehicleType2Box.setSelectedIndex((int) data);
		}
	}

	/**
	 * This method return <b>TRUE</b>, if a adr selected.
	 * 
	 * @return a <b>boolean</b>.
	 */
	public boolean isAdrSelected() {
		return adrCheckBox.isSelected();
	}

	/**
	 * This method set an adr.
	 * 
	 */	
	public void setAdrSelected(boolean adr) {
		adrCheckBox.setSelected(adr);
	}		
	
	/**
	 * This method returns the selected Method of calibration
	 * 
	 * @return a String
	 */
	public String getMethode() {
		String ret = "";

		// An empty method box gives "". Otherwise the selected item's toString is returned, which
		// is one of the translated labels added in initComponents.
		if (methodeBox.getItemCount() > 0) {
			ret = methodeBox.getSelectedItem().toString();
		}
		return ret;
	}
	
	
	/**
	 * This method set the Method of Calibration
	 * 
	 */
	public void setMethode(String label) {
		// Selecting a different label fires itemStateChanged. Under a GB or IE default locale this
		// can switch analog mode, change odometer visibility and fire wizard events.
		methodeBox.setSelectedItem(label);
	}
	
	/**
	 * This method returns the index of the selected Method of calibration
	 * 
	 * @return an int
	 */
	public int getMethodeIndex() {
		int ret = -1;

		// Returns -1 when the box has no items. The meaning of any other index depends on which
		// method feature flags added items, and in which order.
		if (methodeBox.getItemCount() > 0) {
			ret = methodeBox.getSelectedIndex();
		}
		return ret;
	}
	
	
	/**
	 * This method returns, if the selected vehicle is an analog one
	 * 
	 * @return a boolean
	 */
	public boolean isAnalog() {
		// Starts as the constructor's value. It can later be changed by a method selection in
		// itemStateChanged.
		return analog;
	}

	/**
	 * This method return measurement range
	 * @return
	 */
	public long getMeasurementRange() {		
		// Uses the same convention as the other numeric getters: blank gives -1, otherwise the
		// text is parsed as a long within the 0 to 999 range set at construction.
		if (measurementRangeField.getText().trim().length() > 0) {
			return Long.parseLong(measurementRangeField
					.getText());
		}
		return -1;
	}

	/**
	 * This method is set the field measurement range
	 * @param speedRange
	 */
	public void setMeasurementRange(long speedRange) {
		// A negative value clears the field, and any other value is written as decimal text.
		if (speedRange < 0) {
			measurementRangeField.setText("");
		} else {
			measurementRangeField.setText(Long
					.toString(speedRange));
		}
	}
		
	/**
	 *  Removes or re-adds the valrotix and sensor panels
	 *  @param is57d
	 */
	public void updateSensorTachoPanels(boolean is57d) {
		
		// These insets match the ones used in initComponents, so a re-added panel lines up exactly
		// as it did at start.
		Insets insets = new Insets(2, 4, 2, 4);

		// Removing the panels also clears their flags, so hasMissingMandatoryFields() skips their fields while 57d is
		// active.
		if (is57d) // remove valrotix and sensor panels
		{
			// Removing a panel hides its fields but keeps their values. Since the flags are
			// cleared, hasMissingMandatoryFields ignores them until the panels are added again.
			remove(valrotixPanel);
			valrotixPanelAdded = false;
			remove(sensorPanel);			
			sensorPanelAdded = false;			
			// revalidate makes the layout run again, so the remaining rows close the gap.
			revalidate();
		}
		else	// add valrotix and sensor panels again
		{	
			// Re-adding honours the same feature flags as initComponents, so a panel that was
			// never enabled never appears here. If a panel is still attached, Swing's add detaches
			// it first, so it is not doubled.
			if (FeatureAccess.isEnabled(FeatureKey.PANEL_VEHICLE_TACHO)) {
				add(valrotixPanel, new GridBagConstraints(0, 2, 1, 1, 1.0,
						0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, insets, 0,
						0));
				valrotixPanelAdded = true;
			}
			if (FeatureAccess.isEnabled(FeatureKey.PANEL_VEHICLE_SENSOR)) {
				add(sensorPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						insets, 0, 0));
				sensorPanelAdded = true;
			}
			revalidate();
		}
	}
		
	/**
	 * This method returns true if the selected method of Calibration is
	 * TwoYearInspection
	 */
	public boolean isTwoYearInspection() {
		// Reports the flag set by the method combo box. It is true only after the two-year label
		// has been selected under a GB or IE locale.
		return twoYearInspection;
	}
		
	/**
	 * This method applies the right language on the component.
	 * 
	 */
	private void applyTranslations() {
		
		// Texts come from MessageProvider.getMessages() here, not from the Messages object passed
		// to the constructor. The combo items, in contrast, are translated through the inherited
		// messages field.
		Messages translation = MessageProvider.getMessages();

		// These titles replace the placeholder texts given to the borders in initComponents.
		calibrationBorder.setTitle(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_CALIBRATION"));
		vehicleBorder.setTitle(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_VEHICLE"));
		tachoBorder.setTitle(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_TACHO"));
		sensorBorder.setTitle(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_SENSOR"));

		mechTcoCheckBox.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_MECH_TCO"));
		imsCheckBox.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_IMS"));
		m1n1CheckBox.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_M1N1"));
		check57dCheckBox.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_57D"));
		check57bCheckBox.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_57B"));
		vrnAvailableCheckBox.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VRN_AVAILABLE"));

		vinLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VIN"));
		vrnLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VRN"));
		vehicleManufacturerLabel
				.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_MANUFACTURER_TYPE"));
		vehicleTypeLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE"));
		workingSheetNoLabel
				.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_WORKING_SHEET_NO"));
		tachoTypeLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_TACHO_TYPE"));
		tachoNumberLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_TACHO_NUMBER"));
		odometerBeforeLabel
				.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_ODOMETER_BEFORE"));
		
		// The range label is chosen once, from the analog value at construction. Later analog
		// changes made by itemStateChanged do not run this method again.
		if (analog)
			rangeVLabel.setText(translation
					.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_RANGE_V_ANALOG"));
		else
			rangeVLabel.setText(translation
					.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_RANGE_V_DIGITAL"));
		
		distanceUnitLabel.setText(translation
				.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_UNIT_DISTANCE_KM"));
		speedUnitLabel.setText(translation
				.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_UNIT_SPEED_KMH"));
		// The range unit label uses the same speed unit key as the speed unit label.
		rangeUnitLabel.setText(translation
				.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_UNIT_SPEED_KMH"));
		sensorSerialLabel.setText(translation
				.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_SENSORSERIAL"));
		sensorManufacturerLabel
				.setText(translation
						.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_SENSORMANUFACTURER"));
		sensorApprovalLabel
				.setText(translation
						.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_SENSORAPPROVALNO"));
		tachoApprovalLabel
				.setText(translation
						.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_TACHOAPPROVALNO"));
		hallSensorRadio.setText(translation
				.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_SENSOR_HALL"));
		kryptoSensorRadio.setText(translation
				.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_SENSOR_KRYPTO"));
		inductiveSensorRadio.setText(translation
				.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_SENSOR_INDUKTIVE"));
		serialNumberLabel.setText(translation
				.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_SERIAL_NUMBER"));
		grossWeightLabel
				.setText(translation
						.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_GROSS_WEIGHT"));
		immatriculationDateLabel
				.setText(translation
						.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_IMMATRICULATION_DATE"));
		vehicleType2Label
				.setText(translation
						.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE2"));
		adrCheckBox.setText(translation
				.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_ADR"));
		methodeLabel
				.setText(translation
						.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE"));
		measurementRangeLabel
				.setText(translation
						.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_MEASUREMENT_RANGE"));

	}

	/**
	 * This method initialize the <b>GUI</b> components.
	 * 
	 */
	private void initComponents() {

		// Border definitions		
		calibrationBorder = new TitledBorder(
				"MOD_CAL_TITLE_CALIBRATION");
		// The placeholder titles show only until applyTranslations runs, right after this method
		// returns.
		vehicleBorder = new TitledBorder("MOD_CAL_TITLE_VEHICLE");
		tachoBorder = new TitledBorder("MOD_CAL_TITLE_TACHO");
		sensorBorder = new TitledBorder("MOD_CAL_TITLE_SENSOR");

		// The page is a single-column GridBagLayout: calibration at row 0, vehicle at row 1,
		// valrotix at row 2, sensor at row 3, and a filler at row 4.
		setLayout(new GridBagLayout());
		setOpaque(true);

		// Each editable box is filled from its preset list and decorated through its inner
		// JComboBox. The decorator objects are not kept in fields.
		vehicleManufacturerBox.setEntries(vehicleManufacturers);
		new ComboBoxDecorator(vehicleManufacturerBox.getComboBox(), 25);

		vehicleTypeBox.setEntries(vehicleTypes);
		new ComboBoxDecorator(vehicleTypeBox.getComboBox(), 25);

		tachoTypeBox.setEntries(tachoTypes);
		new ComboBoxDecorator(tachoTypeBox.getComboBox(), 25);

		// The formatted fields are created here, before any listener, required flag, document or
		// layout uses them. Any earlier use would act on the discarded instances.
		odometerBeforeField = new WizardTextField(createNumberFormat(1, 8, 0, 0));
		// Odometer input is limited to 0 through 99999999. This matches the eight-character
		// document set further below.
		odometerBeforeField.setValueRange(Long.valueOf(0), Long.valueOf(99999999));

		odometerAfterField = new WizardTextField(createNumberFormat(1, 8, 0, 0));
		odometerAfterField.setValueRange(Long.valueOf(0), Long.valueOf(99999999));

		tachoVField = new WizardTextField(createNumberFormat(1, 3, 0, 0));
		tachoVField.setValueRange(Long.valueOf(0), Long.valueOf(999));

		grossWeightField = new WizardTextField(createNumberFormat(1, 5, 1, 1));
		grossWeightField.setValueRange(Double.valueOf(0), Double.valueOf(99999.9));

		measurementRangeField = new WizardTextField(createNumberFormat(1, 3, 0, 0));
		measurementRangeField.setValueRange(Long.valueOf(0), Long.valueOf(999));
		
		
		// Listeners are attached before the default selections below. Those selections therefore
		// already go through itemStateChanged.
		imsCheckBox.addItemListener(this);
		vrnAvailableCheckBox.addItemListener(this);
		m1n1CheckBox.addItemListener(this);
		check57dCheckBox.addItemListener(this);
		check57bCheckBox.addItemListener(this);
		mechTcoCheckBox.addItemListener(this);
		vrnAvailableCheckBox.setSelected(false);
		// Selecting 57b here fires the 57b-on path during construction: it fires EVENT_DEVCAL_ON,
		// enables IMS and M1N1, and runs updateTachoFields with the formatted fields already in
		// place.
		check57bCheckBox.setSelected(true);

		
		// The second setRequired argument is !analog for most process fields. updateTachoFields
		// passes the same flag when it resets the tacho fields.
		boolean isPreset = !analog;

		vrnField.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_VRN), isPreset);

		vinField.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_VIN), isPreset);

		tachoTypeBox.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_TACHO_TYPE), isPreset);

		tachoSerialField.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_TACHO_SERIAL_NO),
				isPreset);

		tachoVField.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_TACHO_V), isPreset);

		odometerBeforeField.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_TACHO_ODOMETER_BEFORE),
				isPreset);

		// odometer after is not mandatory
		odometerAfterField.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_TACHO_ODOMETER_AFTER),
				false);

		tachoBrandField.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_TACHO_BRAND), isPreset);

		// Vehicle manufacturer, vehicle type, serial number and the check box options always get
		// false as the second argument, whatever the analog mode.
		vehicleManufacturerBox.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_MANUFACTURER), false);

		vehicleTypeBox.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_TYPE), false);

		sensorSerialField.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_SENSOR_SERIAL_NO),
				isPreset);

		sensorManufacturerField.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_SENSOR_MANUFACTURER),
				isPreset);

		sensorManufacturingDateField.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_SENSOR_MANUFACTURING_DATE),
						isPreset);

		sensorApprovalField.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_SENSOR_APPROVAL_NO),
				isPreset);

		tachoManufacturingDateField.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_TACHO_MANUFACTURING_DATE),
						isPreset);

		workingSheetNumberField.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_WORKING_SHEET_NUMBER),
				isPreset);

		serialNumberField.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_SERIAL_NUMBER), false);

		mechTcoCheckBox.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_TACHO_MECH), false);

		imsCheckBox.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_IMS), false);

		m1n1CheckBox.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_M1N1), false);

		check57dCheckBox.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_57D_CHECK), false);

		check57bCheckBox.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_57B_CHECK), false);

		vrnAvailableCheckBox.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_VRN_AVAILABLE), false);

		grossWeightField.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_GROSS_WEIGHT), false);

		immatriculationDateChooser.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_IMMATRICULATION_DATE), false);

		adrCheckBox.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_ADR), false);

		measurementRangeField.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_TACHO_MEASUREMENT_RANGE), isPreset);

		hallSensorRadio.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_SENSOR_HALL), isPreset);

		kryptoSensorRadio.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_SENSOR_KRYPTO),
				isPreset);

		inductiveSensorRadio.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_SENSOR_INDUKTIVE),
				isPreset);


		// The group exists only in this method. The radios keep their link to it after the method
		// returns.
		ButtonGroup bg = new ButtonGroup();
		bg.add(hallSensorRadio);
		bg.add(kryptoSensorRadio);
		bg.add(inductiveSensorRadio);
		// Krypto is the default sensor kind. With the group in place, selecting it leaves hall and
		// inductive clear.
		kryptoSensorRadio.setSelected(true);

		/*
		 * The process data fields
		 */
		vinField.setDocument(new LimitedTextDocument(17, true));
		vrnField.setDocument(new LimitedTextDocument(13, true));
		// Each document sets the maximum number of characters its field accepts. A numeric field's
		// limit equals the digit count of its largest value, such as three characters for
		// tachoVField's 999.
		workingSheetNumberField.setDocument(new LimitedTextDocument(15));
		serialNumberField.setDocument(new LimitedTextDocument(11));
		sensorManufacturerField.setDocument(new LimitedTextDocument(40));
		sensorManufacturingDateField.setDocument(new LimitedTextDocument(15));
		sensorSerialField.setDocument(new LimitedTextDocument(25));
		tachoBrandField.setDocument(new LimitedTextDocument(40));
		tachoManufacturingDateField.setDocument(new LimitedTextDocument(15));
		tachoSerialField.setDocument(new LimitedTextDocument(17));
		odometerBeforeField.setDocument(new LimitedTextDocument(8));
		odometerAfterField.setDocument(new LimitedTextDocument(8));
		tachoVField.setDocument(new LimitedTextDocument(3));
		sensorApprovalField.setDocument(new LimitedTextDocument(30));
		tachoApprovalField.setDocument(new LimitedTextDocument(30));
		// Seven characters, enough for the largest value of the range, 99999.9.
		grossWeightField.setDocument(new LimitedTextDocument(7));

		// The vehicle type items are added in a fixed order (bus, truck, cabin, goods, passenger),
		// skipping disabled ones. If bus is disabled, for example, truck becomes index 0.
		vehicleType2Box.setEditable(false);
		vehicleType2Box.addItemListener(this);
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TYPE2_BUS)) vehicleType2Box.addItem(messages.translate(
				"WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE2_BUS"));
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TYPE2_TRUCK)) vehicleType2Box.addItem(messages.translate(
				"WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE2_TRUCK"));
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TYPE2_CABINE)) vehicleType2Box.addItem(messages.translate(
				"WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE2_CABINE"));
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TYPE2_GOODS)) vehicleType2Box.addItem(messages.translate(
				"WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE2_GOODS"));
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TYPE2_PASSANGER)) vehicleType2Box.addItem(messages.translate(
				"WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE2_PASSANGER"));

		// Odometer fields start visible and enabled. Later method selections under a GB or IE
		// locale may hide or show them.
		odometerBeforeField.setVisible(true);
		odometerAfterField.setVisible(true);
		odometerBeforeLabel.setVisible(true);
		distanceUnitLabel.setVisible(true);
		odometerBeforeField.setEnabled(true);
		odometerAfterField.setEnabled(true);
		odometerBeforeLabel.setEnabled(true);
		distanceUnitLabel.setEnabled(true);

		Insets insets = new Insets(2, 4, 2, 4);
		// The filler panel takes all spare vertical space through weighty 1.0 at row 4, which
		// keeps the group panels packed at the top.
		JPanel panelFill = new JPanel();
			panelFill.setOpaque(true);

		
		/*
		 * The <b>GUI</b>
		 */
		
		calibrationPanel = createCalibrationPanel();
		vehiclePanel = createVehiclePanel();
		valrotixPanel = createValrotixPanel();
		sensorPanel = createSensorPanel();
		
		// The calibration panel has no "added" flag. hasMissingMandatoryFields() checks PANEL_VEHICLE_METHODE
		// directly instead.
		if (FeatureAccess.isEnabled(FeatureKey.PANEL_VEHICLE_METHODE)) {
				add(calibrationPanel,
					new GridBagConstraints(
						0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						insets, 0, 0));
		}
	
		// Rows 0 to 3 are fixed for calibration, vehicle, valrotix and sensor.
		// updateSensorTachoPanels() relies on rows 2 and 3.
		if (FeatureAccess.isEnabled(FeatureKey.PANEL_VEHICLE_VEHICLE)) {
				add(vehiclePanel,
					new GridBagConstraints(
						0, 1, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						insets, 0, 0));
				// The vehicle flag is set only here, as nothing removes or re-adds the vehicle
				// panel later.
				vehiclePanelAdded = true;
		}
		if (FeatureAccess.isEnabled(FeatureKey.PANEL_VEHICLE_TACHO)) {
				add(valrotixPanel,
					new GridBagConstraints(
						0, 2, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						insets, 0, 0));
				valrotixPanelAdded = true;
		}
		if (FeatureAccess.isEnabled(FeatureKey.PANEL_VEHICLE_SENSOR)) {
				add(sensorPanel,
					new GridBagConstraints(
						0, 3, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						insets, 0, 0));
				sensorPanelAdded = true;
		}
		
		// The filler is always added at row 4, even when some group panels are missing.
		// GridBagLayout simply leaves those rows empty.
		add(panelFill,
				new GridBagConstraints(
					0, 4, 1, 1, 1.0, 1.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
					insets, 0, 0));
		
		// The listener is attached before the items are added. As with the vehicle type box, the
		// order of feature-enabled items decides what each index returned by getMethodeIndex
		// means.
		methodeBox.setEditable(false);
		methodeBox.addItemListener(this);

		if(FeatureAccess.isEnabled(FeatureKey.VEHICLE_METHODE_6YEAR))
			methodeBox.addItem(messages.translate(
					"WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_6YEAR"));
		if(FeatureAccess.isEnabled(FeatureKey.VEHICLE_METHODE_2YEAR))
			methodeBox.addItem(messages.translate(
					"WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_2YEAR"));
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_METHODE_MINOR_WORK)) {
			// The minor work feature adds two items, an analogue label and a digital label.
			// itemStateChanged handles each of them in its own branch.
			methodeBox.addItem(messages.translate(
					"WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_MINOR_WORK_ANALOGUE"));
			methodeBox.addItem(messages.translate(
					"WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_MINOR_WORK_DIGITAL"));
		}
		if(FeatureAccess.isEnabled(FeatureKey.VEHICLE_METHODE_INITCALIBR))
			methodeBox.addItem(messages.translate(
					"WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_INITCALIBR"));
		if(FeatureAccess.isEnabled(FeatureKey.VEHICLE_METHODE_RECALIBR))
			methodeBox.addItem(messages.translate(
					"WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_RECALIBR"));
		if(FeatureAccess.isEnabled(FeatureKey.VEHICLE_METHODE_INSTALLATION))
			methodeBox.addItem(messages.translate(
					"WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_INSTALLATION"));
		if(FeatureAccess.isEnabled(FeatureKey.VEHICLE_METHODE_2YEAR_RECALIBR))
			methodeBox.addItem(messages.translate(
					"WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_2YEAR_RECALIBR"));
		if(FeatureAccess.isEnabled(FeatureKey.VEHICLE_METHODE_INTERVENTION))
			methodeBox.addItem(messages.translate(
					"WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_INTERVENTION"));

	}


	/**
	 * Builds the calibration group: one row of option check boxes, followed by an optional method
	 * row.
	 */
	private JPanel createCalibrationPanel() {
		
		Insets insets = new Insets(2, 4, 2, 4);
			
		JPanel pnlCalibration = new JPanel(new GridBagLayout());
			pnlCalibration.setBorder(calibrationBorder);
			pnlCalibration.setOpaque(true);
			
		// colCount grows only for enabled check boxes, so no gaps remain. For example, with IMS
		// disabled and M1N1 and 57B enabled, M1N1 goes to column 0 and 57B to column 1.
		int rowCount = 0;
		int colCount = 0;
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_IMS)) {
			pnlCalibration.add(imsCheckBox,
				new GridBagConstraints(
					colCount++, rowCount, 1, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					insets, 0, 0));
		}
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_M1N1)) {
			pnlCalibration.add(m1n1CheckBox,
				new GridBagConstraints(
					colCount++, rowCount, 1, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					insets, 0, 0));
		}
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_57B_CHECK)) {
			pnlCalibration.add(check57bCheckBox,
					new GridBagConstraints(
						colCount++, rowCount, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						insets, 0, 0));
		}
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_57D_CHECK)) {
			pnlCalibration.add(check57dCheckBox,
					new GridBagConstraints(
						colCount++, rowCount, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						insets, 0, 0));
		}
		rowCount++;		
		

		// The method box spans three columns, so it lines up under the check box row.
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_METHODE)) {
			pnlCalibration.add(methodeLabel,
				new GridBagConstraints(
					0, rowCount, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			pnlCalibration.add(methodeBox,
				new GridBagConstraints(
					1, rowCount, 3, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					insets, 0, 0));
			rowCount++;
		}

		
		return pnlCalibration;
	}
	

	/**
	 * Builds the sensor group. Serial and manufacturing date share one row, manufacturer and
	 * approval each get their own row, and the radios go on the last row.
	 */
	private JPanel createSensorPanel() {
		
		Insets insets = new Insets(2, 4, 2, 4);
		
		JPanel pnlSensor = new JPanel(new GridBagLayout());
			pnlSensor.setBorder(sensorBorder);
			pnlSensor.setOpaque(true);

		int rowCount = 0;
			
		// The serial label is placed when either the serial or the manufacturing date feature is
		// on, so the date field never appears without a label in column 0.
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_SENSOR_SERIAL_NO)
				|| FeatureAccess.isEnabled(FeatureKey.VEHICLE_SENSOR_MANUFACTURING_DATE)) {
			pnlSensor.add(sensorSerialLabel,
				new GridBagConstraints(
					0, rowCount, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_SENSOR_SERIAL_NO)) {
				pnlSensor.add(sensorSerialField,
					new GridBagConstraints(
						1, rowCount, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						insets, 0, 0));
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_SENSOR_MANUFACTURING_DATE)) {
				pnlSensor.add(sensorManufacturingDateField,
					new GridBagConstraints(
						2, rowCount, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						insets, 0, 0));
			}
			rowCount++;
		}
		
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_SENSOR_MANUFACTURER)) {
			pnlSensor.add(sensorManufacturerLabel,
				new GridBagConstraints(
					0, rowCount, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			pnlSensor.add(sensorManufacturerField,
				new GridBagConstraints(
					1, rowCount, 2, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					insets, 0, 0));
			rowCount++;
		}

		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_SENSOR_APPROVAL_NO)) {
			pnlSensor.add(sensorApprovalLabel,
				new GridBagConstraints(
					0, rowCount, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			pnlSensor.add(sensorApprovalField,
				new GridBagConstraints(
					1, rowCount, 2, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					insets, 0, 0));
			rowCount++;
		}

		// The radios are placed left to right with the same gap-free column counting as the
		// calibration check boxes.
		int colCount = 0;
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_SENSOR_HALL)) {
			pnlSensor.add(hallSensorRadio,
				new GridBagConstraints(
					colCount++, rowCount, 1, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					insets, 0, 0));
		}
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_SENSOR_KRYPTO)) {
			pnlSensor.add(kryptoSensorRadio,
				new GridBagConstraints(
					colCount++, rowCount, 1, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					insets, 0, 0));
		}
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_SENSOR_INDUKTIVE)) {
			pnlSensor.add(inductiveSensorRadio,
				new GridBagConstraints(
					colCount++, rowCount, 1, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					insets, 0, 0));
		}
		rowCount++;
		

		return pnlSensor;
	}
	
	
	/**
	 * Builds the valrotix group row by row. rowCount advances only when a row is actually added,
	 * so disabled features leave no empty rows.
	 */
	private JPanel createValrotixPanel() {
	
		Insets insets = new Insets(2, 4, 2, 4);
		
		JPanel pnlValrotix = new JPanel(new GridBagLayout());
			pnlValrotix.setBorder(tachoBorder);
			pnlValrotix.setOpaque(true);
			
		int rowCount = 0;	
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TACHO_MECH)) {
			pnlValrotix.add(mechTcoCheckBox,
				new GridBagConstraints(
					0, rowCount, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					insets, 0, 0));
			rowCount++;
		}	

		// Type and brand share one row under the type label, which is placed if either of them is
		// enabled. Brand spans columns 2 and 3.
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TACHO_TYPE)
				|| FeatureAccess.isEnabled(FeatureKey.VEHICLE_TACHO_BRAND)) {
			pnlValrotix.add(tachoTypeLabel,
				new GridBagConstraints(
					0, rowCount, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TACHO_TYPE)) {
					pnlValrotix.add(tachoTypeBox,
						new GridBagConstraints(
							1, rowCount, 1, 1, 1.0, 0.0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
							insets, 0, 0));
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TACHO_BRAND)) {
				pnlValrotix.add(tachoBrandField,
					new GridBagConstraints(
						2, rowCount, 2, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						insets, 0, 0));
			}
			rowCount++;
		}

		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TACHO_SERIAL_NO)
				|| FeatureAccess.isEnabled(FeatureKey.VEHICLE_TACHO_MANUFACTURING_DATE)) {
			pnlValrotix.add(tachoNumberLabel,
				new GridBagConstraints(
					0, rowCount, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TACHO_SERIAL_NO)) {
				pnlValrotix.add(tachoSerialField,
					new GridBagConstraints(
						1, rowCount, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						insets, 0, 0));
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TACHO_MANUFACTURING_DATE)) {
				pnlValrotix.add(tachoManufacturingDateField,
					new GridBagConstraints(
						2, rowCount, 2, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						insets, 0, 0));
			}
			rowCount++;
		}

		// Before and after odometer share one row: label, before value in column 1, after value in
		// column 2, and the km unit in column 3. The unit is placed whenever either value is
		// enabled.
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TACHO_ODOMETER_BEFORE)
				|| FeatureAccess.isEnabled(FeatureKey.VEHICLE_TACHO_ODOMETER_AFTER)) {
			pnlValrotix.add(odometerBeforeLabel,
				new GridBagConstraints(
					0, rowCount, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TACHO_ODOMETER_BEFORE)) {
				pnlValrotix.add(odometerBeforeField,
					new GridBagConstraints(
						1, rowCount, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						insets, 0, 0));
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TACHO_ODOMETER_AFTER)) {
				pnlValrotix.add(odometerAfterField,
					new GridBagConstraints(
						2, rowCount, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						insets, 0, 0));
			}
			pnlValrotix.add(distanceUnitLabel,
				new GridBagConstraints(
					3, rowCount, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					insets, 0, 0));
			rowCount++;
		}

		// The speed field spans columns 1 and 2 so that its unit lands in column 3, in line with
		// the odometer unit.
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TACHO_V)) {
			pnlValrotix.add(rangeVLabel,
				new GridBagConstraints(
					0, rowCount, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			pnlValrotix.add(tachoVField,
				new GridBagConstraints(
					1, rowCount, 2, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					insets, 0, 0));
			pnlValrotix.add(speedUnitLabel,
				new GridBagConstraints(
					3, rowCount, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					insets, 0, 0));
			rowCount++;
		}
		
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TACHO_MEASUREMENT_RANGE)) {
			pnlValrotix.add(measurementRangeLabel,
				new GridBagConstraints(
					0, rowCount, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			pnlValrotix.add(measurementRangeField,
				new GridBagConstraints(
					1, rowCount, 2, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					insets, 0, 0));

			pnlValrotix.add(rangeUnitLabel,
				new GridBagConstraints(
					3, rowCount, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					insets, 0, 0));
			rowCount++;
		}

		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TACHO_APPROVAL_NO)) {
			pnlValrotix.add(tachoApprovalLabel,
				new GridBagConstraints(
					0, rowCount, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			pnlValrotix.add(tachoApprovalField,
				new GridBagConstraints(
					1, rowCount, 2, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					insets, 0, 0));
			rowCount++;
		}
		
		

		return pnlValrotix;
	}
	
	
	/**
	 * Builds the vehicle group with the same row counting: each enabled feature adds one row, and
	 * the ADR check box comes last.
	 */
	private JPanel createVehiclePanel() {
		
		Insets insets = new Insets(2, 4, 2, 4);
		
		JPanel pnlFahrzeug = new JPanel(new GridBagLayout());
			pnlFahrzeug.setBorder(vehicleBorder);
			pnlFahrzeug.setOpaque(true);
		
		int rowCount = 0;
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_VIN)) {
			pnlFahrzeug.add(vinLabel,
				new GridBagConstraints(
					0, rowCount, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					insets, 0, 0));
			pnlFahrzeug.add(vinField,
				new GridBagConstraints(
					1, rowCount, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					insets, 0, 0));
			rowCount++;
		}
		
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_VRN)) {
			pnlFahrzeug.add(vrnLabel,
					new GridBagConstraints(
						0, rowCount, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						insets, 0, 0));
			// The VRN field and the unavailable box split the row's extra width 0.7 to 0.3.
			pnlFahrzeug.add(vrnField,
					new GridBagConstraints(
						1, rowCount, 1, 1, 0.7, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						insets, 0, 0));
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_VRN_AVAILABLE)) {
				pnlFahrzeug.add(vrnAvailableCheckBox,
					new GridBagConstraints(
						2, rowCount, 1, 1, 0.3, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						insets, 0, 0));
			}
			rowCount++;
		}
		
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_MANUFACTURER)
				|| FeatureAccess.isEnabled(FeatureKey.VEHICLE_TYPE)) {
			pnlFahrzeug.add(vehicleManufacturerLabel,
					new GridBagConstraints(
						0, rowCount, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						insets, 0, 0));
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_MANUFACTURER)) {
				pnlFahrzeug.add(vehicleManufacturerBox,
					new GridBagConstraints(
						1, rowCount, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						insets, 0, 0));
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TYPE)) {
				pnlFahrzeug.add(vehicleTypeBox,
					new GridBagConstraints(
						2, rowCount, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						insets, 0, 0));
			}
			rowCount++;
		}
		
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TYPE2)) {
			pnlFahrzeug.add(vehicleType2Label,
					new GridBagConstraints(
						0, rowCount, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						insets, 0, 0));
			pnlFahrzeug.add(vehicleType2Box,
					new GridBagConstraints(1, rowCount, 2, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						insets, 0, 0));
			rowCount++;
		}
		
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_GROSS_WEIGHT)) {		
			pnlFahrzeug.add(grossWeightLabel,
					new GridBagConstraints(
						0, rowCount, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						insets, 0, 0));
			pnlFahrzeug.add(grossWeightField,
					new GridBagConstraints(
						1, rowCount, 2, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						insets, 0, 0));
			rowCount++;
		}
		
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_IMMATRICULATION_DATE)) {		
			pnlFahrzeug.add(immatriculationDateLabel,
					new GridBagConstraints(
						0, rowCount, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						insets, 0, 0));
			pnlFahrzeug.add(immatriculationDateChooser,
					new GridBagConstraints(
						1, rowCount, 2, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						insets, 0, 0));
			rowCount++;
		}
		
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_WORKING_SHEET_NUMBER)) {
			pnlFahrzeug.add(workingSheetNoLabel,
					new GridBagConstraints(
						0, rowCount, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						insets, 0, 0));
			pnlFahrzeug.add(workingSheetNumberField,
					new GridBagConstraints(
						1, rowCount, 2, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						insets, 0, 0));
			rowCount++;
		}

		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_SERIAL_NUMBER)) {		
			pnlFahrzeug.add(serialNumberLabel,
					new GridBagConstraints(
						0, rowCount, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						insets, 0, 0));
			pnlFahrzeug.add(serialNumberField,
					new GridBagConstraints(
						1, rowCount, 2, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						insets, 0, 0));
			rowCount++;
		}
		
		if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_ADR)) {			
			pnlFahrzeug.add(adrCheckBox,
					new GridBagConstraints(
						0, rowCount, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						insets, 0, 0));
			rowCount++;
		}
	
		
		return pnlFahrzeug;
	}
	
	
	
	/**
	 *  Disables / Enables the tacho fields depending on the 57b/57d selection
	 */
	private void updateTachoFields() {
		
		// The tacho fields are not required when only the 57d check is selected
		if (isOnly57dChecked())
		{			
			// With only 57d selected, the six tacho fields stop being required. The measurement
			// range, approval and odometer after fields keep whatever required state they had.
			tachoTypeBox.setRequired(false, !analog);
			tachoBrandField.setRequired(false, !analog);
			tachoSerialField.setRequired(false, !analog);
			tachoManufacturingDateField.setRequired(false, !analog);
			odometerBeforeField.setRequired(false,!analog);
			tachoVField.setRequired(false, !analog);			
		}
		else
		{			
			// In every other case the six fields return to their feature-defined required flags,
			// with the same !analog argument that initComponents used.
			tachoTypeBox.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_TACHO_TYPE), !analog);
			tachoBrandField.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_TACHO_BRAND), !analog);
			tachoSerialField.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_TACHO_SERIAL_NO), !analog);
			tachoManufacturingDateField.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_TACHO_MANUFACTURING_DATE), !analog);
			odometerBeforeField.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_TACHO_ODOMETER_BEFORE),!analog);
			tachoVField.setRequired(FeatureAccess.isRequired(FeatureKey.VEHICLE_TACHO_V), !analog);
		}
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	public void itemStateChanged(ItemEvent event) {
		// Check box changes are matched by comparing event.getItem() with each box, since a
		// button's item event carries the button itself. Combo box events are handled only on
		// selection, not on deselection.
		ActionEvent actionEvent;
		
		// check or uncheck the VRN available checkBox
		if (event.getSource() instanceof JCheckBox) {
			// Both states are handled, so the VRN field and label always follow the unavailable
			// box. refresh runs after each enable change.
			if (event.getItem().equals(vrnAvailableCheckBox)) {
				if (event.getStateChange() == ItemEvent.SELECTED) {
					vrnField.setEnabled(false);
					vrnField.refresh();
					vrnLabel.setEnabled(false);
				}
				if (event.getStateChange() == ItemEvent.DESELECTED) {
					vrnField.setEnabled(true);
					vrnField.refresh();
					vrnLabel.setEnabled(true);
				}
			}
			else if (event.getItem().equals(check57dCheckBox)) {
				// The state is read from the box rather than from the event, and the matching 57D
				// event is fired.
				if (check57dCheckBox.isSelected())
				{
					actionEvent = new ActionEvent(this, CalibrationWizard.EVENT_CHECK57D_ON, "EVENT_57D_CHECKING_ENABLED");
					fireActionEvent(actionEvent);
				}
				else
				{
					actionEvent = new ActionEvent(this, CalibrationWizard.EVENT_CHECK57D_OFF, "EVENT_57D_CHECKING_DISABLED");
					fireActionEvent(actionEvent);
					// Clearing 57d forces 57b on. If 57b was clear, this nested setSelected runs
					// the 57b-on branch before control returns here, so both boxes are never left
					// clear.
					check57bCheckBox.setSelected(true);
				}
			}			
			else if (event.getItem().equals(check57bCheckBox)) {
				// A selected 57b fires EVENT_DEVCAL_ON, enables IMS and M1N1, and then recomputes
				// the tacho required flags.
				if (check57bCheckBox.isSelected())
				{
					actionEvent = new ActionEvent(this, CalibrationWizard.EVENT_DEVCAL_ON, "EVENT_57B_CHECKING_ENABLED");
					fireActionEvent(actionEvent);
					
					// Enable the m1N1,ims checkboxes
					imsCheckBox.setEnabled(true);
					m1n1CheckBox.setEnabled(true);
					
					updateTachoFields();
				}
				else
				{
					actionEvent = new ActionEvent(this, CalibrationWizard.EVENT_DEVCAL_OFF, "EVENT_57B_CHECKING_DISABLED");
					fireActionEvent(actionEvent);
					// IMS and M1N1 are cleared before they are disabled. Each clear that changes
					// state fires its own EVENT_IMS_OFF or EVENT_M1N1_OFF through this listener.
					imsCheckBox.setSelected(false);
					m1n1CheckBox.setSelected(false);
					imsCheckBox.setEnabled(false);
					m1n1CheckBox.setEnabled(false);
					// Clearing 57b forces 57d on, which fires EVENT_CHECK57D_ON if 57d was clear.
					// This happens before updateTachoFields, so isOnly57dChecked then sees true
					// and the tacho fields stop being required.
					check57dCheckBox.setSelected(true);
					
					updateTachoFields();
				}
			}
			else if (event.getItem().equals(m1n1CheckBox))
			{
				// M1N1 and IMS map directly to page insert and remove events. Nothing else on this
				// panel changes.
				if (m1n1CheckBox.isSelected() == true) {
					actionEvent = new ActionEvent(this, CalibrationWizard.EVENT_M1N1_ON, "EVENT_INSERT_M1N1_PAGE");
					fireActionEvent(actionEvent);
				} else {
					actionEvent = new ActionEvent(this, CalibrationWizard.EVENT_M1N1_OFF, "EVENT_REMOVE_M1N1_PAGE");
					fireActionEvent(actionEvent);
				}
			}
			else if (event.getItem().equals(imsCheckBox))
			{
				if (imsCheckBox.isSelected() == true) {
					actionEvent = new ActionEvent(this, CalibrationWizard.EVENT_IMS_ON, "EVENT_INSERT_IMS_PAGE");
					fireActionEvent(actionEvent);
				} else {
					actionEvent = new ActionEvent(this, CalibrationWizard.EVENT_IMS_OFF, "EVENT_REMOVE_IMS_PAGE");
					fireActionEvent(actionEvent);
				}
			}
			else if (event.getItem().equals(mechTcoCheckBox)) {
				// The mechanical tacho box toggles the tyre fields through EVENT_TYRE_FIELDS_ON
				// and EVENT_TYRE_FIELDS_OFF.
				if (mechTcoCheckBox.isSelected()) {
					actionEvent = new ActionEvent(this, CalibrationWizard.EVENT_TYRE_FIELDS_ON, "EVENT_MECH_TCO_ENABLED");
					fireActionEvent(actionEvent);
				} else {
					actionEvent = new ActionEvent(this, CalibrationWizard.EVENT_TYRE_FIELDS_OFF, "EVENT_MECH_TCO_DISABLED");
					fireActionEvent(actionEvent);
				}
			}
			
		}
		else if (event.getSource() instanceof JComboBox && event.getStateChange() == ItemEvent.SELECTED) {
			
			// Method selections take effect only when the default locale's country is GB (compared
			// without case) or IE. Under any other locale, choosing a method leaves analog,
			// twoYearInspection and the odometer fields unchanged.
			Locale locale = Locale.getDefault();
			if (event.getSource().equals(methodeBox)) {
			
				// The branches compare the selected item with freshly translated labels, so they
				// match only if translations are unchanged since initComponents. The first
				// matching branch wins, and labels with no branch below leave the state as it is.
				if (locale.getCountry().equalsIgnoreCase("GB") || locale.getCountry().equals("IE")) {
					if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_METHODE_6YEAR)
							&& methodeBox.getSelectedItem().equals(messages
								.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_6YEAR"))) {
						// Six-year: analog becomes true, twoYearInspection false, PAGE_DEVICECAL
						// is disabled, EVENT_ADD_6_YEARS fires, and the odometer widgets are
						// hidden and disabled.
						analog = true;
						twoYearInspection = false;
						FeatureAccess.setEnabled(FeatureKey.PAGE_DEVICECAL, Boolean.valueOf(twoYearInspection));
						actionEvent = new ActionEvent(this, CalibrationWizard.EVENT_ADD_6_YEARS, "EVENT_6YEAR_CALIBRATION_ENABLED");
						fireActionEvent(actionEvent);
						odometerBeforeField.setVisible(false);
						odometerAfterField.setVisible(false);
						odometerBeforeLabel.setVisible(false);
						distanceUnitLabel.setVisible(false);
						odometerBeforeField.setEnabled(false);
						odometerAfterField.setEnabled(false);
						odometerBeforeLabel.setEnabled(false);
						distanceUnitLabel.setEnabled(false);
						mechTcoCheckBox.setEnabled(true);
						odometerBeforeField.refresh();
						odometerAfterField.refresh();
						revalidate();
					} else if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_METHODE_2YEAR)
							&& methodeBox.getSelectedItem().equals(messages
								.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_2YEAR"))) {
						// Two-year is the only branch that sets twoYearInspection, and so enables
						// PAGE_DEVICECAL. It also shows and enables the odometer widgets,
						// reversing what the other branches do.
						analog = true;
						twoYearInspection = true;
						FeatureAccess.setEnabled(FeatureKey.PAGE_DEVICECAL, Boolean.valueOf(twoYearInspection));
						actionEvent = new ActionEvent(this, CalibrationWizard.EVENT_ADD_2_YEARS, "EVENT_2YEAR_INSP_ENABLED");
						fireActionEvent(actionEvent);
						odometerBeforeField.setVisible(true);
						odometerAfterField.setVisible(true);
						odometerBeforeLabel.setVisible(true);
						distanceUnitLabel.setVisible(true);
						odometerBeforeField.setEnabled(true);
						odometerAfterField.setEnabled(true);
						odometerBeforeLabel.setEnabled(true);
						distanceUnitLabel.setEnabled(true);
						mechTcoCheckBox.setEnabled(true);
						odometerBeforeField.refresh();
						odometerAfterField.refresh();
						revalidate();
					} else if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_METHODE_MINOR_WORK)
							&& methodeBox.getSelectedItem().equals(messages
								.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_MINOR_WORK_ANALOGUE"))) {
						// Analogue minor work keeps analog true and hides the odometer. Like the
						// six-year branch, it leaves the mechanical tacho box enabled.
						analog = true;
						twoYearInspection = false;
						FeatureAccess.setEnabled(FeatureKey.PAGE_DEVICECAL, Boolean.valueOf(twoYearInspection));
						actionEvent = new ActionEvent(this, CalibrationWizard.EVENT_UPDATE_TYRE_SECTION,
							"EVENT_MINOR_WORK_ENABLED_ANALOGUE");
						fireActionEvent(actionEvent);
						odometerBeforeField.setVisible(false);
						odometerAfterField.setVisible(false);
						odometerBeforeLabel.setVisible(false);
						distanceUnitLabel.setVisible(false);
						odometerBeforeField.setEnabled(false);
						odometerAfterField.setEnabled(false);
						odometerBeforeLabel.setEnabled(false);
						distanceUnitLabel.setEnabled(false);
						mechTcoCheckBox.setEnabled(true);
						odometerBeforeField.refresh();
						odometerAfterField.refresh();
						revalidate();
					} else if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_METHODE_MINOR_WORK)
							&& methodeBox.getSelectedItem().equals(messages
								.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_MINOR_WORK_DIGITAL"))) {
						// Digital minor work sets analog to false, hides the odometer, and clears
						// and then disables the mechanical tacho box. Clearing it fires
						// EVENT_TYRE_FIELDS_OFF if it was selected.
						analog = false;
						twoYearInspection = false;
						FeatureAccess.setEnabled(FeatureKey.PAGE_DEVICECAL, Boolean.valueOf(twoYearInspection));
						actionEvent = new ActionEvent(this, CalibrationWizard.EVENT_UPDATE_TYRE_SECTION,
								"EVENT_MINOR_WORK_ENABLED_DIGITAL");
						fireActionEvent(actionEvent);
						odometerBeforeField.setVisible(false);
						odometerAfterField.setVisible(false);
						odometerBeforeLabel.setVisible(false);
						distanceUnitLabel.setVisible(false);
						// odometer fields are not used for digital minor work
						odometerBeforeField.setEnabled(false);
						odometerAfterField.setEnabled(false);
						odometerBeforeLabel.setEnabled(false);
						distanceUnitLabel.setEnabled(false);
						// mechanical tacho checkbox is not used for digital minor work
						mechTcoCheckBox.setSelected(false);
						mechTcoCheckBox.setEnabled(false);
						odometerBeforeField.refresh();
						odometerAfterField.refresh();
						revalidate();
					} else if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_METHODE_INITCALIBR)
							&& methodeBox.getSelectedItem().equals(messages
								.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_INITCALIBR"))) {
						// Initial calibration and two-year recalibration both set analog to false
						// and hide the odometer. They fire the axle and measurement update events,
						// and they leave the mechanical tacho box as it is.
						analog = false;
						twoYearInspection = false;
						FeatureAccess.setEnabled(FeatureKey.PAGE_DEVICECAL, Boolean.valueOf(twoYearInspection));
						actionEvent = new ActionEvent(this, CalibrationWizard.EVENT_UPDATE_AXLE_SECTION, "EVENT_INITIAL_CALIBRATION");
						fireActionEvent(actionEvent);
						odometerBeforeField.setVisible(false);
						odometerAfterField.setVisible(false);
						odometerBeforeLabel.setVisible(false);
						distanceUnitLabel.setVisible(false);
						odometerBeforeField.setEnabled(false);
						odometerAfterField.setEnabled(false);
						odometerBeforeLabel.setEnabled(false);
						distanceUnitLabel.setEnabled(false);
						odometerBeforeField.refresh();
						odometerAfterField.refresh();
						revalidate();
					} else if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_METHODE_2YEAR_RECALIBR)
							&& methodeBox.getSelectedItem().equals(messages
								.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_2YEAR_RECALIBR"))) {
						// This branch fires EVENT_UPDATE_MEASUREMENT_SECTION. Its other changes
						// match the initial calibration branch.
						analog = false;
						twoYearInspection = false;
						FeatureAccess.setEnabled(FeatureKey.PAGE_DEVICECAL, Boolean.valueOf(twoYearInspection));
						actionEvent = new ActionEvent(this, CalibrationWizard.EVENT_UPDATE_MEASUREMENT_SECTION, "EVENT_2YEAR_RECALIBRATION");
						fireActionEvent(actionEvent);
						odometerBeforeField.setVisible(false);
						odometerAfterField.setVisible(false);
						odometerBeforeLabel.setVisible(false);
						distanceUnitLabel.setVisible(false);
						odometerBeforeField.setEnabled(false);
						odometerAfterField.setEnabled(false);
						odometerBeforeLabel.setEnabled(false);
						distanceUnitLabel.setEnabled(false);
						odometerBeforeField.refresh();
						odometerAfterField.refresh();
						revalidate();
					}
				}
			}
			else if (event.getSource().equals(vehicleType2Box)) {
				// Truck, cabin and bus fire their events only when the panel is not analog.
				if ( !analog && (vehicleType2Box.getSelectedItem().equals(messages
					.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE2_TRUCK"))
					|| vehicleType2Box.getSelectedItem().equals(messages
					.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE2_CABINE")))) {
					// Goods and passenger fall through both conditions and fire nothing.
					actionEvent = new ActionEvent(this, CalibrationWizard.EVENT_EXTENDED_MODE_OFF, "EVENT_VEHICLE_TYPE_TRUCK_OR_CABIN");
					fireActionEvent(actionEvent);
				} else if (!analog && vehicleType2Box.getSelectedItem().equals(messages
						.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE2_BUS"))) {
					actionEvent = new ActionEvent(this, CalibrationWizard.EVENT_EXTENDED_MODE_ON, "EVENT_VEHICLE_TYPE_BUS");
					fireActionEvent(actionEvent);
				}
			}
		}
	}
				

	/**
	 * This method called to <b>verify</b> the entered <b>data</b>.
	 * 
	 * @see WizardPane#hasMissingMandatoryFields()
	 */
	@Override
	public boolean hasMissingMandatoryFields() {

		// Each enabled field's verify result is ORed in. Because |= does not short-circuit, every
		// verify call still runs after one has returned true.
		boolean retVal = false;

		/*
		 * Assert the <b>GUI</b> elements
		 */
		if (FeatureAccess.isEnabled(FeatureKey.PANEL_VEHICLE_METHODE)) {
			// The calibration options are gated by the PANEL_VEHICLE_METHODE feature flag, the
			// same flag that decided in initComponents whether the panel was added.
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_IMS)) {
				retVal |= imsCheckBox.verify();
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_M1N1)) {
				retVal |= m1n1CheckBox.verify();
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_57B_CHECK)) {
				retVal |= check57bCheckBox.verify();
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_57D_CHECK)) {
				retVal |= check57dCheckBox.verify();
			}
		}
		
		// The vehicle group is checked through its added flag. Inside each group, the per-field
		// feature flag must also be on, which matches the rule the create methods used to place
		// the field.
		if (vehiclePanelAdded) {
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_VIN)) {
				retVal |= vinField.verify();
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_VRN)) {
				retVal |= vrnField.verify();
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_VRN_AVAILABLE)) {
				retVal |= vrnAvailableCheckBox.verify();
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_MANUFACTURER)) {
				retVal |= vehicleManufacturerBox.verify();
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TYPE)) {
				retVal |= vehicleTypeBox.verify();
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_WORKING_SHEET_NUMBER)) {
				retVal |= workingSheetNumberField.verify();
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_SERIAL_NUMBER)) {
				retVal |= serialNumberField.verify();
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_GROSS_WEIGHT)) {
				retVal |= grossWeightField.verify();
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_IMMATRICULATION_DATE)) {
				retVal |= immatriculationDateChooser.verify();
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TYPE2)) {
				retVal |= vehicleType2Box.verify();
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_ADR)) {
				retVal |= adrCheckBox.verify();
			}
		}		
		// Skipped while the 57d mode has removed the valrotix panel, so its required fields do
		// not count then.
		if (valrotixPanelAdded) {
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TACHO_MECH)) {
				retVal |= mechTcoCheckBox.verify();
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TACHO_TYPE)) {
				retVal |= tachoTypeBox.verify();
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TACHO_BRAND)) {
				retVal |= tachoBrandField.verify();
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TACHO_SERIAL_NO)) {
				retVal |= tachoSerialField.verify();			
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TACHO_MANUFACTURING_DATE)) {
				retVal |= tachoManufacturingDateField.verify();
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TACHO_ODOMETER_BEFORE)) {
				retVal |= odometerBeforeField.verify();
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TACHO_ODOMETER_AFTER)) {
				retVal |= odometerAfterField.verify();
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TACHO_V)) {
				retVal |= tachoVField.verify();
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TACHO_APPROVAL_NO)) {
				retVal |= tachoApprovalField.verify();
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_TACHO_MEASUREMENT_RANGE)) {
				retVal |= measurementRangeField.verify();
			}
		}		
		// The sensor flag is cleared while 57d mode has removed the sensor panel, so the sensor
		// fields are skipped just like the valrotix fields.
		if (sensorPanelAdded) {
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_SENSOR_SERIAL_NO)) {
				retVal |= sensorSerialField.verify();			
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_SENSOR_MANUFACTURING_DATE)) {
				retVal |= sensorManufacturingDateField.verify();
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_SENSOR_MANUFACTURER)) {
				retVal |= sensorManufacturerField.verify();
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_SENSOR_APPROVAL_NO)) {
				retVal |= sensorApprovalField.verify();
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_SENSOR_HALL)) {
				retVal |= hallSensorRadio.verify();
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_SENSOR_KRYPTO)) {
				retVal |= kryptoSensorRadio.verify();
			}
			if (FeatureAccess.isEnabled(FeatureKey.VEHICLE_SENSOR_INDUKTIVE)) {
				retVal |= inductiveSensorRadio.verify();
			}
		}
		
		// True means at least one verified field reported a problem. False means every checked
		// field passed, or no group was checked at all.
		return retVal;
	}

	
	/**
	 * Always returns the string "true", whatever the state of the fields.
	 */
	@Override
	public String getVerificationMessage() {
		// return the status of this panel ..
		return Boolean.TRUE.toString();
	}

}
