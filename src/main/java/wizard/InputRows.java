package wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Lays out the sections of a wizard page: each section a titled panel of rows, a label in the
 * first column and its input over the rest of the row; the sections one below the other.
 */
public final class InputRows {

    private static final Insets INSETS = new Insets(2, 4, 2, 4);

    private InputRows() {
    }

    public static JPanel createSection(String title) {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new TitledBorder(title));
        panel.setOpaque(true);
        return panel;
    }

    /** Adds a row; a null label leaves the first column empty. */
    public static void add(JPanel section, int row, JComponent label, JComponent input) {
        if (label != null) {
            // The label column has weightx 0, so the input column takes all the extra width.
            section.add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS, 0, 0));
        }
        section.add(input, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS, 0, 0));
    }

    /** Puts the section into the page's row; adding a section that is elsewhere moves it here. */
    public static void place(JPanel page, JPanel section, int row) {
        // Swing removes a component from its old parent when it is added, which is what lets a
        // section move here.
        page.add(section, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS, 0, 0));
    }

    /** Adds the text typed into the box, when new and not blank, to the entries it offers next time. */
    public static void addTypedEntry(EditableComboBox box, ArrayList entries) {
        String text = box.getEditorText().trim();
        // Compares the trimmed text with equals, so entries that differ only in case are both
        // kept; a null list is left as it is.
        if (entries != null && !text.isEmpty() && !entries.contains(text)) {
            entries.add(text);
        }
    }

    /** Shows the number in the field; a negative number (not set) empties it. */
    public static void setNumber(WizardTextField field, double number) {
        // Maps the -1 that WizardPane.getDoubleValue returns for an empty field back to an empty
        // field, so a round trip keeps it empty.
        field.setValue(number < 0 ? null : Double.valueOf(number));
    }

    /** Lays out the page: the sections in rows 0, 1, ... and a filler below that takes the spare height. */
    public static void stack(JPanel page, JPanel... sections) {
        page.setLayout(new GridBagLayout());
        page.setOpaque(true);
        for (int i = 0; i < sections.length; i++) {
            place(page, sections[i], i);
        }
        // Row 99 keeps the filler below the sections while there are fewer than 99 of them; its
        // weighty of 1.0 pushes the sections to the top.
        page.add(new JPanel(), new GridBagConstraints(0, 99, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, INSETS, 0, 0));
    }
}
