package download;

import database.DbType;
import equipment.store.DbReadyLatches;

import java.nio.file.Path;
import java.sql.SQLException;

/**
 * Scans the archive folder into its database.
 */
public class ArchiveScanner extends FileScanner {

	public ArchiveScanner(Path path, StorageModule storageModule, DbType dbTypeId, DbReadyLatches latches)
			throws SQLException {
		super(path, storageModule, dbTypeId, latches);
	}

	/**
	 * The archive's row ids are the ones kept on the entries, so only the archive reads them and
	 * marks its rows whose file is gone or doubled.
	 */
	@Override
	protected boolean isSyncEnabled() {
		// DownloadScanner and SdcardScanner do not override this, so the archive scanner is the
		// one that syncs.
		return true;
	}
}
