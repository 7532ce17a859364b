/*
 * Shows a module's button panel at the top of a border layout, with one content panel beneath it
 * in the center that setContent can swap at any time.
 */
package ui.buttonbar;

import i18n.Messages;
import theme.ColorTheme;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * A module's function buttons above its content.
 */
public class ButtonBar extends JPanel {

	private static final long serialVersionUID = 1L;

	private ButtonPanel2 buttonPanel;
	private JPanel content = null;

	public ButtonBar( Messages translation ) {

		super( new BorderLayout() );
		setBackground( ColorTheme.BACKGROUND );
		buttonPanel = new ButtonPanel2( translation );
		buttonPanel.setBackground( ColorTheme.BACKGROUND );
		add( buttonPanel, BorderLayout.NORTH );
	}

	public ButtonPanel2 getButtonPanel() {

		return buttonPanel;
	}

	/**
	 * Replaces the content below the buttons.
	 */
	public void setContent( JPanel panel ) {

		// The first call finds no earlier content; later calls remove the old panel so only one
		// content panel stays a child.
		if( content != null ) {
			remove( content );
		}
		content = panel;
		add( content, BorderLayout.CENTER );
		revalidate();
		repaint();
	}
}
