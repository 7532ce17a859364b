/*
 * Scans the download folder into its database, adding nothing to FileScanner; unlike
 * ArchiveScanner, it keeps the inherited isSyncEnabled.
 */
package download;

import database.DbType;
import equipment.store.DbReadyLatches;

import java.nio.file.Path;
import java.sql.SQLException;

/**
 * Scans the download folder into its database.
 */
public class DownloadScanner extends FileScanner {

	public DownloadScanner(Path path, StorageModule storageModule, DbType dbTypeId, DbReadyLatches latches)
			throws SQLException {
		super(path, storageModule, dbTypeId, latches);
	}
}
