package calibration2;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;

/**
 * Closing the calibration wizard's window acts as its Cancel button: the input is kept in the
 * wizard's copy and the result is cancel.
 */
public class WizardWindowListener extends WindowAdapter {

	private final CalibrationWizard wizard;

	public WizardWindowListener(CalibrationWizard wizard) {
		this.wizard = wizard;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		Action cancel = wizard.getDefaultCancelAction();
		// When the wizard has no default cancel action, closing does nothing here.
		if (cancel != null) {
			cancel.actionPerformed(new ActionEvent(wizard, ActionEvent.ACTION_PERFORMED, "CANCEL"));
		}
	}
}
