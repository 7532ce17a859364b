/*
 * Lets a download batch record files per database type, appending each path to a list kept under
 * that type in the inherited pathsByKey map.
 */
package equipment.store;

import app.equipment.DownloadBatch;
import app.equipment.EquipmentInfo;

import database.DbType;

import java.nio.file.Path;
import java.util.ArrayList;

public class EquipmentEntry extends DownloadBatch {

	public EquipmentEntry(EquipmentInfo info) {
		super(info);
	}

	@SuppressWarnings("unchecked")
	public synchronized void addFile(DbType dbID, Path file) {
		ArrayList p = (ArrayList) pathsByKey.get(dbID);
		if (p != null) {
			p.add(file);
		} else {
			p = new ArrayList();
			p.add(file);
			pathsByKey.put(dbID, p);
		}
	}
}
