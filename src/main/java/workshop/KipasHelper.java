package workshop;

import app.inspection.KipasTable;

import config.OptionStore;
import i18n.MessageProvider;
import i18n.Messages;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The workshop fields of the options page. The fields show the WORKSHOPREPORT store; a workshop id
 * number found in the KIPAS table (filled by the KIPAS import) brings the address kept for it.
 */
public class KipasHelper {

    private final OptionStore workshop;
    /**
     * An EnumMap iterates in IdType order, so the fields are laid out and stored in that order.
     */
    private final Map<IdType, JTextField> fields = new EnumMap<>(IdType.class);
    private final Messages messages = MessageProvider.getMessages();

    /**
     * The address store the page hands in is not read: the imported addresses are in the KIPAS
     * table.
     */
    public KipasHelper(Component owner, OptionStore workshop, OptionStore addressXml, boolean licensed) {
        this.workshop = workshop;
        for (IdType type : IdType.values()) {
            // The field starts with the stored value, or empty when none is stored.
            JTextField field = new JTextField(workshop.getString(type.getSettingKey(), ""));
            field.setName(type.name());
            fields.put(type, field);
        }
        // Only with a licence can the id number be typed; the other fields stay editable.
        getField(IdType.WORKSHOP_ID_NUMBER).setEditable(licensed);
    }

    /**
     * Takes the texts of the fields into the workshop store, which the page then saves.
     */
    public void reload() {
        for (Map.Entry<IdType, JTextField> entry : fields.entrySet()) {
            // Stores trimmed text; an empty field stores the empty string rather than removing the
            // key.
            workshop.setString(entry.getKey().getSettingKey(), entry.getValue().getText().trim());
        }
    }

    /**
     * Puts one label and field per row into the panel, the field spanning three columns, and
     * returns the next free row.
     */
    public int layoutFields(int col, int row, JPanel panel) {
        for (Map.Entry<IdType, JTextField> entry : fields.entrySet()) {
            panel.add(new JLabel(messages.get("OPTION.WORKSHOP_" + entry.getKey().name())), new GridBagConstraints(col,
                    row, 1, 1, 0.2, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(2, 4, 2, 4), 0, 0));
            // row moves on after each field, so from row 3 the ten fields fill rows 3 to 12 and 13
            // is returned.
            panel.add(entry.getValue(), new GridBagConstraints(col + 1, row++, 3, 1, 0.8, 0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        }
        return row;
    }

    /**
     * All fields follow editable; the workshop id number only with a licence as well.
     */
    public void setEnabledState(boolean editable, boolean licensed) {
        for (JTextField field : fields.values()) {
            field.setEditable(editable);
        }
        // Runs after the loop so the licence overrides editable for the id number.
        getField(IdType.WORKSHOP_ID_NUMBER).setEditable(editable && licensed);
    }

    public JTextField getField(IdType type) {
        return fields.get(type);
    }

    /**
     * Shows the id number and, when the KIPAS table knows it, the workshop's address.
     */
    public void setWorkshopId(String workshopId) {
        getField(IdType.WORKSHOP_ID_NUMBER).setText(workshopId);
        String[] row = null;
        try {
            row = KipasTable.getInstance().find(workshopId);
        } catch (SQLException e) {
            // A database error is only printed; the address fields keep their text, as for an id
            // the table does not know.
            e.printStackTrace();
        }
        if (row == null) {
            return;
        }
        for (IdType type : IdType.values()) {
            if (type != IdType.WORKSHOP_ID_NUMBER) {
                // The id number is not taken from the row, so the text just set stays; a null
                // column empties its field. The row needs at least as many columns as IdType has
                // constants.
                getField(type).setText(row[type.ordinal()] == null ? "" : row[type.ordinal()]);
            }
        }
    }
}
