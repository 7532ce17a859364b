/*
 * Builds the calibration wizard page for the vehicle owner. It has an editable combo box of
 * earlier customer names and length-capped text fields, grouped into an owner section and a
 * contact section. The customers list passed in both fills the combo box and is where commitInput
 * adds a typed name, so the page and its caller share it. hasMissingMandatoryFields checks only
 * the name, street, zip and city, and the getters and setters pass each field's text through
 * unchanged.
 */
package customer;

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
 * Calibration wizard page of the vehicle's owner (the customer): name, company, address and
 * contact. Customer names typed before are offered again.
 */
public class CustomerPage extends WizardPane {

	private static final long serialVersionUID = 1L;

	/**
	 * This is the prefix of every label key. label appends the suffix, so "NAME" gives
	 * WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_CUSTOMER_LBL_NAME.
	 */
	private static final String KEY = "WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_CUSTOMER_LBL_";

	private EditableComboBox customerNameBox = new EditableComboBox();
	private WizardTextField firstNameField = new WizardTextField();
	private WizardTextField companyField = new WizardTextField();
	private WizardTextField contactPersonField = new WizardTextField();
	private WizardTextField streetField = new WizardTextField();
	private WizardTextField zipField = new WizardTextField();
	private WizardTextField cityField = new WizardTextField();
	private WizardTextField countryField = new WizardTextField();
	private WizardTextField phoneField = new WizardTextField();
	private WizardTextField faxField = new WizardTextField();
	private WizardTextField emailField = new WizardTextField();

	/**
	 * A raw list shared with the caller. It holds the offered customer names and grows when
	 * commitInput adds a typed name.
	 */
	private ArrayList customers;

	/**
	 * @param customers the customer names offered; the name typed is added by commitInput
	 */
	public CustomerPage(Messages translation, ArrayList customers, boolean isAnalog) {
		super(translation, isAnalog);
		this.customers = customers;
		buildLayout();
	}

	private void buildLayout() {
		customerNameBox.setEntries(customers);
		// The decorator is created for its effect on the combo box, and no reference to it is
		// kept.
		new ComboBoxDecorator(customerNameBox.getComboBox(), 25);

		// Each LimitedTextDocument caps its field's length, e.g. 40 characters for the first name
		// and 60 for the company. The zip code's document is also given a true flag.
		firstNameField.setDocument(new LimitedTextDocument(40));
		companyField.setDocument(new LimitedTextDocument(60));
		contactPersonField.setDocument(new LimitedTextDocument(60));
		streetField.setDocument(new LimitedTextDocument(60));
		zipField.setDocument(new LimitedTextDocument(10, true));
		cityField.setDocument(new LimitedTextDocument(40));
		countryField.setDocument(new LimitedTextDocument(40));
		phoneField.setDocument(new LimitedTextDocument(25));
		faxField.setDocument(new LimitedTextDocument(25));
		emailField.setDocument(new LimitedTextDocument(60));

		// The owner must be found again by name and postal address.
		customerNameBox.setRequired(true, true);
		// These four are exactly the fields that hasMissingMandatoryFields verifies. All other
		// fields may stay empty.
		streetField.setRequired(true, true);
		zipField.setRequired(true, true);
		cityField.setRequired(true, true);

		// Row indexes restart at 0 in each section: the owner section holds seven rows (0 to 6)
		// and the contact section four (0 to 3).
		JPanel ownerPanel = InputRows.createSection(messages.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_CUSTOMER"));
		InputRows.add(ownerPanel, 0, label("NAME"), customerNameBox);
		InputRows.add(ownerPanel, 1, label("FIRST_NAME"), firstNameField);
		InputRows.add(ownerPanel, 2, label("COMPANY"), companyField);
		InputRows.add(ownerPanel, 3, label("STREET"), streetField);
		InputRows.add(ownerPanel, 4, label("ZIP"), zipField);
		InputRows.add(ownerPanel, 5, label("CITY"), cityField);
		InputRows.add(ownerPanel, 6, label("COUNTRY"), countryField);

		JPanel contactPanel = InputRows.createSection(messages.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_CONTACT"));
		InputRows.add(contactPanel, 0, label("CONTACT_PERSON"), contactPersonField);
		InputRows.add(contactPanel, 1, label("PHONE"), phoneField);
		InputRows.add(contactPanel, 2, label("FAX"), faxField);
		InputRows.add(contactPanel, 3, label("EMAIL"), emailField);

		// The owner section is stacked above the contact section.
		InputRows.stack(this, ownerPanel, contactPanel);
	}

	private JLabel label(String name) {
		return new JLabel(messages.translate(KEY + name));
	}

	/** Adds the customer name typed, when new and not blank, to the names offered. */
	public void commitInput() {
		// The name goes into the same list object the caller passed in, so the caller sees it
		// without any copy back. Call this when the typed input should be kept.
		InputRows.addTypedEntry(customerNameBox, customers);
	}

	@Override
	public boolean hasMissingMandatoryFields() {
		// The code uses |= rather than ||, so verify runs on all four fields instead of stopping
		// at the first one that reports a gap. A true result means at least one field returned
		// true.
		boolean retVal = false;
		retVal |= customerNameBox.verify();
		retVal |= streetField.verify();
		retVal |= zipField.verify();
		retVal |= cityField.verify();
		return retVal;
	}

	public String getCustomerName() {
		// Reads the editor text, so a name that was just typed counts even before commitInput adds
		// it to the list.
		return customerNameBox.getEditorText();
	}

	public void setCustomerName(String name) {
		customerNameBox.setSelectedEntry(name);
	}

	public String getFirstName() {
		return firstNameField.getText();
	}

	public void setFirstName(String firstName) {
		firstNameField.setText(firstName);
	}

	public String getCompany() {
		return companyField.getText();
	}

	public void setCompany(String company) {
		companyField.setText(company);
	}

	public String getContactPerson() {
		return contactPersonField.getText();
	}

	public void setContactPerson(String contactPerson) {
		contactPersonField.setText(contactPerson);
	}

	public String getStreet() {
		return streetField.getText();
	}

	public void setStreet(String street) {
		streetField.setText(street);
	}

	public String getZip() {
		return zipField.getText();
	}

	public void setZip(String zip) {
		zipField.setText(zip);
	}

	public String getCity() {
		return cityField.getText();
	}

	public void setCity(String city) {
		cityField.setText(city);
	}

	public String getCountry() {
		return countryField.getText();
	}

	public void setCountry(String country) {
		countryField.setText(country);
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
