/*
 * Shows one calibration record of the workshop card as a collapsed section of nine labelled rows.
 * The constructor adds the rows with empty value labels and translated captions.
 * setCalibrationRecord stores the record, which getCardRecord returns, and fills the title and
 * every label from it. Card times go through format, which shows unset times as empty text.
 */
package inspection;

import calibration.CalibrationRecord;
import common.DateFormatter;
import i18n.Messages;
import panels.WizardSection;
import wizard.AutoCompletion2;

import javax.swing.JLabel;

/**
 * The section of one calibration record of the inserted workshop card; a digital calibration
 * report is made from the record of the active section.
 */
public class CalibrationRecordPanel extends WizardSection {

    private static final long serialVersionUID = 1L;

    private final Messages messages;
    private final JLabel purpose = new JLabel();
    private final JLabel vin = new JLabel();
    private final JLabel vrn = new JLabel();
    private final JLabel tyre = new JLabel();
    private final JLabel wFactor = new JLabel();
    private final JLabel tacho = new JLabel();
    private final JLabel sensor = new JLabel();
    private final JLabel times = new JLabel();
    private final JLabel nextDate = new JLabel();
    private CalibrationRecord record = null;

    /**
     * @param parent the workshop module of the tab
     * @param settings the wizard's completion lists
     */
    public CalibrationRecordPanel(Object parent, Messages messages, AutoCompletion2 settings) {
        // Starts with an empty title; setCalibrationRecord writes the real one.
        super("");
        this.messages = messages;
        addRow(messages.getText("WORKSHOP.CALIBRATION.LBL_PURPOSE"), purpose);
        addRow(messages.getText("WORKSHOP.CALIBRATION.LBL_VIN"), vin);
        addRow(messages.getText("WORKSHOP.CALIBRATION.LBL_VRN"), vrn);
        addRow(messages.getText("WORKSHOP.CALIBRATION.LBL_TYRE"), tyre);
        addRow(messages.getText("WORKSHOP.CALIBRATION.LBL_W_FACTOR"), wFactor);
        addRow(messages.getText("WORKSHOP.CALIBRATION.LBL_TACHO"), tacho);
        addRow(messages.getText("WORKSHOP.CALIBRATION.LBL_SENSOR"), sensor);
        addRow(messages.getText("WORKSHOP.CALIBRATION.LBL_TIMES"), times);
        addRow(messages.getText("WORKSHOP.CALIBRATION.LBL_NEXT_DATE"), nextDate);
        try {
            // A veto of the collapse is only printed, and the section keeps its current state.
            setCollapsed(true);
        } catch (java.beans.PropertyVetoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until setCalibrationRecord has been called.
     */
    public CalibrationRecord getCardRecord() {
        return record;
    }

    public void setCalibrationRecord(CalibrationRecord record) {
        this.record = record;
        // The record must not be null: its fields are read here first. For example, the title
        // reads the RECORD_TITLE text, then the registration number, a slash, the VIN, and the new
        // time in brackets.
        setTitle(messages.getText("WORKSHOP.CALIBRATION.RECORD_TITLE") + ": " + record.getRegistrationNumber()
                + " / " + record.getVin() + " (" + format(record.getNewTime()) + ")");
        // The purpose value is appended to the key, so each purpose needs its own message; a
        // missing one shows the key itself.
        purpose.setText(messages.getText("WORKSHOP.CALIBRATION.PURPOSE_" + record.getPurpose()));
        vin.setText(record.getVin());
        vrn.setText(record.getRegistrationNumber());
        tyre.setText(record.getTyreSize());
        wFactor.setText(record.getWFactor() + " imp/km");
        tacho.setText(record.getValrotixModel() + " / " + record.getValrotixSerialNumber() + " (" + record.getValrotixDate() + ")");
        sensor.setText(record.getSensorSerialNumber() + " (" + record.getSensorDate() + ")");
        // Old and new time of the adjustment joined by a dash; either side may be empty.
        times.setText(format(record.getOldTime()) + " - " + format(record.getNewTime()));
        nextDate.setText(format(record.getNextCalibrationDate()));
    }

    /** A card time; 0 and 0xFFFFFFFF seconds mark an unset one, shown empty. */
    private static String format(long millis) {
        // Dividing by 1000 turns the value back into seconds. An unset card time of 0xFFFFFFFF
        // seconds arrives as 4294967295000 ms and divides back to 4294967295, so it shows empty,
        // as 0 does.
        if (millis == 0 || millis / 1000 == 4294967295L) {
            return "";
        }
        return DateFormatter.getInstance().format(millis);
    }
}
