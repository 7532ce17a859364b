/*
 * Calibration page for the M1/N1 adapter, with two mandatory text fields: the adapter type, up to
 * 40 characters, and the serial, up to 25. The wizard loads and reads the two values through the
 * getters and setters.
 */
package m1n1;

import document.LimitedTextDocument;

import i18n.Messages;

import wizard.InputRows;
import wizard.WizardPane;
import wizard.WizardTextField;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Calibration wizard page of the M1/N1 adapter, which feeds the tachograph of a light vehicle.
 */
public class M1N1Page extends WizardPane {

	private static final long serialVersionUID = 1L;

	private WizardTextField adapterTypeField = new WizardTextField();
	private WizardTextField adapterSerialField = new WizardTextField();

	public M1N1Page(Messages translation, boolean isAnalog) {
		super(translation, isAnalog);
		buildLayout();
	}

	private void buildLayout() {
		adapterTypeField.setDocument(new LimitedTextDocument(40));
		adapterSerialField.setDocument(new LimitedTextDocument(25, true));
		adapterTypeField.setRequired(true, true);
		adapterSerialField.setRequired(true, true);

		JPanel panel = InputRows.createSection(messages.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_M1N1"));
		// The type goes in row 0 and the serial in row 1, so the type is listed first.
		InputRows.add(panel, 0, new JLabel(messages.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_M1N1_LBL_ADAPTER_TYPE")), adapterTypeField);
		InputRows.add(panel, 1, new JLabel(messages.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_M1N1_LBL_ADAPTER_SERIAL")), adapterSerialField);
		InputRows.stack(this, panel);
	}

	@Override
	public boolean hasMissingMandatoryFields() {
		// Uses the non-short-circuit | so that verify runs on both fields even when the first
		// already reports a gap. The result is true when either call returns true.
		return adapterTypeField.verify() | adapterSerialField.verify();
	}

	public String getAdapterType() {
		return adapterTypeField.getText();
	}

	public void setAdapterType(String type) {
		adapterTypeField.setText(type);
	}

	public String getAdapterSerial() {
		return adapterSerialField.getText();
	}

	public void setAdapterSerial(String serial) {
		adapterSerialField.setText(serial);
	}
}
