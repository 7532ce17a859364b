package massmemory;

import app.equipment.DownloadBatch;
import app.equipment.EquipmentInfo;
import app.equipment.EquipmentType;
import app.workshop.report.ReportPdf;
import context.AppContext;
import device.DeviceMaster;
import devicecheck.DeviceSignatureCheck;
import download.DownloadCert;
import equipment.store.EquipmentBatch;
import events.EquipmentEvent;
import i18n.MessageProvider;
import ident.Identification;
import keys.KeyGenerator;
import theme.ColorTheme;
import ui.DownloadFileInfo;
import valrotix.download.DeviceMasterFactory;
import view.ViewEvent;
import workshop.WorkshopModule;

import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.nio.file.Path;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

/**
 * The mass memory tab: for the vehicle selected in the equipment list it makes the download
 * certificate of its newest mass memory download, or a non-download certificate, and checks the
 * signatures of a download (the selected one, else a chosen file).
 */
public class MassMemoryPanel extends DownloadFileInfo {

	private static final long serialVersionUID = 1L;

	/** Signature check verdicts, as DeviceSignatureCheck's status: no overview, all passed, failed. */
	public static final int SIGNATURE_UNCHECKED = 0;
	public static final int SIGNATURE_OK = 1;
	public static final int SIGNATURE_FAILED = 2;
	/** The file could not be read as a download. */
	public static final int SIGNATURE_UNREADABLE = 3;

	/**
	 * The kind of download findDownload looks for. This tab passes MASSMEMORY; a subclass can pass
	 * another kind.
	 */
	protected final EquipmentType downloadType;
	protected EquipmentBatch selection = null;
	protected Identification identification = null;
	private final JLabel infoLabel = new JLabel();

	public MassMemoryPanel( WorkshopModule parent ) {
		this( parent, EquipmentType.MASSMEMORY );
	}

	/**
	 * Lets a subclass reuse the tab for another kind of download.
	 */
	protected MassMemoryPanel( WorkshopModule parent, EquipmentType downloadType ) {
		super( parent );
		this.downloadType = downloadType;
		this.messages = MessageProvider.getMessages();
		// Both fields refer to the same message provider.
		this.translation = messages;
		this.appContext = AppContext.getInstance();
	}

	/**
	 * The label is added only here, so the tab shows nothing until init has run. It fills the
	 * single grid cell with 10-pixel margins.
	 */
	public void init() {
		setBackground( ColorTheme.BACKGROUND );
		infoLabel.setHorizontalAlignment( SwingConstants.CENTER );
		add( infoLabel, new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets( 10, 10, 10, 10 ), 0, 0 ) );
		showInfoMessage();
	}

	/**
	 * Shows what the tab works on: the selected vehicle's download, or what to do first.
	 */
	@Override
	public void showInfoMessage() {
		DownloadBatch download = findDownload();
		String text;
		// The card check comes first. While needsCard is true and no card is inserted, the
		// insert-card text is shown even when a download is selected.
		if( identification == null && needsCard() ) {
			text = messages.get( "WORKSHOP.REPORTS.INFO_TEXT_INSERT_CARD" );
		}
		else if( download == null ) {
			text = messages.get( infoKey() );
		}
		else {
			text = download.getInfo().toString();
		}
		infoLabel.setText( "<html><center><b>" + text + "</b></center></html>" );
	}

	/** The text shown while no download of the tab's kind is selected. */
	protected String infoKey() {
		return "WORKSHOP.MASSMEMORY.INFO_TEXT_CHOOSE_DOWNLOAD";
	}

	/** Whether the tab's certificates need an inserted workshop card. */
	protected boolean needsCard() {
		// Returning false lets the selected download's info show without an inserted card.
		return true;
	}

	/**
	 * The tab was selected: its buttons are shown, enabled by what is selected.
	 */
	@Override
	public void onReset() {
		parent.getFunctionPanel().setButtonVisible( WorkshopModule.DOWNLOAD_WIZARD, true );
		parent.getFunctionPanel().setButtonVisible( WorkshopModule.NONE_DOWNLOAD_WIZARD, true );
		parent.getFunctionPanel().setButtonVisible( WorkshopModule.SIGNATURE_CHECKING, true );
		updateButtons();
	}

	/**
	 * The download certificate needs a card and a download that has files. The non-download
	 * certificate needs a card and any selected vehicle. The signature check is always enabled
	 * because it falls back to a chosen file.
	 */
	protected void updateButtons() {
		boolean card = identification != null;
		parent.getFunctionPanel().setButtonEnabled( WorkshopModule.DOWNLOAD_WIZARD, card && findDownload() != null );
		parent.getFunctionPanel().setButtonEnabled( WorkshopModule.NONE_DOWNLOAD_WIZARD, card && selection != null );
		parent.getFunctionPanel().setButtonEnabled( WorkshopModule.SIGNATURE_CHECKING, true );
	}

	@Override
	public void handleEvent( ViewEvent event ) {
		// Any event other than an EquipmentEvent clears the selection.
		selection = ( event instanceof EquipmentEvent ) ? ( (EquipmentEvent)event ).getEquipmentContainer() : null;
		showInfoMessage();
		// The function panel may not exist yet, so the buttons are updated only once it does.
		if( parent.getFunctionPanel() != null ) {
			updateButtons();
		}
	}

	/**
	 * The buttons are left as they are until the next event or onReset.
	 */
	public void setIdentification( Identification identification ) {
		this.identification = identification;
		showInfoMessage();
	}

	/**
	 * The card was removed: certificates can no longer be made.
	 */
	public void clear() {
		identification = null;
		showInfoMessage();
		if( parent.getFunctionPanel() != null ) {
			updateButtons();
		}
	}

	@Override
	public void actionPerformed( ActionEvent event ) {
		try {
			switch( event.getActionCommand() ) {
			case WorkshopModule.DOWNLOAD_WIZARD:
				storeCertificate( new DownloadCert( true, findDownload().getInfo() ) );
				break;
			case WorkshopModule.NONE_DOWNLOAD_WIZARD:
				// The vehicle's details come from the first child of the selection.
				storeCertificate( new DownloadCert( false, selection.getChildren().get( 0 ).getInfo() ) );
				break;
			case WorkshopModule.SIGNATURE_CHECKING:
				DownloadBatch download = findDownload();
				// The first file of the selected download is checked. Without a download the user
				// picks a file; that gives null when headless or cancelled, and then nothing is
				// shown.
				Path file = ( download != null ) ? download.getAllPaths()[0] : chooseFile();
				if( file != null ) {
					int verdict = checkSignature( file );
					// The message key ends in the verdict number, so SIGNATURE_OK reads RESULT_1.
					showMessage( file.getFileName() + ": " + messages.get( "WORKSHOP.SIGNATURE.RESULT_" + verdict ),
							verdict == SIGNATURE_OK ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.WARNING_MESSAGE );
				}
				break;
			default:
				break;
			}
		}
		catch( Exception e ) {
			// Every failure, signature checks included, is printed and then shown under the
			// certificate-failed text with the exception's message.
			e.printStackTrace();
			showMessage( messages.get( "WORKSHOP.CERT.FAILED" ) + " " + e.getMessage(), JOptionPane.ERROR_MESSAGE );
		}
	}

	/**
	 * Signs the certificate by the inserted card and the technician, keeps it under the card's
	 * key, stores its PDF with the vehicle's equipment and selects the vehicle in the list.
	 */
	protected void storeCertificate( DownloadCert cert ) throws Exception {
		cert.setCreator( parent.isCardInserted() ? parent.getCardId() : "", parent.getContext().getUserProfile().getTechnicianName() );
		// The certificate is kept before its PDF is stored, so it stays kept even when storing the
		// PDF throws.
		keep( KeyGenerator.toKey( parent.getCardId() ), cert.getValues() );
		EquipmentInfo document = ReportPdf.store( cert.getDocumentType(), cert.getVin(), cert.getVrn(), null,
				messages.get( cert.getTitleKey() ), cert.getRows( messages ) );
		// With no stored document, no record is selected, but the stored message still follows.
		if( document != null ) {
			parent.getWindow();
			parent.getWorkshopView().setRecord( document.toRecord( true ) );
		}
		showMessage( messages.get( cert.getTitleKey() ) + ": " + messages.get( "WORKSHOP.CERT.STORED" ),
				JOptionPane.INFORMATION_MESSAGE );
	}

	/** Keeps a certificate's text in the tab's store. */
	protected void keep( String key, String values ) throws Exception {
		// Overridable so that a subclass can keep certificates elsewhere.
		DownloadCertStore.getInstance().addCert( key, values );
	}

	/**
	 * Checks the signatures of a vehicle-unit download file.
	 *
	 * @return one of the SIGNATURE_ verdicts
	 */
	public static int checkSignature( Path file ) throws Exception {
		// Static, so a file can be checked without a panel. The file is prepared and run before
		// anything is checked.
		DeviceMaster deviceMaster = DeviceMasterFactory.create( file.toString() );
		deviceMaster.prepare();
		deviceMaster.run();
		// A file that did not parse is reported as UNREADABLE and its signatures are not checked.
		if( !deviceMaster.isDataParsed() ) {
			return SIGNATURE_UNREADABLE;
		}
		return new DeviceSignatureCheck( deviceMaster ).getCheckStatus();
	}

	/**
	 * The newest download of the tab's kind in the selected vehicle's equipment, or null.
	 */
	protected DownloadBatch findDownload() {
		// Only children of downloadType with at least one file count. On equal timestamps the
		// first one found is kept, because only a strictly greater timestamp replaces it.
		DownloadBatch newest = null;
		if( selection != null ) {
			for( DownloadBatch download : selection.getChildren() ) {
				EquipmentInfo info = download.getInfo();
				if( info.getType() == downloadType && download.getAllPaths().length > 0
						&& ( newest == null || info.getTimestamp() > newest.getInfo().getTimestamp() ) ) {
					newest = download;
				}
			}
		}
		return newest;
	}

	private Path chooseFile() {
		// Headless runs get no dialog and check nothing.
		if( GraphicsEnvironment.isHeadless() ) {
			return null;
		}
		JFileChooser chooser = new JFileChooser();
		if( chooser.showOpenDialog( parent.getMainFrame() ) == JFileChooser.APPROVE_OPTION ) {
			return chooser.getSelectedFile().toPath();
		}
		return null;
	}

	protected void showMessage( String text, int type ) {
		// The text is always printed, so headless runs keep the message.
		System.out.println( text );
		if( !GraphicsEnvironment.isHeadless() ) {
			JOptionPane.showMessageDialog( parent.getMainFrame(), text, messages.get( "WORKSHOP.MODUL_TEXT" ), type );
		}
	}
}
