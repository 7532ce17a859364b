/*
 * Lays out a one-row bar of toolbox-style buttons with GridBagLayout. Left-aligned items take low
 * columns, right-aligned ones take columns from 100 on, and a stretching spacer panel between the
 * two groups pushes the right group to the far edge. Each addButton overload builds its button
 * through createButton, places it and records it in a map by id, which the setButton methods use
 * to change it later. Left-side additions, addSpace included, remove and re-add the spacer one
 * column further right each time, so the spacer always sits just after the last left item.
 */
package ui.buttonbar;

import com.jidesoft.plaf.basic.ThemePainter;
import com.jidesoft.swing.JideButton;

import i18n.Messages;
import theme.ColorTheme;
import icons.IconHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.TreeMap;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class ButtonPanel2 extends JPanel {

	/**
	 * Any alignment value other than ALIGN_RIGHT is placed on the left by the addButton overloads.
	 */
	public static final int ALIGN_RIGHT = 0;
	public static final int ALIGN_LEFT = 1;
	private static final long serialVersionUID = -8952903999646188616L;
	private IconHandler iconHelper = IconHandler.getInstance();
	/**
	 * Maps each button id to the JButton created for it; adding a second button with the same id
	 * replaces the map entry, so the setters then reach only the newer button while both stay in
	 * the panel.
	 */
	private TreeMap buttons = new TreeMap();
	/**
	 * Next free column on the left, which is also the column the spacer occupies; it stays below
	 * the right group's columns only while fewer than 100 left items are added.
	 */
	private int leftCount = 0;
	// right-aligned buttons start at grid column 100, behind the stretching spacer
	private int rightCount = 100;
	/**
	 * Empty transparent panel whose horizontal weight of 1.0 is the only one in the bar, so it
	 * takes all spare width.
	 */
	private JPanel spacer = new JPanel();

	public ButtonPanel2( Messages translation ) {

		spacer.setOpaque( false );
		setOpaque( true );
		setLayout( new GridBagLayout() );
		setMinimumSize( new Dimension( 100, 100 ) );
		setPreferredSize( new Dimension( 100, 100 ) );
		// Starts the spacer at column 0 so that a bar with only right-aligned buttons still pushes
		// them to the right edge.
		add( spacer, new GridBagConstraints( leftCount, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
	}

	public void addButton( String buttonId, int alignment, ActionListener listener, Icon icon ) {

		// Takes a ready Icon, while the String overloads let createButton look the icon up by
		// path.
		JButton button = createButton( buttonId, listener, icon, null, null );

		if( alignment == ALIGN_RIGHT ) {
			// Each right button takes the next column from 100 upward, so right buttons appear
			// left to right in call order, each followed by a 10-pixel gap.
			add( button, new GridBagConstraints( rightCount++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 10 ), 0, 0 ) );
		}
		else {
			// Example: with two left buttons at columns 0 and 1 and the spacer at 2, this call
			// gives column 2 to the new button and re-adds the spacer at 3.
			remove( spacer );
			add( button, new GridBagConstraints( leftCount++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 10 ), 0, 0 ) );
			add( spacer, new GridBagConstraints( leftCount, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		}

		buttons.put( buttonId, button );
	}

	public void addButton( String buttonId, int alignment, ActionListener listener, String iconUrl, String toolTip ) {

		JButton button = createButton( buttonId, listener, iconUrl, toolTip, null );

		if( alignment == ALIGN_RIGHT ) {
			add( button, new GridBagConstraints( rightCount++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 10 ), 0, 0 ) );
		}
		else {
			remove( spacer );
			add( button, new GridBagConstraints( leftCount++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 10 ), 0, 0 ) );
			add( spacer, new GridBagConstraints( leftCount, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		}

		buttons.put( buttonId, button );
	}

	public void addButton( String buttonId, int alignment, ActionListener listener, String iconUrl, String toolTip, String text ) {

		JButton button = createButton( buttonId, listener, iconUrl, toolTip, text );

		if( alignment == ALIGN_RIGHT ) {
			add( button, new GridBagConstraints( rightCount++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 10 ), 0, 0 ) );
		}
		else {
			remove( spacer );
			add( button, new GridBagConstraints( leftCount++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 10 ), 0, 0 ) );
			add( spacer, new GridBagConstraints( leftCount, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		}

		buttons.put( buttonId, button );
	}

	/**
	 * Inserts a fixed-width gap into the left group using the same spacer shuffle as the left
	 * buttons; the gap is not recorded in the buttons map, so no id can reach it.
	 */
	public void addSpace( int width ) {

		JPanel spacePanel = new JPanel();
		spacePanel.setPreferredSize( new Dimension( width, 10 ) );
		spacePanel.setMinimumSize( new Dimension( width, 10 ) );
		spacePanel.setMaximumSize( new Dimension( width, 10 ) );
		remove( spacer );
		add( spacePanel, new GridBagConstraints( leftCount++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		add( spacer, new GridBagConstraints( leftCount, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
	}

	/**
	 * Unknown ids are ignored here and in the other three setters instead of raising an error.
	 */
	public void setButtonEnabled( String buttonId, boolean enable ) {

		if( buttons.containsKey( buttonId ) ) {
			( (JButton)buttons.get( buttonId ) ).setEnabled( enable );
		}
	}

	public void setButtonVisible( String buttonId, boolean visible ) {

		if( buttons.containsKey( buttonId ) ) {
			( (JButton)buttons.get( buttonId ) ).setVisible( visible );
		}
	}

	public void setButtonToolTip( String buttonId, String toolTip ) {

		if( buttons.containsKey( buttonId ) ) {
			( (JButton)buttons.get( buttonId ) ).setToolTipText( toolTip );
		}
	}

	public void setButtonText( String buttonId, String text ) {

		if( buttons.containsKey( buttonId ) ) {
			( (JButton)buttons.get( buttonId ) ).setText( text );
		}
	}

	/**
	 * The icon argument is either an Icon used as it is or a String path resolved through
	 * IconHandler; any other type fails the String cast.
	 */
	private JButton createButton( String cmd, ActionListener listener, Object icon, String toolTip, String text ) {

		JideButton btn = new JideButton( icon instanceof Icon ? (Icon)icon : iconHelper.getIcon( (String)icon ) );
		btn.setButtonStyle( JideButton.TOOLBOX_STYLE );
		btn.setBackgroundOfState( ThemePainter.STATE_DEFAULT, ColorTheme.BACKGROUND );
		// Text, when given, sits centered below the icon, within a fixed 80 by 80 preferred and
		// minimum size.
		btn.setVerticalTextPosition( JideButton.BOTTOM );
		btn.setHorizontalTextPosition( JideButton.CENTER );
		btn.setOpaque( true );
		btn.setFont( btn.getFont().deriveFont( 11f ) );
		// Name and action command are both the button id, so one shared listener can tell buttons
		// apart through the event's action command.
		btn.setName( cmd );
		btn.setPreferredSize( new Dimension( 80, 80 ) );
		btn.setMinimumSize( new Dimension( 80, 80 ) );
		btn.setVisible( true );
		btn.setBackground( Color.WHITE );
		btn.setActionCommand( cmd );
		btn.setToolTipText( toolTip );
		btn.setText( text );
		btn.addActionListener( listener );

		return btn;
	}
}
