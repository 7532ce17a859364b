package download;

import app.equipment.EquipmentInfo;
import app.equipment.EquipmentType;
import app.equipment.PdfInfo;
import app.equipment.VehicleUnitInfo;
import common.DateFormatter;
import i18n.Messages;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/**
 * A download certificate: the workshop confirms that it downloaded a vehicle unit's mass memory
 * (or, as a non-download certificate, that the mass memory could not be downloaded). The stores
 * keep it as the properties text of getValues, read back by setData. Times are seconds since
 * 1970, -1 while not set.
 */
public class DownloadCert {

	private boolean downloaded;
	private String vin = "";
	private String vrn = "";
	private long downloadTime = -1;
	private long created = -1;
	private String cardNumber = "";
	private String technician = "";

	/**
	 * @param equipment the vehicle's download or document the certificate is made for, or null
	 */
	public DownloadCert( boolean downloaded, EquipmentInfo equipment ) {
		this.downloaded = downloaded;
		// Only a vehicle-unit download carries a download time. A PDF gives VIN and VRN only, and
		// other equipment or null leaves all three unset.
		if( equipment instanceof VehicleUnitInfo ) {
			vin = ( (VehicleUnitInfo)equipment ).getVin();
			vrn = ( (VehicleUnitInfo)equipment ).getVrn();
			downloadTime = equipment.getTimestamp();
		}
		else if( equipment instanceof PdfInfo ) {
			vin = ( (PdfInfo)equipment ).getVin();
			vrn = ( (PdfInfo)equipment ).getVrn();
		}
	}

	/**
	 * Signs the certificate now, by the workshop card and technician.
	 */
	public void setCreator( String cardNumber, String technician ) {
		// In seconds, like the other times here.
		this.created = System.currentTimeMillis() / 1000;
		this.cardNumber = cardNumber;
		this.technician = technician;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public String getVin() {
		return vin;
	}

	public String getVrn() {
		return vrn;
	}

	public long getCreated() {
		return created;
	}

	/** DL_CERT_PDF or DL_NON_CERT_PDF, the kind of document it is printed as. */
	public EquipmentType getDocumentType() {
		return downloaded ? EquipmentType.DL_CERT_PDF : EquipmentType.DL_NON_CERT_PDF;
	}

	/** The document's title key. */
	public String getTitleKey() {
		return downloaded ? "WORKSHOP.DOWNLOAD_CERT.TITLE" : "WORKSHOP.NONE_DOWNLOAD_CERT.TITLE";
	}

	/**
	 * Label and value of each line of the printed document.
	 */
	public List<String[]> getRows( Messages messages ) {
		List<String[]> rows = new ArrayList<String[]>();
		rows.add( new String[] { messages.get( "WORKSHOP.CERT.VIN" ), vin } );
		rows.add( new String[] { messages.get( "WORKSHOP.CERT.VRN" ), vrn } );
		// The download-time line is left out when unknown. A missing creation time shows as an
		// empty value instead.
		if( downloadTime >= 0 ) {
			rows.add( new String[] { messages.get( "WORKSHOP.CERT.DOWNLOAD_TIME" ), formatTime( downloadTime ) } );
		}
		rows.add( new String[] { messages.get( "WORKSHOP.CERT.CREATED" ), formatTime( created ) } );
		rows.add( new String[] { messages.get( "WORKSHOP.CERT.CARD" ), cardNumber } );
		rows.add( new String[] { messages.get( "WORKSHOP.CERT.TECHNICIAN" ), technician } );
		return rows;
	}

	protected static String formatTime( long seconds ) {
		// Seconds times 1000 gives milliseconds; a negative time gives an empty string.
		return seconds < 0 ? "" : DateFormatter.getInstance().format( seconds * 1000 );
	}

	public String getValues() {
		Properties properties = new Properties();
		properties.setProperty( "cert.downloaded", Boolean.toString( downloaded ) );
		properties.setProperty( "cert.vin", vin );
		properties.setProperty( "cert.vrn", vrn );
		properties.setProperty( "cert.downloadTime", Long.toString( downloadTime ) );
		properties.setProperty( "cert.created", Long.toString( created ) );
		properties.setProperty( "cert.cardNumber", cardNumber );
		properties.setProperty( "cert.technician", technician );
		StringBuilder text = new StringBuilder();
		// The TreeSet sorts the keys, so the same certificate always gives the same text;
		// Properties has no order of its own.
		for( String key : new TreeSet<String>( properties.stringPropertyNames() ) ) {
			text.append( key ).append( '=' ).append( escape( properties.getProperty( key ) ) ).append( '\n' );
		}
		return text.toString();
	}

	/**
	 * Replaces everything with the certificate read from text written by getValues.
	 */
	public void setData( String values ) {
		Properties properties = new Properties();
		try {
			// On an IOException the properties stay empty, and every field takes its default
			// below.
			properties.load( new StringReader( values ) );
		}
		catch( IOException e ) {
			e.printStackTrace();
		}
		// A missing flag reads as false, which is a non-download certificate.
		downloaded = Boolean.parseBoolean( properties.getProperty( "cert.downloaded" ) );
		vin = properties.getProperty( "cert.vin", "" );
		vrn = properties.getProperty( "cert.vrn", "" );
		// A value that is not a number throws NumberFormatException out of setData, after the
		// fields above it were already replaced.
		downloadTime = Long.parseLong( properties.getProperty( "cert.downloadTime", "-1" ) );
		created = Long.parseLong( properties.getProperty( "cert.created", "-1" ) );
		cardNumber = properties.getProperty( "cert.cardNumber", "" );
		technician = properties.getProperty( "cert.technician", "" );
	}

	/** A properties value: backslashes and line ends kept by escapes, as Properties.load reads them. */
	private static String escape( String value ) {
		// Backslashes are escaped first, so the ones added for line ends are not doubled again.
		return value.replace( "\\", "\\\\" ).replace( "\n", "\\n" ).replace( "\r", "\\r" );
	}
}
