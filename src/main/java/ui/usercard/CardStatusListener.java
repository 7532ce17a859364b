package ui.usercard;

import app.equipment.CardInfo;
import calibration.CalibrationRecord;
import ident.Identification;

import java.util.EventListener;

/**
 * Card events relayed by UserNameStore, in the order a card read delivers them: detected,
 * reading started, identification, calibration records, loaded; or an error; then removed.
 */
public interface CardStatusListener extends EventListener {

	void onCardDetected();

	void onReadingStarted();

	void onCardLoaded( CardInfo cardInfo );

	void onIdentificationLoaded( Identification identification );

	void onCalibrationRecordLoaded( CalibrationRecord calibrationRecord, int pos );

	/**
	 * Ends a failing read in place of the loading events; onCardRemoved still follows.
	 */
	void onError( String message );

	void onCardRemoved();
}
