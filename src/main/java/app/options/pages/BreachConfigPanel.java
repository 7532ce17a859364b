/*
 * Shows the breach categories of an inspection as a read-only two-column table, pairing each
 * category's message text with the count the InspectionConfig allows. The counts are read once in
 * the constructor, so a config changed later is not reflected until the panel is rebuilt.
 */
package app.options.pages;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import breach.InspectionConfig;

/**
 * Read-only list of the events and faults the inspection counts as a breach, each with the number
 * allowed by the InspectionConfig.
 */
public class BreachConfigPanel extends JPanel {

    private static final long serialVersionUID = -2871605521864325087L;

    public BreachConfigPanel(InspectionConfig config) {
        super(new BorderLayout());
        // Only a 10-pixel gap at the top; the table runs to the other edges.
        setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

        // The row order here is the display order; each row is a label followed by its allowed
        // count.
        Object[][] rows = {
                { Texts.get("OPTION.DLG_TOL_NOSECBREACHES"), config.getSecBreaches() },
                { Texts.get("OPTION.DLG_TOL_NODATAINEGRITY"), config.getDataIntegrity() },
                { Texts.get("OPTION.DLG_TOL_NOPOWERSUPPLYBREACHES"), config.getPowerSupply() },
                { Texts.get("OPTION.DLG_TOL_NOMOTIONSENSORBREACHES"), config.getMotionSensor() },
                { Texts.get("OPTION.DLG_TOL_NOINTERNALFAULTS"), config.getInternalFaults() },
                { Texts.get("OPTION.DLG_TOL_NOVEHICLECONFLICTS"), config.getVehicleConflicts() },
                { Texts.get("OPTION.DLG_TOL_NOIMSCONFLICTS"), config.getImsConflicts() } };
        Object[] columns = { Texts.get("OPTION.BREACH_COLUMN_CHECK"), Texts.get("OPTION.DLG_TOL_ALLOWED2") };

        // Overriding isCellEditable to return false stops editing; DefaultTableModel alone would
        // let every cell be edited.
        JTable table = new JTable(new DefaultTableModel(rows, columns) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        // Gives most of the width to the label column, leaving the count column narrow.
        table.getColumnModel().getColumn(0).setPreferredWidth(500);
        // The scroll pane is what shows the column header row; it is placed in CENTER so it fills
        // the panel.
        add(new JScrollPane(table), BorderLayout.CENTER);
    }
}
