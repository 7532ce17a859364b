package download;

import database.DbType;
import equipment.store.DbReadyLatches;

import java.nio.file.Path;
import java.sql.SQLException;

/**
 * Scans the download folder into its database.
 */
public class DownloadScanner extends FileScanner {

	public DownloadScanner(Path path, StorageModule storageModul, DbType dbTypeId, DbReadyLatches syncArchive)
			throws SQLException {
		super(path, storageModul, dbTypeId, syncArchive);
	}
}
