// Stand-in for the commercial JIDE class com.jidesoft.status.StatusBarItem, which jide-oss lacks:
// one item of a status bar.
package com.jidesoft.status;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class StatusBarItem extends JPanel {

    private static final long serialVersionUID = 1L;

    public StatusBarItem() {
        super(new BorderLayout());
    }
}
