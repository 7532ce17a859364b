/*
 * Collects seal flags and seal-position flags from checkboxes in two titled sections of a wizard
 * page, packing them into integer bitmasks and unpacking them back. buildLayout creates both
 * section panels once and places them in rows 2 and 3 of a GridBagLayout, with a filler in row 4.
 * setCalibrationModes later adds or removes those same instances and records whether the position
 * section is active, and getSealPosFlags checks that flag. Translated texts are applied after
 * layout, because the borders they title are created in buildLayout.
 */
package ah;

import i18n.MessageProvider;
import i18n.Messages;

import wizard.WizardCheckBox;
import wizard.WizardPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import icons.IconHandler;
import icons.IconSet;
import icons.IconSizes;

/**
 * A panel for the input of the seal (plombe) flags and seal positions
 * during the workshop calibration procedure.
 */
public class SealPanel extends WizardPane implements ItemListener {
    private static final long serialVersionUID = -8176897411168617519L;

    /**
     * The three seal boxes map to bits 0x1, 0x2 and 0x4 in getSealFlags and setSealFlags; they get
     * no label text and sit above a shared icon.
     */
    private WizardCheckBox seal1Box = new WizardCheckBox();
    private WizardCheckBox seal2Box = new WizardCheckBox();
    private WizardCheckBox seal4Box = new WizardCheckBox();

    /**
     * The five position boxes map to 0x1, 0x2, 0x8, 0x10 and 0x20, with sealPos4Box on 0x8, so bit
     * 0x4 is neither produced nor read for positions.
     */
    private WizardCheckBox sealPos1Box = new WizardCheckBox();
    private WizardCheckBox sealPos2Box = new WizardCheckBox();
    private WizardCheckBox sealPos4Box = new WizardCheckBox();
    private WizardCheckBox sealPos5Box = new WizardCheckBox();
    private WizardCheckBox sealPos6Box = new WizardCheckBox();

    // borders
    private TitledBorder plomberingBorder;
    private TitledBorder positionBorder;

    /**
     * Taken from MessageProvider when the object is built; applyTranslations reads this field, not
     * the translation argument passed to the constructor.
     */
    private Messages translation = MessageProvider.getMessages();
    private IconHandler iconFactory = IconHandler.getInstance();

    private JPanel plomberingPanel;
    private JPanel positionPanel;

    /**
     * Stays false until setCalibrationModes passes withAgb as true; while false, getSealPosFlags
     * returns 0 no matter which position boxes are ticked.
     */
    private boolean agbEnabled = false;

    /**
     * Instantiates a new SealPanel object.
     *
     * @param translation the translation provider
     * @param isAnalog    flag indicating if this is an analog or digital
     *                    valrotix
     */
    public SealPanel(Messages translation, boolean isAnalog) {
        // buildLayout must run before applyTranslations, since the borders that applyTranslations
        // titles are null until buildLayout creates them.
        super(translation, isAnalog);

        buildLayout();
        applyTranslations();
    }

    /**
     * Returns the current mod cal plombe flags.
     *
     * @return bitmask containing the flags.
     */
    public int getSealFlags() {
        // Example: with seal1Box and seal4Box ticked, the result is 0x1 | 0x4 = 5.
        int plombe = 0;
        if (seal1Box.isSelected()) {
            plombe |= 0x1;
        }
        if (seal2Box.isSelected()) {
            plombe |= 0x2;
        }
        if (seal4Box.isSelected()) {
            plombe |= 0x4;
        }

        return plombe;
    }

    /**
     * Sets the current mod cal plombe flags.
     *
     * @param plombe mod cal plombe flags.
     */
    public void setSealFlags(int plombe) {
        // Each box follows its own bit, and bits above 0x4 are ignored: 7 ticks all three boxes,
        // while 8 ticks none.
        seal1Box.setSelected((plombe & 0x1) != 0);
        seal2Box.setSelected((plombe & 0x2) != 0);
        seal4Box.setSelected((plombe & 0x4) != 0);
    }

    /**
     * Returns the current mod cal plombe position flags.
     *
     * @return bitmask containing the flags, 0 if the agb section is disabled.
     */
    public int getSealPosFlags() {
        int plombe = 0;
        // The position boxes keep their ticks while this is false; only the returned mask is
        // forced to 0.
        if (agbEnabled) {
            if (sealPos1Box.isSelected()) {
                plombe |= 0x1;
            }
            if (sealPos2Box.isSelected()) {
                plombe |= 0x2;
            }
            if (sealPos4Box.isSelected()) {
                // Example: with the agb section enabled and sealPos1Box and sealPos4Box ticked,
                // the result is 0x1 | 0x8 = 9.
                plombe |= 0x8;
            }
            if (sealPos5Box.isSelected()) {
                plombe |= 0x10;
            }
            if (sealPos6Box.isSelected()) {
                plombe |= 0x20;
            }
        }

        return plombe;
    }

    /**
     * Sets the current mod cal plombe position flags.
     *
     * @param plombe mod cal plombe position flags.
     */
    public void setSealPosFlags(int plombe) {
        // This does not check agbEnabled, so the boxes are updated even while the section is
        // hidden. Example: 0x29 is 0x20 | 0x8 | 0x1, which ticks sealPos1Box, sealPos4Box and
        // sealPos6Box; bit 0x4 has no effect.
        sealPos1Box.setSelected((plombe & 0x1) != 0);
        sealPos2Box.setSelected((plombe & 0x2) != 0);
        sealPos4Box.setSelected((plombe & 0x8) != 0);
        sealPos5Box.setSelected((plombe & 0x10) != 0);
        sealPos6Box.setSelected((plombe & 0x20) != 0);
    }

    /**
     * Only the two borders and the position boxes receive text; the seal boxes stay unlabelled.
     */
    private void applyTranslations() {
        // apply translations
        plomberingBorder.setTitle(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_PLOMBERING"));
        positionBorder.setTitle(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_PLOMBE_POS"));
        sealPos1Box.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_PLOMBE_POS1"));
        sealPos2Box.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_PLOMBE_POS2"));
        sealPos4Box.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_PLOMBE_POS4"));
        sealPos5Box.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_PLOMBE_POS5"));
        sealPos6Box.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_PLOMBE_POS6"));
    }

    /**
     * Layout components.
     */
    private void buildLayout() {
        // initialize
        plomberingBorder = new TitledBorder("MOD_CAL_TITLE_PLOMBERING");
        // Both borders start with key-like placeholder titles that applyTranslations replaces.
        positionBorder = new TitledBorder("MOD_CAL_TITLE_PLOMBE_POS");

        setLayout(new GridBagLayout());
        setOpaque(true);

        Insets insets = new Insets(2, 4, 2, 4);

        JPanel panelFill = new JPanel();
        panelFill.setOpaque(true);

        // Both panels are built once and kept, so setCalibrationModes can add and remove the
        // same instances.
        plomberingPanel = createPlomberingPanel();
        positionPanel = createPositionPanel();

        // layout
        add(plomberingPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets,0, 0));
        // Rows 0 and 1 stay empty. setCalibrationModes reuses rows 2 and 3 so the sections keep
        // their order when re-added.
        add(positionPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets,0, 0));

        // Its weighty of 1.0 lets the filler row take the spare height, which keeps both sections
        // pinned to the top.
        add(panelFill, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets,0, 0));
    }

    /**
     * Create seal panel.
     *
     * @return the seal panel
     */
    private JPanel createPlomberingPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(plomberingBorder);
        panel.setOpaque(true);

        Insets insets = new Insets(2, 4, 2, 4);
        // Wide side insets spread the three seal boxes apart on their row.
        Insets cbinsets = new Insets(2, 20, 2, 20);

        int rowCount = 0;
        ImageIcon plomberingIcon = iconFactory.getIcon(IconSet.PLOMBERING, IconSizes.ID_ICON_SIZE_S);
        // The label has empty text and only shows the icon, placed under the boxes.
        JLabel label = new JLabel("", plomberingIcon, SwingConstants.LEFT);

        JPanel sealBoxPanel = new JPanel(new GridBagLayout());
        // The boxes share row 0 with equal weight, anchored left, centre and right, so they spread
        // across the width of sealBoxPanel.
        sealBoxPanel.add(seal1Box, new GridBagConstraints(0, rowCount, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, cbinsets, 0, 0));
        sealBoxPanel.add(seal2Box, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, cbinsets, 0, 0));
        sealBoxPanel.add(seal4Box, new GridBagConstraints(2, rowCount, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, cbinsets, 0, 0));

        rowCount++;
        // The icon label spans all three box columns in row 1.
        sealBoxPanel.add(label, new GridBagConstraints(0, rowCount, 3, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        rowCount++;

        panel.add(sealBoxPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));

        // This empty panel takes all spare width (weightx 1.0), so sealBoxPanel keeps its
        // preferred size at the left.
        panel.add(new JPanel(), new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets,0, 0));

        return panel;
    }

    /**
     * Create the position panel.
     *
     * @return the position panel
     */
    private JPanel createPositionPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(positionBorder);
        panel.setOpaque(true);

        Insets insets = new Insets(2, 4, 2, 4);

        int rowCount = 0;
        // Each position box gets its own row, stacked in the order 1, 2, 4, 5, 6.
        panel.add(sealPos1Box, new GridBagConstraints(0, rowCount, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++;
        panel.add(sealPos2Box, new GridBagConstraints(0, rowCount, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++;
        panel.add(sealPos4Box, new GridBagConstraints(0, rowCount, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++;
        panel.add(sealPos5Box, new GridBagConstraints(0, rowCount, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++;
        panel.add(sealPos6Box, new GridBagConstraints(0, rowCount, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++;

        return panel;
    }

    /**
     * Update visible sections.
     *
     * @param with57b whether to show the seal section.
     * @param withAgb whether to show the seal position section of the agb
     *                module.
     */
    public void setCalibrationModes(boolean with57b, boolean withAgb) {
        // The flag is stored first, so getSealPosFlags reflects the new mode at once, whatever
        // happens to the layout.
        agbEnabled = withAgb;
        Insets insets = new Insets(2, 4, 2, 4);

        if (with57b) {
            // Adding a component that already belongs to this container first detaches it in
            // Swing, so repeated calls move the same panel rather than duplicating it.
            add(plomberingPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets,0, 0));
        } else {
            // Removing a panel that is not currently a child does nothing, so calling this twice
            // with false is harmless.
            remove(plomberingPanel);
        }
        if (withAgb) {
            add(positionPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets,0, 0));
        } else {
            remove(positionPanel);
        }
    }

    /**
     * Is modified.
     * 
     * @param isAgb is this gui for AGB?
     * @return always false
     */
    public boolean isModified(boolean isAgb) {
        return false;
    }

    /**
     * Always returns "true".
     */
    @Override
    public String getVerificationMessage() {
        return Boolean.toString(true);
    }

    /**
     * The body is empty: the checkbox state is read only on demand through the getters.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
    }
}
