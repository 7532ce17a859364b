package wizard;

import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.JRadioButton;

/**
 * A radio button of a wizard page; for a mandatory one some button of its group must be chosen.
 */
public class WizardRadioButton extends JRadioButton {

    private static final long serialVersionUID = 1L;

    private boolean mandatory;

    /** The button is mandatory when both arguments are true (see WizardTextField). */
    public void setRequired(boolean required, boolean enforced) {
        mandatory = required && enforced;
    }

    /** True when the button is enabled, mandatory and neither it nor another of its group is chosen. */
    public boolean verify() {
        // The cast holds for the JRadioButton model. With a group, any chosen button of it counts;
        // without one, only this button does.
        ButtonGroup group = ((DefaultButtonModel) getModel()).getGroup();
        boolean chosen = group != null ? group.getSelection() != null : isSelected();
        return mandatory && isEnabled() && !chosen;
    }
}
