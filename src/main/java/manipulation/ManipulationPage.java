package manipulation;

import document.LimitedTextDocument;

import i18n.Messages;

import wizard.ComboBoxDecorator;
import wizard.EditableComboBox;
import wizard.InputRows;
import wizard.WizardCheckBox;
import wizard.WizardDateChooser;
import wizard.WizardPane;
import wizard.WizardTextField;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Last calibration wizard page: the manipulation check (what was found, whether the device was
 * removed, seals broken and the authority informed) and the report section (report number, date,
 * inspector, place, VIN, remarks). In a 57d-only check the AGB page shows the report section.
 */
public class ManipulationPage extends WizardPane {

	private static final long serialVersionUID = 1L;

	/**
	 * Prefix of every label key on this page. label() appends the name.
	 */
	private static final String KEY = "WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_MANIPULATION_LBL_";

	/**
	 * Row of the report section in this page, below the manipulation section at row 0.
	 */
	private static final int REPORT_ROW = 1;

	private WizardCheckBox manipulationDetectedBox = new WizardCheckBox();
	private EditableComboBox manipulationKindBox = new EditableComboBox();
	private WizardTextField descriptionField = new WizardTextField();
	private WizardCheckBox deviceRemovedBox = new WizardCheckBox();
	private WizardCheckBox sealsBrokenBox = new WizardCheckBox();
	private WizardCheckBox authorityInformedBox = new WizardCheckBox();

	private WizardTextField reportNumberField = new WizardTextField();
	/**
	 * Calibration dates are kept in UTC.
	 */
	private WizardDateChooser calibrationDateChooser = new WizardDateChooser(TimeZone.getTimeZone("UTC"), true);
	private EditableComboBox inspectorNameBox = new EditableComboBox();
	private WizardTextField inspectionPlaceField = new WizardTextField();
	private WizardTextField vinField = new WizardTextField();
	private WizardTextField remarksField = new WizardTextField();

	private JPanel reportPanel;

	private ArrayList manipulationKinds;
	private ArrayList inspectorNames;
	/** The workshop's place, offered while no inspection place is typed. */
	private String place = "";
	/** The date last loaded, kept while the date field holds none. */
	private Date loadedDate;
	private boolean manipulationEnabled = true;

	/**
	 * @param manipulationKinds the kinds of manipulation offered; the kind typed is added by commitInput
	 * @param inspectorNames the names offered for the inspector; the name typed is added by commitInput
	 */
	public ManipulationPage(Messages translation, ArrayList manipulationKinds, boolean isAnalog, ArrayList inspectorNames) {
		super(translation, isAnalog);
		this.manipulationKinds = manipulationKinds;
		this.inspectorNames = inspectorNames;
		buildLayout();
	}

	private void buildLayout() {
		manipulationKindBox.setEntries(manipulationKinds);
		new ComboBoxDecorator(manipulationKindBox.getComboBox(), 25);
		inspectorNameBox.setEntries(inspectorNames);
		new ComboBoxDecorator(inspectorNameBox.getComboBox(), 25);

		// Character limits: description and remarks 200, report number 30, inspection place 40.
		descriptionField.setDocument(new LimitedTextDocument(200));
		reportNumberField.setDocument(new LimitedTextDocument(30, true));
		inspectionPlaceField.setDocument(new LimitedTextDocument(40));
		remarksField.setDocument(new LimitedTextDocument(200));
		// The VIN comes only from setVin. The user cannot edit it.
		vinField.setEditable(false);

		manipulationDetectedBox.setText(messages.translate(KEY + "DETECTED"));
		deviceRemovedBox.setText(messages.translate(KEY + "DEVICE_REMOVED"));
		sealsBrokenBox.setText(messages.translate(KEY + "SEALS_BROKEN"));
		authorityInformedBox.setText(messages.translate(KEY + "AUTHORITY_INFORMED"));
		// Every toggle re-applies which detail fields are enabled and mandatory.
		manipulationDetectedBox.addItemListener(e -> updateManipulationFields());

		calibrationDateChooser.setRequired(true, true);
		inspectorNameBox.setRequired(true, true);

		JPanel manipulationPanel = InputRows.createSection(messages.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_MANIPULATION"));
		InputRows.add(manipulationPanel, 0, null, manipulationDetectedBox);
		InputRows.add(manipulationPanel, 1, label("KIND"), manipulationKindBox);
		InputRows.add(manipulationPanel, 2, label("DESCRIPTION"), descriptionField);
		InputRows.add(manipulationPanel, 3, null, deviceRemovedBox);
		InputRows.add(manipulationPanel, 4, null, sealsBrokenBox);
		InputRows.add(manipulationPanel, 5, null, authorityInformedBox);

		reportPanel = InputRows.createSection(messages.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_REPORT"));
		InputRows.add(reportPanel, 0, label("REPORT_NUMBER"), reportNumberField);
		InputRows.add(reportPanel, 1, label("DATE"), calibrationDateChooser);
		InputRows.add(reportPanel, 2, label("INSPECTOR"), inspectorNameBox);
		InputRows.add(reportPanel, 3, label("PLACE"), inspectionPlaceField);
		InputRows.add(reportPanel, 4, label("VIN"), vinField);
		InputRows.add(reportPanel, 5, label("REMARKS"), remarksField);

		InputRows.stack(this, manipulationPanel, reportPanel);
		// Applies the starting state: nothing detected, so the details start disabled and
		// optional.
		updateManipulationFields();
	}

	private JLabel label(String name) {
		return new JLabel(messages.translate(KEY + name));
	}

	/**
	 * The details of a manipulation are asked for only while the check is on and one was found;
	 * then its kind and description are mandatory.
	 */
	private void updateManipulationFields() {
		boolean detected = manipulationEnabled && manipulationDetectedBox.isSelected();
		manipulationDetectedBox.setEnabled(manipulationEnabled);
		manipulationKindBox.setEnabled(detected);
		manipulationKindBox.getComboBox().setEnabled(detected);
		descriptionField.setEnabled(detected);
		deviceRemovedBox.setEnabled(detected);
		sealsBrokenBox.setEnabled(detected);
		authorityInformedBox.setEnabled(detected);
		// Kind and description are mandatory only while a manipulation was found and the check is
		// on.
		manipulationKindBox.setRequired(true, detected);
		descriptionField.setRequired(true, detected);
	}

	/** Switches the manipulation check on or off (the device calibration page's choice). */
	public void setManipulationEnabled(boolean enabled) {
		manipulationEnabled = enabled;
		updateManipulationFields();
	}

	/**
	 * With device calibration the report section is shown here; without it the AGB page shows
	 * it (see getReportPanel).
	 */
	public void setCalibrationModes(boolean deviceCalibration, boolean check57d) {
		// When deviceCalibration is false nothing moves, and the section stays where it is.
		if (deviceCalibration) {
			// A Swing component has one parent, so placing it here takes it away from the AGB page
			// if it is shown there.
			InputRows.place(this, reportPanel, REPORT_ROW);
			// The layout must be recomputed after the child moved.
			revalidate();
		}
	}

	/**
	 * The report section with the date of the inspection, which the AGB page shows in a 57d-only
	 * check.
	 */
	public JPanel getReportPanel() {
		return reportPanel;
	}

	/** Adds the kind of manipulation and the inspector typed to the entries offered next time. */
	public void commitInput() {
		InputRows.addTypedEntry(manipulationKindBox, manipulationKinds);
		InputRows.addTypedEntry(inspectorNameBox, inspectorNames);
	}

	/**
	 * @param reportOnly whether only the report section counts (a 57d-only check, where the AGB
	 *                   page shows it)
	 */
	public boolean hasMissingFields(boolean reportOnly) {
		// The non-short-circuit | verifies every field, so each missing one can be flagged, not
		// just the first.
		boolean retVal = calibrationDateChooser.verify() | inspectorNameBox.verify();
		if (!reportOnly) {
			// Kind and description count only outside a 57d-only check.
			retVal |= manipulationKindBox.verify() | descriptionField.verify();
		}
		return retVal;
	}

	@Override
	public boolean hasMissingMandatoryFields() {
		return hasMissingFields(false);
	}

	/** Shows the workshop's place as the inspection place while none is typed. */
	public void setPlace(String place) {
		// Null is kept as "" so the place can always be shown as text.
		this.place = place == null ? "" : place;
		// A typed place is never overwritten. A blank one counts as none.
		if (inspectionPlaceField.getText().trim().isEmpty()) {
			inspectionPlaceField.setText(this.place);
		}
	}

	public void setVin(String vin) {
		vinField.setText(vin);
	}

	/** @return the date typed, or the date loaded while the field holds none */
	public Date getCalibrationDate() {
		Date date = calibrationDateChooser.getDate();
		return date != null ? date : loadedDate;
	}

	public void setCalibrationDate(Date date) {
		// Kept apart from the chooser so getCalibrationDate still has it when the field is
		// emptied.
		loadedDate = date;
		calibrationDateChooser.setDate(date);
	}

	public boolean getManipulationDetected() {
		return manipulationDetectedBox.isSelected();
	}

	public void setManipulationDetected(boolean detected) {
		manipulationDetectedBox.setSelected(detected);
	}

	public String getManipulationKind() {
		// The editor text is returned, so a kind typed but not in the list comes back too.
		return manipulationKindBox.getEditorText();
	}

	public void setManipulationKind(String kind) {
		manipulationKindBox.setSelectedEntry(kind);
	}

	public String getManipulationDescription() {
		return descriptionField.getText();
	}

	public void setManipulationDescription(String description) {
		descriptionField.setText(description);
	}

	public boolean getDeviceRemoved() {
		return deviceRemovedBox.isSelected();
	}

	public void setDeviceRemoved(boolean removed) {
		deviceRemovedBox.setSelected(removed);
	}

	public boolean getSealsBroken() {
		return sealsBrokenBox.isSelected();
	}

	public void setSealsBroken(boolean broken) {
		sealsBrokenBox.setSelected(broken);
	}

	public boolean getAuthorityInformed() {
		return authorityInformedBox.isSelected();
	}

	public void setAuthorityInformed(boolean informed) {
		authorityInformedBox.setSelected(informed);
	}

	public String getReportNumber() {
		return reportNumberField.getText();
	}

	public void setReportNumber(String number) {
		reportNumberField.setText(number);
	}

	public String getInspectorName() {
		// As with the kind, a name typed but not offered is returned.
		return inspectorNameBox.getEditorText();
	}

	public void setInspectorName(String name) {
		inspectorNameBox.setSelectedEntry(name);
	}

	public String getInspectionPlace() {
		return inspectionPlaceField.getText();
	}

	/** A blank place shows the workshop's place. */
	public void setInspectionPlace(String inspectionPlace) {
		// A blank input shows the workshop's place. Call setPlace first, or "" is shown.
		inspectionPlaceField.setText(inspectionPlace == null || inspectionPlace.trim().isEmpty() ? place : inspectionPlace);
	}

	public String getRemarks() {
		return remarksField.getText();
	}

	public void setRemarks(String remarks) {
		remarksField.setText(remarks);
	}
}
