package ag;

import feature.FeatureAccess;
import feature.FeatureKey;

import document.LimitedTextDocument;

import i18n.MessageProvider;
import i18n.Messages;

import wizard.WizardDateChooser;
import wizard.WizardTextField;
import wizard.WizardPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * The panel that is used to input the AGB module values.
 */
public class AgbPanel extends WizardPane {
    private static final long serialVersionUID = -4958167197881536667L;

    private JLabel vsetLabel = new JLabel();
    private JLabel speedLabel = new JLabel();
    private JLabel manufacturerLabel = new JLabel();
    private JLabel serialLabel = new JLabel();
    private JLabel productionDateLabel = new JLabel();
    private JLabel wHallLabel = new JLabel();

    private WizardTextField vsetField = new WizardTextField();
    private WizardTextField manufacturerField = new WizardTextField();
    private WizardTextField typeField = new WizardTextField();
    private WizardTextField serialField = new WizardTextField();
    /**
     * UTC time zone, so the production date does not shift with the local time zone of the
     * workstation.
     */
    private WizardDateChooser productionDateField = new WizardDateChooser(TimeZone.getTimeZone("UTC"));
    private WizardTextField wHallField = new WizardTextField();

    // borders
    private TitledBorder border;

    private JPanel fillPanel;
    private JPanel tyrePanel = null;
    private JPanel wklPanel;
    private JPanel reportNoPanel;


    /**
     * Instantiates a new AgbPanel object.
     *
     * @param translation the translation provider
     * @param isAnalog    flag indicating if this is an analog or digital
     *                    valrotix
     */
    public AgbPanel(Messages translation, boolean isAnalog) {
        super(translation, isAnalog);

        // buildLayout must run before applyTranslations, because the border whose title is
        // translated is only created in buildLayout.
        buildLayout();
        applyTranslations();
    }

    /**
     * Returns the current AGB_Vset value.
     *
     * @return vset, or -1 if the field is empty.
     */
    public double getVset() {
        // An empty or whitespace-only field is reported as -1. The field range is 0.0 to 999.9, so
        // -1 never collides with a real value.
        if (vsetField.getText().trim().length() > 0) {
            return getDoubleValue(vsetField);
        } else {
            return -1;
        }
    }

    /**
     * Sets the current AGB_Vset value.
     *
     * @param vset the vset value; a negative value clears the field.
     */
    public void setVset(double vset) {
        // A negative value is the "no value" marker and round-trips with getVset, which returns -1
        // for an empty field.
        if (vset < 0) {
            vsetField.setText("");
        } else {
            // The value is passed as a Float, so a double such as 12.3 is narrowed to float
            // precision before display.
            vsetField.setValue((float) vset);
        }
    }

    /**
     * Returns the current AGB_Manufacturer value.
     *
     * @return agbHersteller
     */
    public String getManufacturer() {
        return manufacturerField.getText();
    }

    /**
     * Sets the current AGB_Manufacturer value.
     *
     * @param agbHersteller the manufacturer
     */
    public void setManufacturer(String agbHersteller) {
        manufacturerField.setText(agbHersteller);
    }

    /**
     * Returns the current AGB_Type value.
     *
     * @return agbTyp
     */
    public String getType() {
        return typeField.getText();
    }

    /**
     * Sets the current AGB_Type value.
     *
     * @param agbTyp the agb type.
     */
    public void setType(String agbTyp) {
        typeField.setText(agbTyp);
    }

    /**
     * Returns the current AGB_Serial value.
     *
     * @return agbSerialnumber
     */
    public String getSerialNumber() {
        return serialField.getText();
    }

    /**
     * Sets the current AGB_Serial value.
     *
     * @param agbSerialnumber the agb serial number.
     */
    public void setSerialNumber(String agbSerialnumber) {
        serialField.setText(agbSerialnumber);
    }

    /**
     * Returns the current AGB production date.
     *
     * @return Production date of the AGB module.
     */
    public Date getProductionDate() {
        return productionDateField.getDate();
    }

    /**
     * Sets the current AGB production date.
     *
     * @param data Production date of the AGB module.
     */
    public void setProductionDate(Date data) {
        productionDateField.setDate(data);
    }

    /**
     * Returns the current AGB_W_Hall value.
     *
     * @return wHall within the range of 0 to 24000, or -1 if the field is
     *         empty or holds a negative value (the field is cleared then).
     * @see #setWHall(long)
     */
    public long getWHall() {
        if (wHallField.getText().trim().length() > 0) {
            // A negative parsed value is treated like an empty field. The field is cleared so the
            // display and the returned -1 agree.
            long current = getLongValue(wHallField);
            if (current < 0) {
                wHallField.setText("");
                return -1;
            } else {
                return current;
            }
        } else {
            return -1;
        }
    }

    /**
     * Sets the AGB_W_Hall value.
     *
     * @param wHall the wHall value within the range of 0 to 24000; a negative
     *              value clears the field.
     * @see #getWHall()
     */
    public void setWHall(long wHall) {
        // Negative means "no value", the counterpart of the -1 returned by getWHall.
        if (wHall < 0) {
            wHallField.setText("");
        } else {
            // Boxed as Long to match the Long bounds given to setValueRange in buildLayout.
            wHallField.setValue(wHall);
        }
    }

    /**
     * @param is57d           whether to show the additional tyre, wkl and
     *                        report number panels.
     * @param tyrePanel       the tyre panel.
     * @param wklPanel        the wkl panel.
     * @param reportNoPanel   the report number panel.
     */
    public void updateOptionalPanels(boolean is57d, JPanel tyrePanel,
                                     JPanel wklPanel, JPanel reportNoPanel) {

        Insets insets = new Insets(2, 4, 2, 4);

        if (is57d) {
            // References are kept so a later call with is57d false can remove these panels again.
            this.tyrePanel = tyrePanel;
            this.wklPanel = wklPanel;
            this.reportNoPanel = reportNoPanel;

            // The fill panel is taken out and re-added at row 4, so it stays below the optional
            // panels and keeps absorbing the spare height (weighty 1.0).
            remove(fillPanel);

            // Rows 1 to 3 are fixed per panel. A panel hidden by the feature list leaves its row
            // empty, and an empty row takes no height.
            if (FeatureAccess.isEnabled(FeatureKey.PANEL_TYRE_PARAM_AGB)) {
                add(this.tyrePanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, insets, 0, 0));
            }
            if (FeatureAccess.isEnabled(FeatureKey.PANEL_TYRE_WKL)) {
                add(this.wklPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, insets, 0, 0));
            }
            if (FeatureAccess.isEnabled(FeatureKey.PANEL_MANIPULATION_REPORT)) {
                add(this.reportNoPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, insets, 0, 0));
            }
            add(fillPanel, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                    insets, 0, 0));
            // revalidate makes the layout recompute after components were added or removed.
            revalidate();
        } else {
            // The panels are only known after a call with is57d true. Before that the fields are
            // null and there is nothing to remove.
            if (this.tyrePanel != null) {
                remove(this.tyrePanel);
            }
            if (this.wklPanel != null) {
                remove(this.wklPanel);
            }
            if (this.reportNoPanel != null) {
                remove(this.reportNoPanel);
            }

            // Adding the fill panel, which is already a child, moves it to row 1 directly under
            // the input panel.
            add(fillPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                                                  GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.BOTH,
                                                  insets, 0, 0));
            revalidate();
        }
    }

    private void applyTranslations() {
        // apply translations
        Messages translation = MessageProvider.getMessages();
        border.setTitle(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_57D"));
        vsetLabel.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_57D_VSET"));
        speedLabel.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_KMH"));
        manufacturerLabel.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_57D_MANUFACTURER_TYPE"));
        serialLabel.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_57D_SERIAL"));
        productionDateLabel.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_57D_PRODUCTION_DATE"));
        wHallLabel.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_57D_W_HALL"));
    }

    /**
     * Layout components.
     */
    private void buildLayout() {
        // Placeholder title, replaced by applyTranslations.
        border = new TitledBorder("MOD_CAL_TITLE_57D");

        setLayout(new GridBagLayout());
        setOpaque(true);

        // vset field with one fraction digit, range 0.0 to 999.9
        DecimalFormat decimalFormatToThreeOneFloatDigits = new DecimalFormat();
        // At least one and at most three integer digits and exactly one fraction digit, e.g. 5
        // shows as "5.0" and 12.34 as "12.3".
        decimalFormatToThreeOneFloatDigits.setMaximumIntegerDigits(3);
        decimalFormatToThreeOneFloatDigits.setMinimumIntegerDigits(1);
        decimalFormatToThreeOneFloatDigits.setMaximumFractionDigits(1);
        decimalFormatToThreeOneFloatDigits.setMinimumFractionDigits(1);
        // This replaces the field built in the initializer. It must come before setRequired
        // and setDocument below, so those apply to the instance that is actually shown.
        vsetField = new WizardTextField(decimalFormatToThreeOneFloatDigits,
                                          Double.valueOf(0.0),
                                          Double.valueOf(999.9));
        wHallField = new WizardTextField(createNumberFormat(1, 5, 0, 0));
        // W_Hall is limited to 0 to 24000, five digits at most.
        wHallField.setValueRange(Long.valueOf(0), Long.valueOf(24000));

        // enable/disable fields according to feature list
        vsetField.setRequired(FeatureAccess.isRequired(FeatureKey.AGB_VSET), false);
        manufacturerField.setRequired(FeatureAccess.isRequired(FeatureKey.AGB_HERSTELLER), false);
        typeField.setRequired(FeatureAccess.isRequired(FeatureKey.AGB_TYP), false);
        serialField.setRequired(FeatureAccess.isRequired(FeatureKey.AGB_SERIAL_NUMBER), false);
        productionDateField.setRequired(FeatureAccess.isRequired(FeatureKey.AGB_MANUFACTURING_DATE), false);
        wHallField.setRequired(FeatureAccess.isRequired(FeatureKey.AGB_W_HALL), false);
        
        // truncate some input
        vsetField.setDocument(new LimitedTextDocument(5));
        manufacturerField.setDocument(new LimitedTextDocument(40));
        typeField.setDocument(new LimitedTextDocument(40));
        serialField.setDocument(new LimitedTextDocument(25));
        wHallField.setDocument(new LimitedTextDocument(5));

        Insets insets = new Insets(2, 4, 2, 4);

        fillPanel = new JPanel();
        fillPanel.setOpaque(true);

        // The input panel is only shown if the AGB panel feature is visible. The fill panel is
        // always present at row 1 and takes the remaining height.
        if (FeatureAccess.isEnabled(FeatureKey.PANEL_AGB)) {
            add(createInputPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                    insets, 0, 0));
        }
        add(fillPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
    }

    /**
     * Creates the input panel where data is entered.
     *
     * @return the panel the user interacts with.
     */
    private JPanel createInputPanel() {
        Insets insets = new Insets(2, 4, 2, 4);

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(border);
        panel.setOpaque(true);

        // rowCount only advances for rows that are shown, so hidden fields leave no gaps.
        int rowCount = 0;

        if (FeatureAccess.isEnabled(FeatureKey.AGB_VSET)) {
            panel.add(vsetLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    insets, 0, 0));
            // The field spans columns 1 and 2 to line up with the manufacturer and type pair in
            // the row below.
            panel.add(vsetField, new GridBagConstraints(1, rowCount, 2, 1, 1.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                    insets, 0, 0));
            panel.add(speedLabel, new GridBagConstraints(3, rowCount, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    insets, 0, 0));
            ++rowCount;
        }

        // Manufacturer and type share one row and one label. The label appears if either field is
        // visible, and each field gets weight 0.5 to split the width.
        if (FeatureAccess.isEnabled(FeatureKey.AGB_HERSTELLER)
                || FeatureAccess.isEnabled(FeatureKey.AGB_TYP)) {
            panel.add(manufacturerLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    insets, 0, 0));

            if (FeatureAccess.isEnabled(FeatureKey.AGB_HERSTELLER)) {
                panel.add(manufacturerField, new GridBagConstraints(1, rowCount, 1, 1, 0.5, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        insets, 0, 0));
            }
            if (FeatureAccess.isEnabled(FeatureKey.AGB_TYP)) {
                panel.add(typeField, new GridBagConstraints(2, rowCount, 1, 1, 0.5, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        insets, 0, 0));
            }
            ++rowCount;
        }

        if (FeatureAccess.isEnabled(FeatureKey.AGB_SERIAL_NUMBER)) {
            panel.add(serialLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    insets, 0, 0));
            panel.add(serialField, new GridBagConstraints(1, rowCount, 2, 1, 1.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                    insets, 0, 0));
            ++rowCount;
        }

        if (FeatureAccess.isEnabled(FeatureKey.AGB_MANUFACTURING_DATE)) {
            panel.add(productionDateLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    insets, 0, 0));
            panel.add(productionDateField, new GridBagConstraints(1, rowCount, 2, 1, 1.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                    insets, 0, 0));
            ++rowCount;
        }

        if (FeatureAccess.isEnabled(FeatureKey.AGB_W_HALL)) {
            panel.add(wHallLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    insets, 0, 0));
            panel.add(wHallField, new GridBagConstraints(1, rowCount, 2, 1, 1.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                    insets, 0, 0));
            ++rowCount;
        }

        return panel;
    }

    @Override
    public boolean hasMissingMandatoryFields() {
        boolean retVal = false;
        // Only visible fields count, so a hidden field never counts as missing.
        if (FeatureAccess.isEnabled(FeatureKey.PANEL_AGB)) {
            if (FeatureAccess.isEnabled(FeatureKey.AGB_HERSTELLER)) {
                // Non-short-circuit |= still queries every visible field after one reports a
                // fault.
                retVal |= manufacturerField.verify();
            }
            if (FeatureAccess.isEnabled(FeatureKey.AGB_SERIAL_NUMBER)) {
                retVal |= serialField.verify();
            }
            if (FeatureAccess.isEnabled(FeatureKey.AGB_TYP)) {
                retVal |= typeField.verify();
            }

            if (FeatureAccess.isEnabled(FeatureKey.AGB_VSET)) {
                retVal |= vsetField.verify();
            }
            if (FeatureAccess.isEnabled(FeatureKey.AGB_MANUFACTURING_DATE)) {
                retVal |= productionDateField.verify();
            }
            if (FeatureAccess.isEnabled(FeatureKey.AGB_W_HALL)) {
                retVal |= wHallField.verify();
            }
        }
        return retVal;
    }

    /**
     * Always returns "true".
     */
    @Override
    public String getVerificationMessage() {
        return Boolean.toString(true);
    }
}
