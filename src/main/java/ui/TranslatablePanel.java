package ui;

import i18n.Messages;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * A panel laid out by GridBag that looks its texts up in the given messages.
 */
public class TranslatablePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Kept for subclasses to look their texts up; children of this panel are placed with
     * GridBagConstraints.
     */
    protected Messages translation;

    public TranslatablePanel(Messages translation) {
        super(new GridBagLayout());
        this.translation = translation;
    }
}
