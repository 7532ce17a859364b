package wizard;

import javax.swing.JComboBox;

/**
 * A choice box of a wizard page.
 */
public class WizardComboBox extends JComboBox<Object> {

    private static final long serialVersionUID = 1L;

    /** True when the box is enabled, offers entries and none is chosen. */
    public boolean verify() {
        // An empty box never fails, since it has nothing to choose.
        return isEnabled() && getItemCount() > 0 && getSelectedIndex() < 0;
    }
}
