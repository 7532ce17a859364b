package valrotix.card;

import cardparser.CardParseException;
import cardreader.CardReadException;
import valrotix.data.ApplicationIdentification;
import valrotix.data.CalibrationFile;
import valrotix.data.CardIccIdentification;
import valrotix.data.CardIdentification;

/**
 * A stored card image: the files of a tachograph card as written by a card read. read() must be
 * called before the getters.
 */
public interface CardDataInterface {

	/**
	 * Must run before any getter. CardReadException when the image cannot be read,
	 * CardParseException when its content does not parse.
	 */
	void read() throws CardReadException, CardParseException;

	/**
	 * The card type it holds decides which identification getters carry data.
	 */
	ApplicationIdentification getCardHeader();

	/** EF Identification of a driver card. */
	CardIdentification getDriverCard();

	/** EF Identification of a workshop card. */
	CardIdentification getWorkshopCard();

	/** EF ICC, for the cards without a holder. */
	CardIccIdentification getCardIdentity();

	/** The content of EF Identification, empty when the card has none. */
	byte[] getCardBytes();

	CalibrationFile getCalibrationFile();

	/** EF Calibration as stored in the image, its 5-byte file header included; empty when absent. */
	byte[] getCalibrationBytes();
}
