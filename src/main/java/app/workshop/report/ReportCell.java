/*
 * Builds one row of the workshop report list as a panel with a bold title, a line of text and,
 * where a file is given, a button that opens that file with the desktop's default program. Each
 * constructor turns its source into a title and a text and hands them to layoutCell. Only the
 * batch constructor can pass a file, so only batch rows get a button. Calibration and certificate
 * times are seconds and go through formatTime.
 */
package app.workshop.report;

import app.equipment.DownloadBatch;
import app.equipment.EquipmentInfo;
import app.vehicle.CalibrationData;
import common.DateFormatter;
import download.DownloadCert;
import i18n.Messages;
import theme.ColorTheme;
import ui.TranslatablePanel;
import workshop.WorkshopModule;

import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.IOException;
import java.nio.file.Path;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * One entry of the report list: a calibration, a download certificate or quick check report
 * kept in the stores, or a stored PDF document, which a button opens.
 */
public class ReportCell extends TranslatablePanel {

	private static final long serialVersionUID = 1L;

	public ReportCell( WorkshopModule parent, Messages translation, CalibrationData calibration ) {
		super( translation );
		// The text is VRN, VIN and calibration time, separated by two spaces.
		layoutCell( translation.get( "WORKSHOP.REPORTS.CALIBRATION" ), calibration.getVehicleData().getVrn() + "  "
				+ calibration.getVehicleData().getVin() + "  " + formatTime( calibration.getCalibrationTime() ), null );
	}

	/**
	 * A download certificate, or a quick check report (QuickCheckCert).
	 */
	public ReportCell( WorkshopModule parent, Messages translation, DownloadCert cert ) {
		super( translation );
		layoutCell( translation.get( cert.getTitleKey() ), cert.getVrn() + "  " + cert.getVin() + "  "
				+ formatTime( cert.getCreated() ), null );
	}

	public ReportCell( WorkshopModule parent, Messages translation, DownloadBatch document ) {
		super( translation );
		EquipmentInfo info = document.getInfo();
		// Only the first path becomes the button's file, and an empty array gives no button.
		Path[] paths = document.getAllPaths();
		// The title key comes from the equipment type's enum name; a type named X looks up
		// WORKSHOP.REPORTS.X.
		layoutCell( translation.get( "WORKSHOP.REPORTS." + info.getType().name() ), info.toString(),
				paths.length > 0 ? paths[0] : null );
	}

	private void layoutCell( String title, String text, final Path file ) {
		setBackground( ColorTheme.BACKGROUND );
		setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, ColorTheme.GRADIENT_START ) );
		Insets insets = new Insets( 2, 4, 2, 4 );
		// The title sits in column 0, and the text in column 1 takes all spare width (weightx 1,
		// HORIZONTAL). The button goes in column 2.
		add( new JLabel( "<html><b>" + title + "</b></html>" ), new GridBagConstraints( 0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0 ) );
		add( new JLabel( text ), new GridBagConstraints( 1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, insets, 0, 0 ) );
		if( file != null ) {
			JButton open = new JButton( translation.get( "WORKSHOP.REPORTS.OPEN" ) );
			// Where the platform cannot open files, the button still appears but is disabled, so
			// the row keeps its layout.
			open.setEnabled( Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported( Desktop.Action.OPEN ) );
			open.addActionListener( e -> {
				try {
					Desktop.getDesktop().open( file.toFile() );
				}
				catch( IOException ex ) {
					// A failed open is only printed, and the user sees no message.
					ex.printStackTrace();
				}
			} );
			add( open, new GridBagConstraints( 2, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
					insets, 0, 0 ) );
		}
	}

	private static String formatTime( long seconds ) {
		// Seconds are multiplied by 1000 for the formatter, so 1710000000 becomes 1710000000000
		// ms. Any negative value gives an empty string.
		return seconds < 0 ? "" : DateFormatter.getInstance().format( seconds * 1000 );
	}
}
