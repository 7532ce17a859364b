/*
 * Groups the downloaded files of one piece of equipment by database type, with pathsByKey mapping
 * each DbType to its list of paths. Callers read all paths flattened, test for a key, print the
 * batch, or delete every file. The methods that touch the map are synchronized on the batch.
 */
package app.equipment;

import database.DbType;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;
import java.util.TreeMap;

public class DownloadBatch {
	
	private EquipmentInfo info;
	/**
	 * A raw type; its values must be ArrayList<Path>, because getAllPaths casts them so. The
	 * TreeMap keeps keys sorted, so paths come out in key order.
	 */
	protected TreeMap pathsByKey;
	
	public DownloadBatch(EquipmentInfo info) {
		this.info=info;
		this.pathsByKey=new TreeMap<DbType,ArrayList<Path>>();
	}
	
	public EquipmentInfo getInfo() {
		return info;
	}
	
	public synchronized Path[] getAllPaths() {
		Path[] ret=new Path[0];
		ArrayList<Path> all=new ArrayList<Path>();
		// Lists are concatenated in key order; a path stored under two keys appears twice.
		for (ArrayList<Path> paths : (Collection<ArrayList<Path>>)pathsByKey.values())
			all.addAll(paths);
		ret=all.toArray(new Path[0]);
		return ret;
	}
	
	public synchronized boolean isEmpty() {
		boolean ret=false;
		ret=this.pathsByKey.isEmpty();
		return ret;
	}
	
	@Override
	public String toString() {
		StringBuffer sb=new StringBuffer();
		DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		sb.append(info.toString());
		if (!this.isEmpty()) {
			for (Path f : getAllPaths()) {
				// Each line shows the batch's own timestamp, not a time per file.
				sb.append(" "+df.format(new Date(info.getTimestamp()*1000))+" "+f.getFileName().toString()+"\n");
			}			
		} 
		return sb.toString();
	}
	
	public synchronized void deleteAll() {
		if (!this.pathsByKey.isEmpty()) {
			// The paths are copied out before clear so the files can still be deleted after the
			// map is emptied; a failed delete is printed, and the loop goes on with the next file.
			Path[] files=getAllPaths();
			pathsByKey.clear();
			for(Path file: files)
				try {
					Files.deleteIfExists(file);
					System.out.println("Delete download: "+file);
				} catch (IOException e) {
					e.printStackTrace();
				}				
		}
	}
	
	public synchronized boolean containsId(DbType id) {
		boolean ret=false;
		ret=pathsByKey.containsKey(id);
		return ret;
	}

	/**
	 * Synced means a copy is stored in the archive.
	 */
	public boolean isSynced() {
		// Goes through the synchronized containsId, so the lookup holds the batch's lock.
		return containsId(DbType.DB_TYPE_ARCHIVE);
	}
	
}
