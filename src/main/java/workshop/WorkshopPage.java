/*
 * Builds the calibration wizard page for the workshop and its technician as two titled sections
 * stacked on one page. Workshop name, address and technician are editable combo boxes; the other
 * inputs are length-limited text fields. The constructor keeps the three entry lists and then
 * builds the layout, which fills the boxes from them. The commit methods add newly typed text back
 * into those same lists. hasMissingMandatoryFields asks the mandatory inputs' verify methods, and
 * the getters and setters move text to and from the inputs.
 */
package workshop;

import document.LimitedTextDocument;

import i18n.Messages;

import wizard.ComboBoxDecorator;
import wizard.EditableComboBox;
import wizard.InputRows;
import wizard.WizardPane;
import wizard.WizardTextField;

import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Calibration wizard page of the workshop that does the calibration: its name, address and
 * approval, the technician and the workshop's seal. Workshop names, addresses and technician
 * names typed before are offered again.
 */
public class WorkshopPage extends WizardPane {

	private static final long serialVersionUID = 1L;

	/**
	 * label() appends a row name to this prefix to form the translation key, so label("NAME")
	 * translates KEY + "NAME".
	 */
	private static final String KEY = "WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOP_LBL_";

	private EditableComboBox workshopNameBox = new EditableComboBox();
	private EditableComboBox addressBox = new EditableComboBox();
	private EditableComboBox technicianBox = new EditableComboBox();
	private WizardTextField workshopCardNumberField = new WizardTextField();
	private WizardTextField technicianCardNumberField = new WizardTextField();
	private WizardTextField approvalNumberField = new WizardTextField();
	private WizardTextField sealNumberField = new WizardTextField();
	private WizardTextField placeField = new WizardTextField();
	private WizardTextField phoneField = new WizardTextField();
	private WizardTextField faxField = new WizardTextField();
	private WizardTextField emailField = new WizardTextField();

	/**
	 * These lists are the caller's own objects, not copies, so entries added by the commit methods
	 * are visible to the caller. Each box, however, copies its list into its model when the layout
	 * is built, so later additions are not offered by this page's boxes.
	 */
	private ArrayList workshopNames;
	private ArrayList workshopAddresses;
	private ArrayList technicianNames;

	/**
	 * @param workshopNames the workshop names offered; the name typed is added by commitWorkshopNames
	 * @param workshopAddresses the addresses offered
	 * @param technicianNames the technician names offered
	 * @param isAnalog an analog calibration has no workshop card, so its card number is not asked
	 */
	public WorkshopPage(Messages translation, ArrayList workshopNames, ArrayList workshopAddresses,
			ArrayList technicianNames, boolean isAnalog) {
		super(translation, isAnalog);
		this.workshopNames = workshopNames;
		this.workshopAddresses = workshopAddresses;
		this.technicianNames = technicianNames;
		// Must run after the lists are assigned, because buildLayout reads them; a null list just
		// gives a box with no entries.
		buildLayout();
	}

	private void buildLayout() {
		workshopNameBox.setEntries(workshopNames);
		// Turns on completion from the entries while still accepting text that matches none, and
		// lets the drop-down show up to 25 rows.
		new ComboBoxDecorator(workshopNameBox.getComboBox(), 25);
		addressBox.setEntries(workshopAddresses);
		new ComboBoxDecorator(addressBox.getComboBox(), 25);
		technicianBox.setEntries(technicianNames);
		new ComboBoxDecorator(technicianBox.getComboBox(), 25);

		// the calibration tab gives the card number in its printed form, e.g. "D123456789012 0 1"
		workshopCardNumberField.setDocument(new LimitedTextDocument(18, true));
		technicianCardNumberField.setDocument(new LimitedTextDocument(16, true));
		// WizardTextField.setDocument also hooks refresh to each new document, so the warning
		// colour keeps tracking the text after the document is replaced.
		approvalNumberField.setDocument(new LimitedTextDocument(20));
		sealNumberField.setDocument(new LimitedTextDocument(20));
		placeField.setDocument(new LimitedTextDocument(40));
		phoneField.setDocument(new LimitedTextDocument(25));
		faxField.setDocument(new LimitedTextDocument(25));
		emailField.setDocument(new LimitedTextDocument(60));

		// The name, address, technician and seal are printed on every calibration; a digital
		// calibration also needs the number of the workshop card.
		workshopNameBox.setRequired(true, true);
		addressBox.setRequired(true, true);
		technicianBox.setRequired(true, true);
		sealNumberField.setRequired(true, true);
		// For an analog calibration, enforced is false, so the card number is never mandatory.
		workshopCardNumberField.setRequired(true, !analog);
		// A disabled field always passes verify, and setEnabled refreshes its colour, so in analog
		// mode this field adds nothing to hasMissingMandatoryFields.
		workshopCardNumberField.setEnabled(!analog);

		JPanel workshopPanel = InputRows.createSection(messages.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_WORKSHOP"));
		InputRows.add(workshopPanel, 0, label("NAME"), workshopNameBox);
		InputRows.add(workshopPanel, 1, label("ADDRESS"), addressBox);
		InputRows.add(workshopPanel, 2, label("PLACE"), placeField);
		InputRows.add(workshopPanel, 3, label("APPROVAL_NUMBER"), approvalNumberField);
		InputRows.add(workshopPanel, 4, label("SEAL_NUMBER"), sealNumberField);
		InputRows.add(workshopPanel, 5, label("PHONE"), phoneField);
		InputRows.add(workshopPanel, 6, label("FAX"), faxField);
		InputRows.add(workshopPanel, 7, label("EMAIL"), emailField);

		JPanel technicianPanel = InputRows.createSection(messages.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_TECHNICIAN"));
		InputRows.add(technicianPanel, 0, label("TECHNICIAN"), technicianBox);
		InputRows.add(technicianPanel, 1, label("TECHNICIAN_CARD_NUMBER"), technicianCardNumberField);
		InputRows.add(technicianPanel, 2, label("CARD_NUMBER"), workshopCardNumberField);

		// Places the workshop section in row 0 and the technician section in row 1, with a filler
		// below that takes up the spare height.
		InputRows.stack(this, workshopPanel, technicianPanel);
	}

	private JLabel label(String name) {
		return new JLabel(messages.translate(KEY + name));
	}

	/** Adds the workshop name typed, when new and not blank, to the names offered. */
	public void commitWorkshopNames() {
		// The typed text is trimmed first; blank text, text already in the list and a null list
		// add nothing. For example, typing " Main " adds "Main" once.
		InputRows.addTypedEntry(workshopNameBox, workshopNames);
	}

	public void commitWorkshopAddresses() {
		InputRows.addTypedEntry(addressBox, workshopAddresses);
	}

	public void commitTechnicianNames() {
		InputRows.addTypedEntry(technicianBox, technicianNames);
	}

	@Override
	public boolean hasMissingMandatoryFields() {
		boolean retVal = false;
		// |= evaluates every verify call rather than stopping at the first fault; the result is
		// true if any single input fails.
		retVal |= workshopNameBox.verify();
		retVal |= addressBox.verify();
		retVal |= technicianBox.verify();
		retVal |= sealNumberField.verify();
		retVal |= workshopCardNumberField.verify();
		return retVal;
	}

	public String getWorkshopName() {
		// Returns the editor's text even when it matches no entry, or "" when the editor holds no
		// item. Unlike commitWorkshopNames, it does not trim.
		return workshopNameBox.getEditorText();
	}

	public void setWorkshopName(String name) {
		// Because the box is editable, a name that is not among the entries still appears in the
		// editor.
		workshopNameBox.setSelectedEntry(name);
	}

	public String getAddress() {
		return addressBox.getEditorText();
	}

	public void setAddress(String address) {
		addressBox.setSelectedEntry(address);
	}

	public String getTechnician() {
		return technicianBox.getEditorText();
	}

	public void setTechnician(String technician) {
		technicianBox.setSelectedEntry(technician);
	}

	public String getWorkshopCardNumber() {
		// Returns the raw text, untrimmed, whether or not the field is enabled.
		return workshopCardNumberField.getText();
	}

	public void setWorkshopCardNumber(String cardNumber) {
		workshopCardNumberField.setText(cardNumber);
	}

	public String getTechnicianCardNumber() {
		return technicianCardNumberField.getText();
	}

	public void setTechnicianCardNumber(String cardNumber) {
		technicianCardNumberField.setText(cardNumber);
	}

	public String getApprovalNumber() {
		return approvalNumberField.getText();
	}

	public void setApprovalNumber(String approvalNumber) {
		approvalNumberField.setText(approvalNumber);
	}

	public String getSealNumber() {
		return sealNumberField.getText();
	}

	public void setSealNumber(String sealNumber) {
		sealNumberField.setText(sealNumber);
	}

	public String getPlace() {
		return placeField.getText();
	}

	public void setPlace(String place) {
		placeField.setText(place);
	}

	public String getPhone() {
		return phoneField.getText();
	}

	public void setPhone(String phone) {
		phoneField.setText(phone);
	}

	public String getFax() {
		return faxField.getText();
	}

	public void setFax(String fax) {
		faxField.setText(fax);
	}

	public String getEmail() {
		return emailField.getText();
	}

	public void setEmail(String email) {
		emailField.setText(email);
	}
}
