package wizard;

import javax.swing.JCheckBox;

/**
 * A check box of a wizard page; a mandatory one must be ticked.
 */
public class WizardCheckBox extends JCheckBox {

    private static final long serialVersionUID = 1L;

    private boolean mandatory;

    /** The box is mandatory when both arguments are true (see WizardTextField). */
    public void setRequired(boolean required, boolean enforced) {
        // Nothing is repainted here; verify() reads the flag when asked.
        mandatory = required && enforced;
    }

    /** True when the box is enabled, mandatory and not ticked. */
    public boolean verify() {
        return mandatory && isEnabled() && !isSelected();
    }
}
