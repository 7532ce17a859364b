package pelverio;

import wizard.WizardActionListener;

/**
 * Hears the changes on the wildcard (country) pages of the calibration wizard.
 */
public interface WildcardListener extends WizardActionListener {
}
