package wizard;

import com.jidesoft.swing.AutoCompletion;

import javax.swing.JComboBox;

/**
 * Completes the text typed into an editable combo box from its entries and lets its list show the
 * given number of rows. Text that matches no entry stays allowed.
 */
public class ComboBoxDecorator {

    public ComboBoxDecorator(JComboBox comboBox, int maximumRowCount) {
        comboBox.setMaximumRowCount(maximumRowCount);
        // Not strict, so the editor keeps typed text that matches no entry instead of forcing a
        // listed one.
        new AutoCompletion(comboBox).setStrict(false);
    }
}
