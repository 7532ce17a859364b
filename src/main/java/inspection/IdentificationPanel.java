package inspection;

import document.LimitedTextDocument;
import i18n.Messages;
import panels.WizardSection;

import javax.swing.JTextField;

/**
 * The section for a calibration without a workshop card (an analog tachograph): the vehicle is
 * entered by hand here before the wizard starts.
 */
public class IdentificationPanel extends WizardSection {

    private static final long serialVersionUID = 1L;

    /**
     * A VIN has 17 characters, so this field takes and shows at most 17. The registration field
     * allows 13.
     */
    private final JTextField vinField = new JTextField(new LimitedTextDocument(17, true), "", 17);
    private final JTextField vrnField = new JTextField(new LimitedTextDocument(13, true), "", 13);

    /**
     * @param parent the workshop module of the tab
     */
    public IdentificationPanel(Object parent, Messages messages) {
        super(messages.getText("WORKSHOP.CALIBRATION.IDENTIFICATION_TITLE"));
        addRow(messages.getText("WORKSHOP.CALIBRATION.LBL_VIN"), vinField);
        addRow(messages.getText("WORKSHOP.CALIBRATION.LBL_VRN"), vrnField);
    }

    /**
     * The value is trimmed, so a field of blanks gives "". The same holds for the registration
     * number.
     */
    public String getVin() {
        return vinField.getText().trim();
    }

    public String getRegistrationNumber() {
        return vrnField.getText().trim();
    }

    /** Empties the fields for the next vehicle. */
    public void reset() {
        vinField.setText("");
        vrnField.setText("");
    }
}
