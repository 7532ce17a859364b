package download;

import app.cache.DbStatus;
import app.equipment.DownloadBatch;
import app.equipment.EquipmentInfo;
import database.DbType;
import equipment.store.EquipmentTable;

import java.nio.file.Path;

/**
 * The store the folder scanners report to: one entry per piece of equipment with its files in
 * each database, the database tables and their status.
 */
public interface StorageModule {

	/**
	 * The entry of the equipment a stored file belongs to, with the file added to it; null when
	 * the file's name belongs to no known equipment.
	 */
	DownloadBatch findEquipment(DbType dbType, Path file);

	/**
	 * The entry of the equipment, created when it is not known yet.
	 */
	DownloadBatch findEquipment(EquipmentInfo equipmentInfo);

	/**
	 * The entry of the equipment, or null when it is not known.
	 */
	DownloadBatch lookupEquipment(EquipmentInfo equipmentInfo);

	/**
	 * Copies a file into the archive when it has one.
	 */
	void scanArchiveFile(EquipmentInfo equipmentInfo, Path file);

	EquipmentTable getTable(DbType dbType);

	/**
	 * Status and sync are given per database type, one for each scanner's database.
	 */
	void setStatus(DbType dbType, DbStatus status);

	void setSync(DbType dbType, boolean sync);

	boolean isSync(DbType dbType);
}
