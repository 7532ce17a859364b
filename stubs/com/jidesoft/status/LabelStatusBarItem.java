// Stand-in for the commercial JIDE class com.jidesoft.status.LabelStatusBarItem, which jide-oss
// lacks: a status bar item showing a label with an icon and a text.
package com.jidesoft.status;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JLabel;

public class LabelStatusBarItem extends StatusBarItem {

    private static final long serialVersionUID = 1L;

    private final JLabel label = new JLabel();

    public LabelStatusBarItem() {
        add(label, BorderLayout.CENTER);
    }

    public void setIcon(Icon icon) {
        label.setIcon(icon);
    }

    public void setText(String text) {
        label.setText(text);
    }

    /** Takes a SwingConstants alignment such as JLabel.LEFT. */
    public void setAlignment(int alignment) {
        label.setHorizontalAlignment(alignment);
    }

    /** A disabled item shows its label greyed out. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        label.setEnabled(enabled);
    }
}
