package wizard;

import java.awt.event.ActionListener;

/**
 * Hears the actions a wizard pane fires, such as a ticked option that adds or removes pages.
 */
public interface WizardActionListener extends ActionListener {
}
