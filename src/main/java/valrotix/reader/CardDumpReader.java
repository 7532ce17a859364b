/*
 * Replays a saved card dump instead of a live card. On a card-inserted event it copies the file to
 * a temporary .ddd file and parses it with CardDataFactory. It then sends listeners the same
 * notifications a live read produces, including calibration records and the written-file event.
 * Any exception goes to notifyError and a failed state, and the method returns false.
 */
package valrotix.reader;

import java.nio.file.Files;
import java.nio.file.Path;

import listener.ReaderEvent;
import valrotix.card.CardDataInterface;
import valrotix.data.ApplicationIdentification;
import valrotix.data.CalibrationFile;
import valrotix.factory.CardDataFactory;

public class CardDumpReader extends CardReader {

	private Path sourceFile;

	public CardDumpReader(Path sourceFileToLoad) {
		this.sourceFile = sourceFileToLoad;
	}

	@Override
	public boolean onCardInserted(ReaderEvent event) {
		try {
			byte[] carddata = Files.readAllBytes(this.sourceFile);
			Path path = Files.createTempFile("Card", ".ddd");
			Files.write(path, carddata);
			CardDataInterface cardDataInterface = CardDataFactory.create(path.toAbsolutePath().toFile().toString(),
					System.currentTimeMillis() / 1000L);
			// Parsing happens before any notification, so a bad dump produces only the error and
			// failed-state events.
			cardDataInterface.read();
			notifyState(this.sourceFile.getFileName().toString(), ReaderState.STATE_SELECTING_READER);
			notifyReaderSelecting();
			notifyStart();
			ApplicationIdentification applicationIdentification = cardDataInterface.getCardHeader();
			notifyFileData(applicationIdentification.getCardType(), cardDataInterface.getCardBytes());
			CalibrationFile efCalibration = cardDataInterface.getCalibrationFile();

			byte[] calibrationData = cardDataInterface.getCalibrationBytes();
			int newestRecord = efCalibration.getNewestRecord();
			int totalNumber = efCalibration.getTotalRecords();
			int noOfCalibrationRecords = efCalibration.getRecordCount();
			int pos = newestRecord;
			int calibration = totalNumber;

			// walk the cyclic calibration records backwards, starting at the newest one
			for (int i = 0; i < noOfCalibrationRecords; i++) {
				// Records start 8 bytes into calibrationData; pos wraps to the last index after 0,
				// and calibration counts down from totalNumber. With newest 1, 3 slots and total
				// 2, positions 1, 0 and 2 are visited, and only the first two are reported, as
				// records 2 and 1.
				byte[] data = new byte[CalibrationFile.RECORD_SIZE];
				System.arraycopy(calibrationData, 8 + (pos * CalibrationFile.RECORD_SIZE), data, 0,
						CalibrationFile.RECORD_SIZE);
				if (i < totalNumber) {
					notifyRecord(applicationIdentification.getCardType(), data, calibration);
				}
				pos--;
				if (pos < 0) {
					pos = noOfCalibrationRecords - 1;
				}
				calibration--;
			}
			// The reported name is the temporary file's, not one built from holder data.
			notifyFileWritten(cardDataInterface.getCardHeader().getCardType(), carddata,
					path.getFileName().toString());
			notifyState(path.getFileName().toString(), ReaderState.STATE_FILE_WRITTEN_TO_DISK);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			notifyError(e.getMessage());
			notifyState(e.getMessage(), ReaderState.STATE_FINISHED_NOK);
			terminal = null;
			return false;
		}
	}

}
