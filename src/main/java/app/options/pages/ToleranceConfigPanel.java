/*
 * Shows the tolerance thresholds of an InspectionConfig without changing them: a regulation-mode
 * radio group, plus number fields for breach, fault and conflict counts and for two periods, each
 * with a label and a note. The constructor caps the digit formats, builds the grid in
 * initComponents, then fills it once in populateFields. That order is required, because the fields
 * only exist after initComponents. Nothing here writes values back to the config, and with
 * editable false the radios stay disabled and the fields non-editable.
 */
package app.options.pages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import breach.InspectionConfig;
import i18n.Messages;
import i18n.MessageProvider;

public class ToleranceConfigPanel extends JPanel {

    private static final long serialVersionUID = 4833849642237594759L;

    /**
     * The pattern alone allows any number of integer digits, and the constructor caps this format
     * at five. It is used only by the period-event field.
     */
    private DecimalFormat fiveDigitFormat = new DecimalFormat("####0");

    /**
     * Has the same pattern as the five-digit format, but the constructor caps it at three. When it
     * formats a value, DecimalFormat keeps the lowest digits, so 1234 shows as 234.
     */
    private DecimalFormat threeDigitFormat = new DecimalFormat("####0");

    /**
     * Capped at two in the constructor, so a formatted 123 shows as 23. It is shared by the seven
     * count fields.
     */
    private DecimalFormat twoDigitFormat = new DecimalFormat("#0");

    private Messages texts = MessageProvider.getMessages();

    private JFormattedTextField dataIntegrityField;

    private JFormattedTextField internalFaultsField;

    private JFormattedTextField motionSensorField;

    /**
     * Shows the config's period-event value as it is, with no unit conversion, under the
     * five-digit format.
     */
    private JFormattedTextField periodEventField;

    /**
     * Filled in whole days only when the third regulation mode is selected, and empty in modes 0
     * and 1. It shares row 3 with the third radio.
     */
    private JFormattedTextField periodFaultsField;

    private JFormattedTextField powerSupplyField;

    private JFormattedTextField secBreachesField;

    private JFormattedTextField vehicleConflictsField;
    
    private JFormattedTextField imsConflictsField;

    private JRadioButton oneRegulationRadio;

    private JRadioButton zeroRegulationRadio;

    /**
     * Selected for any regulation mode other than 0 or 1.
     */
    private JRadioButton otherRegulationRadio;

    /**
     * Row 2 label that names the radio for mode 1, which sits beside it in column 1.
     */
    private JLabel lastCalibrationLabel = new JLabel();

    /**
     * Row 1 label that names the radio for mode 0.
     */
    private JLabel completeLabel = new JLabel();

    /**
     * Row 3 label shared by the third radio and the period-faults field.
     */
    private JLabel periodFaultsLabel = new JLabel();

    /**
     * Heading in row 0 with the smallest indent, above all other rows.
     */
    private JLabel allowedLabel = new JLabel();

    private JLabel dataIntegrityLabel = new JLabel();

    private JLabel dataIntegrityNoteLabel = new JLabel();

    private JLabel motionSensorLabel = new JLabel();

    private JLabel motionSensorNoteLabel = new JLabel();

    private JLabel periodFaultsNoteLabel = new JLabel();

    private JLabel powerSupplyLabel = new JLabel();

    /**
     * Labels the period-event field in row 7, indented deeper than the count rows.
     */
    private JLabel periodEightLabel = new JLabel();

    private JLabel powerSupplyNoteLabel = new JLabel();

    private JLabel periodEightNoteLabel = new JLabel();

    private JLabel secBreachesLabel = new JLabel();

    private JLabel secBreachesNoteLabel = new JLabel();

    private JLabel internalFaultsLabel = new JLabel();

    private JLabel internalFaultsNoteLabel = new JLabel();

    private JLabel vehicleConflictsLabel = new JLabel();

    private JLabel vehicleConflictsNoteLabel = new JLabel();
    
    private JLabel imsConflictsLabel = new JLabel();

    private JLabel imsConflictsNoteLabel = new JLabel();

    /**
     * False, and never changed in this class, so every radio is disabled and every number field
     * non-editable.
     */
    private boolean editable = false;

    public ToleranceConfigPanel(InspectionConfig config) {
        // The fields built later share these format objects, so these caps govern how they format
        // values.
        twoDigitFormat.setMaximumIntegerDigits(2);
        fiveDigitFormat.setMaximumIntegerDigits(5);

        threeDigitFormat.setMaximumIntegerDigits(3);

        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

        // initComponents must run before populateFields, which writes into the fields it creates;
        // in the other order those fields would still be null.
        initComponents();
        populateFields(config);
    }

    private void initComponents() {
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new GridBagLayout());

        // Nine number fields: seven counts use the two-digit format, the period event uses five
        // digits and the period faults three.
        secBreachesField = new JFormattedTextField(twoDigitFormat);
        dataIntegrityField = new JFormattedTextField(twoDigitFormat);
        internalFaultsField = new JFormattedTextField(twoDigitFormat);
        powerSupplyField = new JFormattedTextField(twoDigitFormat);
        motionSensorField = new JFormattedTextField(twoDigitFormat);
        periodEventField = new JFormattedTextField(fiveDigitFormat);
        periodFaultsField = new JFormattedTextField(threeDigitFormat);
        vehicleConflictsField = new JFormattedTextField(twoDigitFormat);
        imsConflictsField = new JFormattedTextField(twoDigitFormat);

        zeroRegulationRadio = new JRadioButton();
        oneRegulationRadio = new JRadioButton();
        otherRegulationRadio = new JRadioButton();

        zeroRegulationRadio.setEnabled(editable);
        oneRegulationRadio.setEnabled(editable);
        otherRegulationRadio.setEnabled(editable);

        // The group makes the three radios mutually exclusive, so when populateFields selects one,
        // the others are cleared.
        ButtonGroup btnGroupRegulation = new ButtonGroup();
        btnGroupRegulation.add(zeroRegulationRadio);
        btnGroupRegulation.add(oneRegulationRadio);
        btnGroupRegulation.add(otherRegulationRadio);

        // All texts come from the message bundle. Each count has a label in column 0 and a note in
        // column 3 beside its field.
        allowedLabel.setText(texts.get("OPTION.DLG_TOL_ALLOWED2"));
        secBreachesLabel.setText(texts.get("OPTION.DLG_TOL_NOSECBREACHES"));
        secBreachesNoteLabel.setText(texts.get("OPTION.DLG_TOL_NOSECBREACHES_1"));
        motionSensorLabel.setText(texts.get("OPTION.DLG_TOL_NOMOTIONSENSORBREACHES"));
        motionSensorNoteLabel.setText(texts.get("OPTION.DLG_TOL_NOMOTIONSENSORBREACHES_1"));
        powerSupplyLabel.setText(texts.get("OPTION.DLG_TOL_NOPOWERSUPPLYBREACHES"));
        powerSupplyNoteLabel.setText(texts.get("OPTION.DLG_TOL_NOPOWERSUPPLYBREACHES_1"));
        periodEightLabel.setText(texts.get("OPTION.DLG_TOL_PERIOD_EVENT_EIGHT"));
        periodEightNoteLabel.setText(texts.get("OPTION.DLG_TOL_PERIOD_EVENT_EIGHT_1"));
        dataIntegrityLabel.setText(texts.get("OPTION.DLG_TOL_NODATAINEGRITY"));
        dataIntegrityNoteLabel.setText(texts.get("OPTION.DLG_TOL_NODATAINEGRITY_1"));
        completeLabel.setText(texts.get("OPTION.DLG_TOL_COMPLETE"));
        lastCalibrationLabel.setText(texts.get("OPTION.DLG_TOL_LAST_CALIBRATION"));
        periodFaultsLabel.setText(texts.get("OPTION.DLG_TOL_PERIOD_EVENTS_FAULTS"));
        periodFaultsNoteLabel.setText(texts.get("OPTION.DLG_TOL_PERIOD_EVENTS_FAULTS_1"));
        internalFaultsLabel.setText(texts.get("OPTION.DLG_TOL_NOINTERNALFAULTS"));
        internalFaultsNoteLabel.setText(texts.get("OPTION.DLG_TOL_NOINTERNALFAULTS_1"));
        vehicleConflictsLabel.setText(texts.get("OPTION.DLG_TOL_NOVEHICLECONFLICTS"));
        vehicleConflictsNoteLabel.setText(texts.get("OPTION.DLG_TOL_NOVEHICLECONFLICTS1"));
        imsConflictsLabel.setText(texts.get("OPTION.DLG_TOL_NOIMSCONFLICTS"));
        imsConflictsNoteLabel.setText(texts.get("OPTION.DLG_TOL_NOIMSCONFLICTS1"));

        secBreachesField.setHorizontalAlignment(SwingConstants.RIGHT);
        dataIntegrityField.setHorizontalAlignment(SwingConstants.RIGHT);
        internalFaultsField.setHorizontalAlignment(SwingConstants.RIGHT);
        powerSupplyField.setHorizontalAlignment(SwingConstants.RIGHT);
        motionSensorField.setHorizontalAlignment(SwingConstants.RIGHT);
        periodEventField.setHorizontalAlignment(SwingConstants.RIGHT);
        periodFaultsField.setHorizontalAlignment(SwingConstants.RIGHT);
        vehicleConflictsField.setHorizontalAlignment(SwingConstants.RIGHT);
        imsConflictsField.setHorizontalAlignment(SwingConstants.RIGHT);

        // The left insets of the column 0 labels form an outline: 4 for the heading, 20 for rows 1
        // to 3, 40 for the count rows and 60 for the period-event row, which appears nested under
        // the power-supply row above it.
        contentPanel
                .add(allowedLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        contentPanel
                .add(completeLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 20, 2, 4), 0, 0));
        contentPanel
                .add(lastCalibrationLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 20, 2, 4), 0, 0));
        contentPanel.add(periodFaultsLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 20, 2, 4), 0, 0));
        contentPanel
                .add(secBreachesLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 4), 0, 0));
        contentPanel
                .add(dataIntegrityLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 4), 0, 0));
        contentPanel.add(powerSupplyLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 4), 0, 0));
        contentPanel.add(periodEightLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 60, 2, 4), 0, 0));
        contentPanel
                .add(motionSensorLabel, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 4), 0, 0));
        contentPanel
                .add(internalFaultsLabel, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 4), 0, 0));
        contentPanel.add(vehicleConflictsLabel, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 4), 0, 0));
        contentPanel.add(imsConflictsLabel, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 4), 0, 0));
        // Radios fill column 1 on rows 1 to 3 and take the labels on their rows as captions. Row 3
        // therefore holds the period-faults label, the third radio, the period-faults field and
        // its note.
        contentPanel
                .add(zeroRegulationRadio, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        contentPanel
                .add(oneRegulationRadio, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        contentPanel.add(otherRegulationRadio, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        // Fields take column 2 on rows 3 to 11 with weightx 1.0, so they share spare width with
        // the radio column. Labels and notes have weight 0 and keep their preferred width.
        contentPanel
                .add(secBreachesField, new GridBagConstraints(2, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        contentPanel
                .add(dataIntegrityField, new GridBagConstraints(2, 5, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        contentPanel.add(powerSupplyField, new GridBagConstraints(2, 6, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        contentPanel.add(periodEventField, new GridBagConstraints(2, 7, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        contentPanel
                .add(motionSensorField, new GridBagConstraints(2, 8, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        contentPanel
                .add(internalFaultsField, new GridBagConstraints(2, 9, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        contentPanel
        .add(vehicleConflictsField, new GridBagConstraints(2, 10, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        contentPanel
        .add(imsConflictsField, new GridBagConstraints(2, 11, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        contentPanel
                .add(periodFaultsField, new GridBagConstraints(2, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        // Notes fill column 3 on the same rows as their fields. There is no note for rows 0 to 2.
        contentPanel.add(periodFaultsNoteLabel, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

        contentPanel.add(secBreachesNoteLabel, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

        contentPanel.add(dataIntegrityNoteLabel, new GridBagConstraints(3, 5, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

        contentPanel.add(powerSupplyNoteLabel, new GridBagConstraints(3, 6, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

        contentPanel.add(periodEightNoteLabel, new GridBagConstraints(3, 7, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

        contentPanel.add(motionSensorNoteLabel, new GridBagConstraints(3, 8, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

        contentPanel.add(internalFaultsNoteLabel, new GridBagConstraints(3, 9, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

        contentPanel.add(vehicleConflictsNoteLabel, new GridBagConstraints(3, 10, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        
        contentPanel.add(imsConflictsNoteLabel, new GridBagConstraints(3, 11, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

        // These follow the editable flag, which stays false, so the values can be read and
        // selected but not typed over.
        periodFaultsField.setEditable(editable);
        secBreachesField.setEditable(editable);
        dataIntegrityField.setEditable(editable);
        powerSupplyField.setEditable(editable);
        periodEventField.setEditable(editable);
        motionSensorField.setEditable(editable);
        internalFaultsField.setEditable(editable);
        vehicleConflictsField.setEditable(editable);
        imsConflictsField.setEditable(editable);

        // empty filler panel that takes up the remaining space below the rows
        contentPanel.add(new JPanel(), new GridBagConstraints(0, 12, 0, 0, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.VERTICAL, new Insets(2, 4, 2, 4), 0, 0));
        // Like the filler's, a width and height of 0 equal GridBagConstraints.REMAINDER. Weights
        // of 1.0 with BOTH fill let the inner panel take all the space of this panel.
        add(contentPanel, new GridBagConstraints(0, 0, 0, 0, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
    }

    /**
     * Each value is written as plain decimal text with setText, which puts the text straight into
     * the field rather than through its format.
     */
    private void populateFields(InspectionConfig configuration) {

        secBreachesField.setText(Integer.toString(configuration.getSecBreaches()));
        dataIntegrityField.setText(Integer.toString(configuration.getDataIntegrity()));
        internalFaultsField.setText(Integer.toString(configuration.getInternalFaults()));
        powerSupplyField.setText(Integer.toString(configuration.getPowerSupply()));
        motionSensorField.setText(Integer.toString(configuration.getMotionSensor()));
        vehicleConflictsField.setText(Integer.toString(configuration.getVehicleConflicts()));
        imsConflictsField.setText(Integer.toString(configuration.getImsConflicts()));
        // The period event is shown in the config's own unit, with no conversion.
        periodEventField.setText(Long.toString(configuration.getPeriodEvent()));

        // Mode 0 selects the first radio and mode 1 the second. Any other value, such as 2 or -1,
        // selects the third radio and is the only case that fills the period-faults field.
        if (configuration.getRegulationMode() == 0) {
            zeroRegulationRadio.setSelected(true);
        } else if (configuration.getRegulationMode() == 1) {
            oneRegulationRadio.setSelected(true);
        } else {
            otherRegulationRadio.setSelected(true);
            // Dividing by 24 and then 3600 turns seconds into whole days, with integer truncation:
            // 1209600 gives 14 and 90000 gives 1.
            periodFaultsField.setText(Long.toString(configuration.getPeriodFaults() / 24 / 3600));
        }
    }
}
