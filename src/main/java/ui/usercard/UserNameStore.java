/*
 * Tracks the state of a workshop card in the reader and keeps a persistent list of user names for
 * autocompletion. A single instance registers with CardReader and the database initializer. Card
 * events update the static flags reading, cardReady, cardInfo and identification and the status
 * bar item, then relay to the registered CardStatusListeners, which read those flags back through
 * the static getters. User names live in an in-memory list that is loaded lazily from a table in
 * the download database, and each add or remove writes through to that table. Every database
 * access waits on a semaphore that gains permits only in onDatabaseOpened, and getInstance must
 * run before any user-name method because the constructor creates that semaphore.
 */
package ui.usercard;

import i18n.MessageProvider;
import i18n.Messages;

import context.AppContext;
import context.DatabaseInitListener;

import database.DbType;

import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.status.ProgressStatusBarItem;

import app.cache.EquipmentManager;

import app.equipment.CardInfo;
import app.equipment.EquipmentInfo;
import app.equipment.EquipmentType;
import ident.Identification;
import calibration.CalibrationRecord;

import records.RecordException;

import de.vdo.workshopreport.WorkshopReport;

import parser.FileParseException;

import valrotix.reader.CardListener;
import valrotix.reader.CardReader;

import java.awt.Dimension;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import icons.IconHandler;
import icons.IconSet;
import icons.IconSizes;

public class UserNameStore implements CardListener, DatabaseInitListener {

	public static final String TABLE_NAME = "TBL_USER_CARD_DATA_AUTOC";
	private static final long VERSION = 0;
	/**
	 * Set by onDatabaseOpened and shared by every query below.
	 */
	private static Connection connection = null;
	// no permits until the download database has been opened
	private static Semaphore dbLock = null;

	/**
	 * Raw list of CardStatusListener objects; adds, removes and every fire loop synchronize on
	 * this list.
	 */
	static LinkedList listeners = new LinkedList();
	static UserNameStore instance;
	/**
	 * Cache of stored names, null until the first call that needs it, then kept and changed in
	 * place.
	 */
	static ArrayList userNames = null;
	private ProgressStatusBarItem statusItem;
	private static Messages translation = MessageProvider.getInstance();
	static boolean reading = false;
	static boolean cardReady = false;
	static CardInfo cardInfo = null;
	static Identification identification = null;

	private UserNameStore() {

		// Each onDatabaseOpened call for the download database adds one permit; from then on that
		// permit works as a lock that every query takes and gives back.
		dbLock = new Semaphore( 0 );
		AppContext.getInstance().addDatabaseInitListener( this );
		statusItem = new ProgressStatusBarItem();
		statusItem.setProgress( 0 );
		statusItem.setIndeterminate( false );
		statusItem.setMinimumSize( new Dimension( 350, 10 ) );
		IconHandler iconHandling = IconHandler.getInstance();
		ImageIcon user = iconHandling.getIcon( IconSet.WORKSHOPCARD, IconSizes.ID_ICON_SIZE_S );
		statusItem.setStatusIcon( user );
		statusItem.setProgressIcon( user );
		statusItem.setToolTipText( "Insert Workshop Card" );
		CardReader.addListener( this );
	}

	/**
	 * Lazy singleton: the first call builds the instance, and the constructor registers it with
	 * the database initializer and the card reader.
	 */
	public static UserNameStore getInstance() {

		if( instance == null ) {

			instance = new UserNameStore();
		}

		return instance;

	}

	public static boolean isReading() {

		return reading;
	}

	public static boolean hasIdentification() {

		return identification != null;
	}

	public static boolean isCardReady() {

		return cardReady;
	}

	public static CardInfo getCardInfo() {

		return cardInfo;
	}

	public static Identification getIdentification() {

		return identification;
	}

	public ProgressStatusBarItem getStatusItem() {

		return statusItem;
	}

	/**
	 * Example: with "Smith, J" stored, adding "  smith, j " trims to "smith, j", matches
	 * case-insensitively and adds nothing; a name that is blank after trimming is skipped too, and
	 * a null name throws at trim.
	 */
	public static void addUserName( String name ) {

		if( userNames == null ) {

			userNames = loadUserNames();
		}

		String text = name.trim();

		boolean contains = false;

		for( int i = 0; i < userNames.size(); i++ ) {

			if( ( (String)userNames.get( i ) ).toLowerCase().equals( text.toLowerCase() ) ) {
				contains = true;
				break;
			}
		}

		if( !contains && !text.isEmpty() ) {

			// The cache is updated before the row is written and insert failures are swallowed, so
			// within a session the list shows the name even if the insert failed.
			userNames.add( text );

			insertUserName( text );
		}
	}

	/**
	 * Returns true only when a case-insensitive match exists and the user confirms the modal
	 * dialog over the main frame; in every other case the list and the table stay unchanged.
	 */
	public static boolean removeUserName( String name ) {

		boolean result = false;

		if( userNames == null ) {

			userNames = loadUserNames();
		}

		String text = name.trim();

		boolean contains = false;

		for( int i = 0; i < userNames.size(); i++ ) {

			if( ( (String)userNames.get( i ) ).toLowerCase().equals( text.toLowerCase() ) ) {
				contains = true;
				// Swaps in the stored spelling so that both the list removal, which compares with
				// equals, and the DELETE, which matches the column exactly, find the entry.
				text = (String)userNames.get( i );
				break;
			}
		}

		if( contains && !text.isEmpty() ) {

			if( JideOptionPane.showConfirmDialog( WorkshopReport.getMainFrame(), translation.get( "EQUIPMENT.USER.REMOVE_USER_MSG" ), translation.get( "EQUIPMENT.USER.REMOVE_USER_TITLE" ),
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE ) == JOptionPane.YES_OPTION ) {
				// This removes the stored entry that matched, whatever its case.
				userNames.remove( text );

				deleteUserName( text );

				result = true;
			}
		}

		return result;
	}

	/**
	 * Returns the cached list itself rather than a copy, so later adds and removes show through
	 * it.
	 */
	public static ArrayList getUserNames() {

		if( userNames == null ) {

			userNames = loadUserNames();
		}

		return userNames;
	}

	public static void addListener( CardStatusListener listener ) {

		synchronized( listeners ) {

			listeners.add( listener );
		}
	}

	public static void removeListener( CardStatusListener listener ) {

		synchronized( listeners ) {

			listeners.remove( listener );
		}
	}

	/**
	 * Every fire method follows this pattern: it holds the listener lock for the whole pass and
	 * catches each listener's exception so the remaining listeners are still notified.
	 */
	private void fireCardDetected() {

		synchronized( listeners ) {

			for( int i = 0; i < listeners.size(); i++ ) {

				try {

					( (CardStatusListener)listeners.get( i ) ).onCardDetected();
				}
				catch( Exception e ) {

					e.printStackTrace();
				}
			}
		}
	}

	private void fireReadingStarted() {

		synchronized( listeners ) {

			for( int i = 0; i < listeners.size(); i++ ) {

				try {

					( (CardStatusListener)listeners.get( i ) ).onReadingStarted();
				}
				catch( Exception e ) {

					e.printStackTrace();
				}
			}
		}
	}

	private void fireCardLoaded( CardInfo cardInfo ) {

		synchronized( listeners ) {

			for( int i = 0; i < listeners.size(); i++ ) {

				try {

					( (CardStatusListener)listeners.get( i ) ).onCardLoaded( cardInfo );
				}
				catch( Exception e ) {

					e.printStackTrace();
				}
			}
		}
	}

	private void fireIdentificationLoaded( Identification identification ) {

		synchronized( listeners ) {

			for( int i = 0; i < listeners.size(); i++ ) {

				try {

					( (CardStatusListener)listeners.get( i ) ).onIdentificationLoaded( identification );
				}
				catch( Exception e ) {

					e.printStackTrace();
				}
			}
		}
	}

	private void fireCalibrationRecordLoaded( CalibrationRecord calibrationRecord, int pos ) {

		synchronized( listeners ) {

			for( int i = 0; i < listeners.size(); i++ ) {

				try {

					( (CardStatusListener)listeners.get( i ) ).onCalibrationRecordLoaded( calibrationRecord, pos );
				}
				catch( Exception e ) {

					e.printStackTrace();
				}
			}
		}
	}

	private void fireError( String message ) {

		synchronized( listeners ) {

			for( int i = 0; i < listeners.size(); i++ ) {

				try {

					( (CardStatusListener)listeners.get( i ) ).onError( message );
				}
				catch( Exception e ) {

					e.printStackTrace();
				}
			}
		}
	}

	private void fireCardRemoved() {

		synchronized( listeners ) {

			for( int i = 0; i < listeners.size(); i++ ) {

				try {

					( (CardStatusListener)listeners.get( i ) ).onCardRemoved();
				}
				catch( Exception e ) {

					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onCardDetected() {

		fireCardDetected();
	}

	/**
	 * Marks the start of the card read: the panel locks input and the status bar spins until
	 * onFileWritten, onError or onCardRemoved arrives.
	 */
	@Override
	public void onReadingStarted() {

		// Clears the identity of any previous card so that listeners refreshing now show no stale
		// data.
		identification = null;
		reading = true;
		cardReady = false;

		statusItem.setToolTipText( translation.get( "EQUIPMENT.USER.INFO_TEXT_DO_NOT_UNPLUG" ) );
		statusItem.setIndeterminate( true );
		fireReadingStarted();
	}

	/**
	 * Resets all four state fields before notifying, so listeners reading the getters see an idle
	 * store; onFileWritten also sends its own failures here.
	 */
	@Override
	public void onError( String errorMessage ) {

		identification = null;
		reading = false;
		cardReady = false;
		cardInfo = null;

		statusItem.setProgress( 0 );
		statusItem.setIndeterminate( false );
		statusItem.setToolTipText( translation.get( "EQUIPMENT.USER.INFO_TEXT_CHOOSE_ANALOG_USER" ) );

		fireError( errorMessage );
	}

	/**
	 * Same reset as onError, relayed to listeners as a removal.
	 */
	@Override
	public void onCardRemoved() {

		identification = null;
		reading = false;
		cardReady = false;
		cardInfo = null;

		statusItem.setProgress( 0 );
		statusItem.setIndeterminate( false );
		statusItem.setToolTipText( translation.get( "EQUIPMENT.USER.INFO_TEXT_CHOOSE_ANALOG_USER" ) );

		fireCardRemoved();
	}

	/**
	 * Saves the downloaded bytes to a temporary file so that EquipmentManager can parse them from
	 * a path, stamped with the current time in epoch seconds; the result is cast to CardInfo, so
	 * this path expects card equipment.
	 */
	@Override
	public void onFileWritten( int equipmentType, byte[] data, String filename ) {

		Path filePath = null;

		try {

			System.out.println( "downloadCompleated " + filename + " " + data.length );
			filePath = Files.createTempFile( filename, null );
			Files.write( filePath, data );

			int cardType = equipmentType;
			EquipmentType type = EquipmentType.fromCode( cardType );

			EquipmentInfo equipmentInfo = EquipmentManager.addEquipmentSafe( type, filePath, System.currentTimeMillis() / 1000, true );

			reading = false;
			cardReady = true;
			// The state flags change only after a successful parse. An exception ends the read as
			// onError does.
			cardInfo = (CardInfo)equipmentInfo;

			statusItem.setIndeterminate( false );
			// Shows "first name, surname", the same format the selection panel adds to the stored
			// user names.
			statusItem.setStatus( ( cardInfo ).getFirstName() + ", " + ( cardInfo ).getSureName() );
			statusItem.showStatus();

			fireCardLoaded( cardInfo );
		}
		catch( IOException | FileParseException | SQLException e ) {

			e.printStackTrace();
			onError( e.getMessage() );
		}

		// Runs after both outcomes, so the temporary file is deleted whether or not parsing
		// succeeded.
		try {

			if( filePath != null ) {

				Files.deleteIfExists( filePath );
			}
		}
		catch( IOException e ) {

			e.printStackTrace();
		}
	}

	@Override
	public void onState( String text, int state ) {
	}

	/**
	 * Stores the parsed identification in the static field before notifying, because listeners
	 * read it back through hasIdentification and getIdentification rather than from the argument.
	 */
	@Override
	public void onFileData( int equipmentType, byte[] data ) {

		Identification identification = new Identification();
		identification.parse( data, 0 );
		UserNameStore.identification = identification;

		System.out.println( identification.getFirstName() + ", " + identification.getSurname() );

		fireIdentificationLoaded( UserNameStore.identification );
	}

	/**
	 * A record that fails to parse is only printed, and no listener is told about it.
	 */
	@Override
	public void onRecordData( int equipmentType, byte[] data, int pos ) {

		System.out.println( "downloadEFCalibrationRecord complete " + pos );

		CalibrationRecord calibrationRecord = new CalibrationRecord();

		try {
			calibrationRecord.parse( data, 0, CalibrationRecord.RECORD_LENGTH );
			fireCalibrationRecordLoaded( calibrationRecord, pos );
		}
		catch( RecordException e ) {
			e.printStackTrace();
		}
	}

	@Override
	public String getTableName() {

		return TABLE_NAME;
	}

	@Override
	public long getVersion() {

		return VERSION;
	}

	@Override
	public void onDatabaseOpened( Connection dbConnection, long version, DbType dbTypeId ) throws SQLException {

		// Only the download database holds the user-name table; calls for other databases return
		// early and add no permit.
		if( dbTypeId != DbType.DB_TYPE_DOWNLOAD )
			return;

		try {
			connection = dbConnection;
			// Looks the table up in the system catalog and creates it only when no row comes back,
			// so reopening the database keeps the stored names.
			String sql = "SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = '" + TABLE_NAME + "'";
			Statement statement = connection.createStatement();
			ResultSet resultSet = statement.executeQuery( sql );
			if( !resultSet.next() ) {

				createTable();
			}
			statement.close();
			resultSet.close();

			// A permit is released on success and on failure alike, so name queries waiting here
			// are not left blocked once the download database has opened.
			dbLock.release();

		}
		catch( Exception e ) {

			dbLock.release();

			e.printStackTrace();
		}
	}

	private boolean createTable() throws SQLException {

		// USER_NAME is the primary key and holds at most 72 characters; a longer name or an exact
		// repeat makes the insert fail.
		String sql = "CREATE TABLE " + TABLE_NAME + "(USER_NAME VARCHAR(72) NOT NULL, " + "PRIMARY KEY (USER_NAME))";
		Statement statement = connection.createStatement();

		boolean result = statement.execute( sql );
		statement.close();

		return result;
	}

	/**
	 * Blocks until a permit is free; on any error it gives the permit back and returns the names
	 * read so far, possibly none.
	 */
	private static ArrayList loadUserNames() {

		ArrayList userNames = new ArrayList();

		try {

			dbLock.acquire();

			String sql = "SELECT * FROM " + TABLE_NAME;

			Statement statement = connection.createStatement();

			ResultSet resultSet = statement.executeQuery( sql );

			while( resultSet.next() ) {

				userNames.add( resultSet.getString( "USER_NAME" ) );
			}

			statement.close();
			resultSet.close();

			dbLock.release();

		}
		catch( Exception e ) {

			dbLock.release();

			e.printStackTrace();
		}

		return userNames;
	}

	/**
	 * Any failure, such as a duplicate key, is swallowed without output once the permit has been
	 * given back.
	 */
	private static void insertUserName( String name ) {

		try {
			dbLock.acquire();

			String sql2 = "INSERT INTO " + TABLE_NAME + " (" + "USER_NAME) " + " VALUES ( ? )";

			try( PreparedStatement pstmt = connection.prepareStatement( sql2 ) ) {
				pstmt.setString( 1, name );

				pstmt.execute();
			}

			dbLock.release();
		}
		catch( Exception e ) {

			dbLock.release();
		}
	}

	/**
	 * Deletes by exact value, which removeUserName supplies by passing the stored spelling; errors
	 * are swallowed as in insertUserName.
	 */
	private static void deleteUserName( String name ) {

		try {
			dbLock.acquire();

			String sql2 = "DELETE FROM " + TABLE_NAME + " WHERE USER_NAME = ? ";
			PreparedStatement pstmt = null;

			pstmt = connection.prepareStatement( sql2 );
			pstmt.setString( 1, name );

			pstmt.execute();

			pstmt.close();

			dbLock.release();
		}
		catch( Exception e ) {

			dbLock.release();
		}
	}
}
