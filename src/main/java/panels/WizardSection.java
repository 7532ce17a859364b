package panels;

import theme.ColorTheme;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A titled section of a tab that can be collapsed to its title. One section of a tab is the
 * active one, shown with a dark title bar. A click on the title focuses the section and opens or
 * closes it; the panel around the section that listens for focus (the calibration tab) is told
 * when the section or one of its fields gets the focus, so it can make that section the active
 * one.
 */
public class WizardSection extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JLabel title = new JLabel();
    protected final JPanel content = new JPanel(new GridBagLayout());
    private boolean active = false;
    /**
     * The grid row the next addRow fills.
     */
    private int rows = 0;

    public WizardSection(String text) {
        super(new BorderLayout());
        // Focusable, so a click on the title can give the section the focus and report it to the
        // focus listener.
        setFocusable(true);
        setBorder(BorderFactory.createLineBorder(ColorTheme.PRIMARY));
        title.setText(text);
        title.setOpaque(true);
        title.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
        title.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Focus is asked for on every click, collapsing ones included, so each click
                // reaches the focus listener.
                requestFocusInWindow();
                content.setVisible(!content.isVisible());
                // Revalidated so that the layout follows the new size.
                revalidate();
            }
        });
        content.setBackground(ColorTheme.BACKGROUND);
        content.setBorder(BorderFactory.createEmptyBorder(6, 8, 6, 8));
        add(title, BorderLayout.NORTH);
        add(content, BorderLayout.CENTER);
        // Sets the inactive colours from the start.
        setActive(false);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /** Adds a line of a caption and its field below the section's lines. */
    protected void addRow(String caption, Component field) {
        Insets insets = new Insets(2, 0, 2, 10);
        // The caption column keeps its size; the field column takes all extra width.
        content.add(new JLabel(caption), new GridBagConstraints(0, rows, 1, 1, 0.0d, 0.0d,
                GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        content.add(field, new GridBagConstraints(1, rows, 1, 1, 1.0d, 0.0d,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rows++;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
        title.setBackground(active ? ColorTheme.PRIMARY : ColorTheme.GRADIENT_START);
        title.setForeground(active ? Color.WHITE : ColorTheme.PRIMARY);
    }

    public void setCollapsed(boolean collapsed) throws PropertyVetoException {
        // Only the content is hidden; the title stays visible.
        content.setVisible(!collapsed);
        revalidate();
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The nearest ancestor that is a FocusListener. It can be found only once the section is
        // in a hierarchy, hence addNotify.
        FocusListener listener = (FocusListener) SwingUtilities.getAncestorOfClass(FocusListener.class, this);
        if (listener != null) {
            // Fields added after this call do not get the listener.
            addFocusListenerTo(this, listener);
        }
    }

    private static void addFocusListenerTo(Component component, FocusListener listener) {
        // Removing first keeps a single registration when addNotify runs again.
        component.removeFocusListener(listener);
        component.addFocusListener(listener);
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                addFocusListenerTo(child, listener);
            }
        }
    }
}
