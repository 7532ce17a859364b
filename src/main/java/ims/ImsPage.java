/*
 * Builds the calibration wizard page for the IMS device: four text inputs for manufacturer, type,
 * serial and approval number, laid out as rows of one titled section. Each input has a getter and
 * setter that pass its text through unchanged, and hasMissingMandatoryFields checks the three
 * inputs marked required.
 */
package ims;

import document.LimitedTextDocument;

import i18n.Messages;

import wizard.InputRows;
import wizard.WizardPane;
import wizard.WizardTextField;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Calibration wizard page of the IMS (independent motion signal) device fitted to the vehicle.
 */
public class ImsPage extends WizardPane {

	private static final long serialVersionUID = 1L;

	private static final String KEY = "WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_IMS_LBL_";

	private WizardTextField manufacturerField = new WizardTextField();
	private WizardTextField typeField = new WizardTextField();
	private WizardTextField serialField = new WizardTextField();
	private WizardTextField approvalField = new WizardTextField();

	public ImsPage(Messages translation, boolean isAnalog) {
		super(translation, isAnalog);
		// Built in the constructor, so the length limits and required flags are in place before
		// any setter fills a field.
		buildLayout();
	}

	private void buildLayout() {
		// Manufacturer and type take up to 40 characters, serial and approval up to 25; only the
		// two 25-character documents get the extra true argument.
		manufacturerField.setDocument(new LimitedTextDocument(40));
		typeField.setDocument(new LimitedTextDocument(40));
		serialField.setDocument(new LimitedTextDocument(25, true));
		approvalField.setDocument(new LimitedTextDocument(25, true));

		// The approval number is printed when known; the device itself must be named.
		manufacturerField.setRequired(true, true);
		typeField.setRequired(true, true);
		serialField.setRequired(true, true);

		JPanel panel = InputRows.createSection(messages.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_IMS"));
		// Rows 0 to 3 fix the order of the labels and inputs in the section.
		InputRows.add(panel, 0, new JLabel(messages.translate(KEY + "MANUFACTURER")), manufacturerField);
		InputRows.add(panel, 1, new JLabel(messages.translate(KEY + "TYPE")), typeField);
		InputRows.add(panel, 2, new JLabel(messages.translate(KEY + "SERIAL")), serialField);
		InputRows.add(panel, 3, new JLabel(messages.translate(KEY + "APPROVAL")), approvalField);
		InputRows.stack(this, panel);
	}

	@Override
	public boolean hasMissingMandatoryFields() {
		// The non-short-circuit | runs verify on all three fields even after one has failed; the
		// result is true when at least one of them does.
		return manufacturerField.verify() | typeField.verify() | serialField.verify();
	}

	public String getImsManufacturer() {
		return manufacturerField.getText();
	}

	public void setImsManufacturer(String manufacturer) {
		manufacturerField.setText(manufacturer);
	}

	public String getImsType() {
		return typeField.getText();
	}

	public void setImsType(String type) {
		typeField.setText(type);
	}

	public String getImsSerial() {
		return serialField.getText();
	}

	public void setImsSerial(String serial) {
		serialField.setText(serial);
	}

	public String getImsApproval() {
		return approvalField.getText();
	}

	public void setImsApproval(String approval) {
		approvalField.setText(approval);
	}
}
