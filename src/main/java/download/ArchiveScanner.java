package download;

import database.DbType;
import equipment.store.DbReadyLatches;

import java.nio.file.Path;
import java.sql.SQLException;

/**
 * Scans the archive folder into its database.
 */
public class ArchiveScanner extends FileScanner {

	public ArchiveScanner(Path path, StorageModule storageModul, DbType dbTypeId, DbReadyLatches syncArchive)
			throws SQLException {
		super(path, storageModul, dbTypeId, syncArchive);
	}

	/**
	 * The archive's row ids are the ones kept on the entries, so only the archive reads them and
	 * marks its rows whose file is gone or doubled.
	 */
	@Override
	protected boolean isSyncEnabled() {
		return true;
	}
}
