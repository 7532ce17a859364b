package wizard;

import i18n.Messages;

import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * The content of one wizard page. Subclasses lay out their fields, tell whether mandatory fields
 * are missing and fire their actions to the wizard.
 */
public class WizardPane extends JPanel {

    private static final long serialVersionUID = 1L;

    protected Messages messages;
    /** Whether the calibration is analog; a pane may change it while the wizard runs. */
    protected boolean analog;
    protected WizardPage wizardPage;

    private final List<WizardActionListener> listeners = new ArrayList<>();
    private WizardActionListener listener;

    public WizardPane(Messages messages, boolean analog) {
        this.messages = messages;
        this.analog = analog;
    }

    public void addWizardActionListener(WizardActionListener l) {
        listeners.add(l);
    }

    /**
     * Sets the one listener that hears this pane's actions besides those added.
     */
    public void setListener(WizardActionListener l) {
        listener = l;
    }

    public void setWizardPage(WizardPage page) {
        wizardPage = page;
    }

    protected void fireActionEvent(ActionEvent event) {
        // Iterates over a copy, so a listener may add listeners while the event is delivered
        // without a ConcurrentModificationException.
        for (WizardActionListener l : new ArrayList<>(listeners)) {
            l.actionPerformed(event);
        }
        // The set listener hears the event after all added ones; setting another replaces it, and
        // null removes it.
        if (listener != null) {
            listener.actionPerformed(event);
        }
    }

    /**
     * True while a mandatory field of the pane is empty or a field holds a wrong value; the
     * wizard does not move on then.
     */
    public boolean hasMissingMandatoryFields() {
        return false;
    }

    /**
     * "true" when the input is plausible, else a question the wizard asks before it moves on.
     */
    public String getVerificationMessage() {
        // The text "true" means the input passes and no question is asked.
        return Boolean.TRUE.toString();
    }

    /**
     * A number format without grouping, with the given numbers of integer and fraction digits.
     */
    protected NumberFormat createNumberFormat(int minInt, int maxInt, int minFrac, int maxFrac) {
        DecimalFormat format = new DecimalFormat();
        // Grouping is off, so 1234.5 shows as 1234.5 and not with a thousands separator.
        format.setGroupingUsed(false);
        format.setMinimumIntegerDigits(minInt);
        // Formatting cuts integer digits beyond maxInt from the left: with maxInt 2, 123 shows as
        // 23.
        format.setMaximumIntegerDigits(maxInt);
        format.setMinimumFractionDigits(minFrac);
        format.setMaximumFractionDigits(maxFrac);
        return format;
    }

    /** The field's number, or -1 when it holds none. */
    protected double getDoubleValue(WizardTextField field) {
        Number number = field.getNumber();
        // A negative result means empty to the callers, as in InputRows.setNumber, so -1 typed
        // into the field reads the same as no value.
        return number == null ? -1 : number.doubleValue();
    }

    /** The field's number, or -1 when it holds none. */
    protected long getLongValue(WizardTextField field) {
        Number number = field.getNumber();
        // longValue drops the fraction: 2.7 gives 2.
        return number == null ? -1 : number.longValue();
    }
}
