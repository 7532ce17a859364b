/*
 * Turns the newest quick check download of the selected vehicle into either a stored quick check
 * certificate or a PDF analysis, which is then opened and announced. Both function buttons are
 * shown on reset and enabled only while the inherited findDownload finds such a download;
 * actionPerformed looks it up again on each command. printAnalysis parses the file through a
 * DeviceMaster, gathers label and value rows and hands them to ReportPdf. keep sends each key and
 * its values to the QuickCheckStore singleton.
 */
package quickcheck;

import app.equipment.DownloadBatch;
import app.equipment.EquipmentType;
import app.equipment.VehicleUnitInfo;
import app.workshop.report.ReportPdf;
import certificates.QuickCheckCert;
import config.PathConstants;
import config.ServiceType;
import common.DateFormatter;
import device.DeviceMaster;
import massmemory.MassMemoryPanel;
import overview.OverviewBlock;
import valrotix.download.DeviceMasterFactory;
import workshop.WorkshopModule;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * The quick check tab: for the vehicle selected in the equipment list it makes the quick check
 * report of its newest quick check download, and prints the analysis of that download.
 */
public class QuickCheckPanel extends MassMemoryPanel {

	private static final long serialVersionUID = 1L;

	public QuickCheckPanel( WorkshopModule parent ) {
		super( parent, EquipmentType.QUICKCKECK );
	}

	@Override
	protected String infoKey() {
		return "WORKSHOP.QUICKCHECK.INFO_TEXT_CHOOSE_DOWNLOAD";
	}

	@Override
	protected boolean needsCard() {
		return false;
	}

	@Override
	public void onReset() {
		parent.getFunctionPanel().setButtonVisible( WorkshopModule.QUICKCHECK_WIZARD, true );
		parent.getFunctionPanel().setButtonVisible( WorkshopModule.PRINT, true );
		// Visibility is set first; whether the buttons can be pressed is left to updateButtons.
		updateButtons();
	}

	@Override
	protected void updateButtons() {
		// One lookup drives both buttons, so without a quick check download neither the wizard nor
		// print can be used.
		boolean found = findDownload() != null;
		parent.getFunctionPanel().setButtonEnabled( WorkshopModule.QUICKCHECK_WIZARD, found );
		parent.getFunctionPanel().setButtonEnabled( WorkshopModule.PRINT, found );
	}

	public void clearQuickChecks() {
		clear();
	}

	@Override
	public void actionPerformed( ActionEvent event ) {
		// Looked up at click time rather than cached, so the command acts on the current
		// selection; with none found the click is ignored without a message.
		DownloadBatch quickCheck = findDownload();
		if( quickCheck == null ) {
			return;
		}
		try {
			switch( event.getActionCommand() ) {
			case WorkshopModule.QUICKCHECK_WIZARD:
				// The cast expects the download's info to be a VehicleUnitInfo; any other type
				// throws ClassCastException, which the catch below reports.
				storeCertificate( new QuickCheckCert( (VehicleUnitInfo)quickCheck.getInfo() ) );
				break;
			case WorkshopModule.PRINT:
				// Only the first of the download's paths is analysed; an empty array throws and
				// ends in the failure message.
				Path file = printAnalysis( quickCheck.getAllPaths()[0],
						appContext.getOptionStore( ServiceType.RUNTIME ).getPath( PathConstants.REPORT_DIR ) );
				open( file );
				showMessage( messages.get( "WORKSHOP.QUICKCHECK_ANALYSIS.TITLE" ) + ": " + file, JOptionPane.INFORMATION_MESSAGE );
				break;
			default:
				break;
			}
		}
		catch( Exception e ) {
			// Every exception from storing, parsing or writing ends here: the trace goes to
			// standard error and the user sees WORKSHOP.CERT.FAILED with the exception's message.
			e.printStackTrace();
			showMessage( messages.get( "WORKSHOP.CERT.FAILED" ) + " " + e.getMessage(), JOptionPane.ERROR_MESSAGE );
		}
	}

	@Override
	protected void keep( String key, String values ) throws Exception {
		QuickCheckStore.getInstance().addQuickCheck( key, values );
	}

	/**
	 * Writes the analysis of a quick check download as a PDF into the folder: the vehicle and
	 * download period of its overview, its activity days, which data blocks it holds and the
	 * verdict of its signatures.
	 *
	 * @return the PDF written
	 */
	public Path printAnalysis( Path quickCheck, Path folder ) throws Exception {
		DeviceMaster deviceMaster = DeviceMasterFactory.create( quickCheck.toString() );
		// The master is prepared and run before any rows are built, since the rows read its parse
		// result.
		deviceMaster.prepare();
		deviceMaster.run();
		List<String[]> rows = new ArrayList<String[]>();
		rows.add( new String[] { messages.get( "WORKSHOP.QUICKCHECK.FILE" ), quickCheck.getFileName().toString() } );
		// Without parsed data or an overview, the PDF holds only the file name row and the
		// signature row.
		if( deviceMaster.isDataParsed() && deviceMaster.hasOverview() ) {
			OverviewBlock overview = deviceMaster.getOverviewBlock();
			rows.add( new String[] { messages.get( "WORKSHOP.CERT.VIN" ), overview.getVin() } );
			rows.add( new String[] { messages.get( "WORKSHOP.CERT.VRN" ), overview.getVrn() } );
			rows.add( new String[] { messages.get( "WORKSHOP.QUICKCHECK.VU_TIME" ), formatTime( overview.getTimestamp() ) } );
			rows.add( new String[] { messages.get( "WORKSHOP.QUICKCHECK.PERIOD" ),
					formatTime( overview.getDownloadStart() ) + " - " + formatTime( overview.getDownloadEnd() ) } );
			rows.add( new String[] { messages.get( "WORKSHOP.QUICKCHECK.ACTIVITY_DAYS" ),
					Integer.toString( deviceMaster.hasActivities() ? deviceMaster.getActivities().length : 0 ) } );
			rows.add( new String[] { messages.get( "WORKSHOP.QUICKCHECK.EVENTS" ), yesNo( deviceMaster.hasEventsAndFaults() ) } );
			rows.add( new String[] { messages.get( "WORKSHOP.QUICKCHECK.SPEED" ), yesNo( deviceMaster.hasDetailedSpeedBlock() ) } );
			rows.add( new String[] { messages.get( "WORKSHOP.QUICKCHECK.TECHNICAL" ), yesNo( deviceMaster.hasTechnicalData() ) } );
		}
		// The message key is WORKSHOP.SIGNATURE.RESULT_ followed by whatever checkSignature
		// returns, so each of its results needs a matching message.
		rows.add( new String[] { messages.get( "WORKSHOP.BUTTON_TOOLTIP_SIGNATURE_CHECK" ),
				messages.get( "WORKSHOP.SIGNATURE.RESULT_" + checkSignature( quickCheck ) ) } );
		// The regex drops only the last extension: "a.b.ddd" gives QuickCheck_a.b.pdf, a name
		// without a dot is kept whole; printing the same download again overwrites that PDF.
		Path file = folder.resolve( "QuickCheck_" + quickCheck.getFileName().toString().replaceFirst( "\\.[^.]*$", "" ) + ".pdf" );
		try( OutputStream out = Files.newOutputStream( file ) ) {
			ReportPdf.write( out, messages.get( "WORKSHOP.QUICKCHECK_ANALYSIS.TITLE" ), rows );
		}
		return file;
	}

	/** Shows the printout in the desktop's PDF viewer, where there is one. */
	private void open( Path file ) {
		try {
			if( !GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported()
					&& Desktop.getDesktop().isSupported( Desktop.Action.OPEN ) ) {
				// The file is written and announced even where no viewer can be opened.
				Desktop.getDesktop().open( file.toFile() );
			}
		}
		catch( IOException e ) {
			// A viewer failure is only logged, so it never reaches the error dialog of
			// actionPerformed.
			System.out.println( "No viewer for " + file + ": " + e.getMessage() );
		}
	}

	private String yesNo( boolean value ) {
		return messages.get( value ? "WORKSHOP.QUICKCHECK.YES" : "WORKSHOP.QUICKCHECK.NO" );
	}

	private static String formatTime( long seconds ) {
		// Overview times are seconds and the formatter takes milliseconds: 1000 s becomes 1000000
		// ms.
		return DateFormatter.getInstance().format( seconds * 1000 );
	}
}
