/*
 * Shows a progress bar with a percent label inside a JIDE option pane whose single button carries
 * the look-and-feel cancel text. The constructor builds the content, and show wraps it in an
 * application-modal dialog. Because setVisible(true) on a modal dialog blocks the caller, progress
 * updates and hide have to come from another thread while show waits; the setters and hide are
 * synchronized on the instance. After the dialog closes, getResult reports whether cancel was
 * chosen.
 */
package app.inspection;

import i18n.MessageProvider;
import i18n.Messages;

import com.jidesoft.dialog.JideOptionPane;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

class ProgressDialog
{
    /**
     * The range starts at 0 to 0, so setMaximum must be called before setProgress can produce a
     * usable percent.
     */
    private JProgressBar progressBar = new JProgressBar(0, 0);
    private JPanel panel = new JPanel();
    private JideOptionPane optionPane;
    private JDialog dialog;
    private JLabel label = new JLabel();
    private String title;
    private String message;
    private Messages messages = MessageProvider.getMessages();
    private Component owner;

    /**
     * Create the dialog.
     */
    public ProgressDialog(Component owner) {
        progressBar.setValue(0);
        message = messages.getString("WORKSHOP.KIPASIMPORT.PERCENT_MSG");
        title = messages.getString("WORKSHOP.KIPASIMPORT.TITLE");
        this.owner = owner;
        label.setText(message + "0%");

        // Replaces the panel from the field initializer; only this one is placed in the option
        // pane.
        panel = new JPanel();
        panel.setLayout(new javax.swing.BoxLayout(panel, javax.swing.BoxLayout.Y_AXIS));
        panel.add(label);
        panel.add(javax.swing.Box.createVerticalStrut(3));
        panel.add(progressBar);
        panel.add(javax.swing.Box.createVerticalStrut(3));
        // getResult compares against the same UIManager string, so a cancel click is recognised by
        // its label text.
        Object[] options = new Object[] { UIManager.getString("OptionPane.cancelButtonText") };

        optionPane = new JideOptionPane(panel, JideOptionPane.INFORMATION_MESSAGE, JideOptionPane.YES_NO_OPTION, null, options);
    }

    public void show() {
        dialog = optionPane.createDialog(owner, title);
        dialog.setResizable(true);
        dialog.setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
        dialog.pack();
        dialog.setVisible(true);
    }

    /**
     * Needs show to have created the dialog first; hiding it lets a blocked show call return.
     */
    public synchronized void hide() {
        dialog.setVisible(false);
    }

    /**
     * Any value other than the cancel label, including no value at all, counts as closed.
     */
    public int getResult() {
        Object selectedValue = optionPane.getValue();

        if (selectedValue == null) {
            return JideOptionPane.CLOSED_OPTION;
        }

        if ((selectedValue instanceof String)
                && ((String) selectedValue).equalsIgnoreCase(UIManager.getString("OptionPane.cancelButtonText"))) {
            return JideOptionPane.CANCEL_OPTION;
        }

        return JideOptionPane.CLOSED_OPTION;
    }

    public synchronized void setMinimum(int min) {
        progressBar.setMinimum(min);
    }

    public synchronized void setMaximum(int max) {
        progressBar.setMaximum(max);
    }

    public synchronized void setProgress(int value) {
        progressBar.setValue(value);
        // Percent is the value above the minimum scaled by the range/100, e.g. value 30 of 0 to 120
        // gives 30/1.2 = 25%; an empty range divides by zero and yields Infinity or NaN, which the
        // cast turns into a meaningless label.
        float percent = (value - progressBar.getMinimum()) / ((progressBar.getMaximum() - progressBar.getMinimum()) / 100f);
        label.setText(message + (int) percent + "%");
    }

}
