// Stand-in for the commercial JIDE class com.jidesoft.status.ProgressStatusBarItem, which jide-oss
// lacks: a status-bar item that shows either a progress bar or a status text, each with its icon.
package com.jidesoft.status;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class ProgressStatusBarItem extends StatusBarItem {

    private static final long serialVersionUID = 1L;

    private final JLabel label = new JLabel();
    private final JProgressBar progressBar = new JProgressBar();
    private Icon statusIcon;
    private Icon progressIcon;

    public ProgressStatusBarItem() {
        setLayout(new BorderLayout(4, 0));
        setOpaque(false);
        add(label, BorderLayout.WEST);
        add(progressBar, BorderLayout.CENTER);
    }

    /** Shows the progress bar with the given value. */
    public void setProgress(int progress) {
        progressBar.setValue(progress);
        showProgress();
    }

    /** An indeterminate bar runs until it is set back; setting it shows the progress bar. */
    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
        if (indeterminate) {
            showProgress();
        }
    }

    public void setStatusIcon(Icon icon) {
        statusIcon = icon;
        if (!progressBar.isVisible()) {
            label.setIcon(icon);
        }
    }

    public void setProgressIcon(Icon icon) {
        progressIcon = icon;
        if (progressBar.isVisible()) {
            label.setIcon(icon);
        }
    }

    public void setStatus(String status) {
        label.setText(status);
    }

    /** Shows the status text in place of the progress bar. */
    public void showStatus() {
        progressBar.setVisible(false);
        label.setIcon(statusIcon);
        label.setVisible(true);
        revalidate();
        repaint();
    }

    /** Shows the progress bar; the status text is hidden behind it. */
    private void showProgress() {
        progressBar.setVisible(true);
        label.setIcon(progressIcon);
        label.setText(null);
        revalidate();
        repaint();
    }
}
