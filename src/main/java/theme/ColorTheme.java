package theme;

import java.awt.Color;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * The program's colours and its plain content panel (laid out by GridBag, as its callers add to it).
 */
public final class ColorTheme {

    public static final Color PRIMARY = new Color(0, 61, 120);
    public static final Color GRADIENT_START = new Color(214, 227, 240);
    public static final Color BACKGROUND = Color.WHITE;
    public static final Color statusBarBackground = new Color(236, 236, 236);

    private ColorTheme() {
    }

    public static JPanel createPanel() {
        // GridBag, as callers add to the panel with GridBag constraints; another layout would
        // misplace their components.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBackground(BACKGROUND);
        return panel;
    }
}
