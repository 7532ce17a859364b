package valrotix.reader;

/**
 * What a card file reader needs from the card being read: the file store, the record-count
 * factors, the command channel and the places to report read data and progress.
 */
public interface CardDataSource {

	/** The stored file with this id; created empty on first request. */
	Annex1bFile getFile(int fileID);

	/** A record count read from the application identification, 0 when unknown. */
	int getFactor(int factorID);

	CardCommands getCommands();

	/** Called once a file has been read, with its whole content. */
	void processFile(int fileID, byte[] data);

	void reportState(String text, ReaderState state);

	void reportData(byte[] data);

	void reportRecord(byte[] data, int pos);
}
