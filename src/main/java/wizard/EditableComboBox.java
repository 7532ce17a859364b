package wizard;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * A wizard input that offers the entries given before and takes any other text too.
 */
public class EditableComboBox extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JComboBox<Object> comboBox = new JComboBox<>();
    private boolean mandatory;

    public EditableComboBox() {
        super(new BorderLayout());
        comboBox.setEditable(true);
        add(comboBox, BorderLayout.CENTER);
    }

    /** Offers a copy of the entries (none for null); the text starts empty. */
    public void setEntries(ArrayList entries) {
        comboBox.setModel(new DefaultComboBoxModel<>(entries == null ? new Object[0] : entries.toArray()));
        comboBox.setSelectedItem("");
    }

    public JComboBox getComboBox() {
        return comboBox;
    }

    /** The text in the editor, whether or not it is one of the entries. */
    public String getEditorText() {
        Object item = comboBox.getEditor().getItem();
        return item == null ? "" : item.toString();
    }

    public void setSelectedEntry(Object entry) {
        comboBox.setSelectedItem(entry);
    }

    public void addEntry(String entry) {
        comboBox.addItem(entry);
    }

    /** The input is mandatory when both arguments are true (see WizardTextField). */
    public void setRequired(boolean required, boolean enforced) {
        mandatory = required && enforced;
    }

    /** True when the input is enabled, mandatory and its text is blank. */
    public boolean verify() {
        return mandatory && isEnabled() && getEditorText().trim().isEmpty();
    }
}
