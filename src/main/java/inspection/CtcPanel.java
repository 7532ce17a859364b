/*
 * Shows the fields of one CtcData measurement in seven rows, each titled with a translated label.
 * Before any measurement arrives, the VIN row shows a translated no-data text and the other rows
 * are empty. setCtcData stores the measurement for getCtcData and rewrites every row from it.
 */
package inspection;

import ctcdata.CtcData;
import i18n.Messages;
import panels.WizardSection;

import javax.swing.JLabel;

/**
 * The section showing the last measurement received from the CTC test device; a calibration
 * report can be started from it.
 */
public class CtcPanel extends WizardSection {

    private static final long serialVersionUID = 1L;

    private final JLabel vin = new JLabel();
    private final JLabel vrn = new JLabel();
    private final JLabel tacho = new JLabel();
    private final JLabel tyre = new JLabel();
    private final JLabel wFactor = new JLabel();
    private final JLabel speeds = new JLabel();
    private final JLabel test = new JLabel();
    /**
     * Stays null until setCtcData is first called.
     */
    private CtcData ctcData = null;

    /**
     * @param parent the workshop module of the tab
     */
    public CtcPanel(Object parent, Messages messages) {
        super(messages.getText("WORKSHOP.CALIBRATION.CTC_TITLE"));
        // The VIN label holds the no-data text until the first setCtcData call replaces it with
        // the VIN.
        vin.setText(messages.getText("WORKSHOP.CALIBRATION.CTC_NO_DATA"));
        addRow(messages.getText("WORKSHOP.CALIBRATION.LBL_VIN"), vin);
        addRow(messages.getText("WORKSHOP.CALIBRATION.LBL_VRN"), vrn);
        addRow(messages.getText("WORKSHOP.CALIBRATION.LBL_TACHO"), tacho);
        addRow(messages.getText("WORKSHOP.CALIBRATION.LBL_TYRE"), tyre);
        addRow(messages.getText("WORKSHOP.CALIBRATION.LBL_W_FACTOR"), wFactor);
        addRow(messages.getText("WORKSHOP.CALIBRATION.LBL_SPEEDS"), speeds);
        addRow(messages.getText("WORKSHOP.CALIBRATION.LBL_TEST"), test);
    }

    /** The last measurement, or null while none has arrived. */
    public CtcData getCtcData() {
        return ctcData;
    }

    /**
     * The argument must not be null: it is stored first, and then the first getter call on it
     * throws a NullPointerException.
     */
    public void setCtcData(CtcData ctcData) {
        this.ctcData = ctcData;
        vin.setText(ctcData.getVin());
        vrn.setText(ctcData.getRegistrationNumber());
        tacho.setText(ctcData.getValrotixManufacturer() + " " + ctcData.getValrotixModel());
        // Joins the size text with width and height, so size "315/70 R22.5", width 315 and height
        // 70 show as "315/70 R22.5 (315/70)".
        tyre.setText(ctcData.getTyreSize() + " (" + ctcData.getTyreWidth() + "/" + ctcData.getTyreHeight() + ")");
        wFactor.setText(ctcData.getWFactor() + " imp/km, " + ctcData.getPulseCount() + " imp, " + ctcData.getRatio());
        // For example, 30 and 90 with tolerance 2 show as "30 - 90 km/h, +/- 2 %".
        speeds.setText(ctcData.getLowSpeed() + " - " + ctcData.getMaxSpeed() + " km/h, +/- " + ctcData.getTolerance() + " %");
        test.setText(ctcData.getTestDistance() + " m");
    }
}
