package wizard;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * A wizard input that offers the entries given before and takes any other text too. A mandatory
 * input that is empty is shown in the warning colour, as WizardTextField shows it.
 */
public class EditableComboBox extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JComboBox<Object> comboBox = new JComboBox<>();
    private boolean mandatory;

    public EditableComboBox() {
        super(new BorderLayout());
        comboBox.setEditable(true);
        add(comboBox, BorderLayout.CENTER);
        // the completion (ComboBoxDecorator) gives the editor a new document, which is watched too
        JTextComponent editor = (JTextComponent) comboBox.getEditor().getEditorComponent();
        DocumentListener listener = WizardTextField.refresher(this::refresh);
        editor.getDocument().addDocumentListener(listener);
        // The completion gives the editor a new document, so the listener is added to every new
        // one; otherwise the colour would stop following the typed text.
        editor.addPropertyChangeListener("document", e -> ((Document) e.getNewValue()).addDocumentListener(listener));
    }

    /** Offers a copy of the entries (none for null); the text starts empty. */
    public void setEntries(ArrayList entries) {
        // A null list gives an empty box. The model holds an array made from the list, so later
        // changes to the caller's list are not offered until this runs again.
        comboBox.setModel(new DefaultComboBoxModel<>(entries == null ? new Object[0] : entries.toArray()));
        // Selecting the empty string clears the editor, which would otherwise show the first entry
        // the new model selects.
        comboBox.setSelectedItem("");
    }

    public JComboBox getComboBox() {
        return comboBox;
    }

    /** The text in the editor, whether or not it is one of the entries. */
    public String getEditorText() {
        // Reads the editor rather than the selection, so text that matches no entry is returned as
        // typed, untrimmed.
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
        // Repaints at once so the colour fits the new flag before the next keystroke.
        refresh();
    }

    /** True when the input is enabled, mandatory and its text is blank. */
    public boolean verify() {
        return mandatory && isEnabled() && getEditorText().trim().isEmpty();
    }

    /** Shows the warning colour in the editor while verify() finds a fault. */
    private void refresh() {
        comboBox.getEditor().getEditorComponent().setBackground(verify() ? WizardTextField.MISSING_COLOR
                : UIManager.getColor("TextField.background"));
    }
}
