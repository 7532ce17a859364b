package download;

import database.DbType;
import equipment.store.DbReadyLatches;

import java.nio.file.Path;
import java.sql.SQLException;

/**
 * Scans the SD card folder into its database.
 */
public class SdcardScanner extends FileScanner {

	public SdcardScanner(Path path, StorageModule storageModule, DbType dbTypeId, DbReadyLatches latches)
			throws SQLException {
		// Keeps FileScanner's isSyncEnabled, like DownloadScanner. Only ArchiveScanner overrides
		// it.
		super(path, storageModule, dbTypeId, latches);
	}
}
