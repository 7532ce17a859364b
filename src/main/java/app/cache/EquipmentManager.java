/*
 * Static facade over one shared EquipmentRegistry that init creates and registers with the storage
 * registry. Until init runs, the queries return empty collections, getStatus reports OFFLINE,
 * isAvailable is false and the add and save methods store nothing. Imports take one of two store
 * paths. deleteAndStore drops only the single looked-up batch, and only when replacing.
 * checkAndStore inspects every entry of the same container and then either refuses the import or
 * clears those entries before notifying the scanners. The file naming scheme is read from the
 * download options, which are fetched on first use and cached.
 */
package app.cache;

import context.AppContext;

import database.DbType;
import database.StorageRegistry;

import config.OptionStore;
import config.ServiceType;

import equipment.store.EquipmentBatch;
import records.ContainerInfo;

import app.equipment.DownloadBatch;
import app.equipment.EquipmentInfo;
import app.equipment.EquipmentType;
import app.equipment.FileNameScheme;

import app.filter.CardFilter;
import app.filter.ComparableFilter;
import app.filter.ContainerEquipmentFilter;
import app.filter.EquipmentQuery;

import parser.FileParseException;

import equipment.store.EquipmentRegistry;

import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

public class EquipmentManager {
    
	/**
	 * Shared by every static method and null until init runs; each further init call creates and
	 * registers a new instance in its place.
	 */
	private static EquipmentRegistry storage;

    public static void init(StorageRegistry registry) {
        storage = new EquipmentRegistry();
        registry.register(storage);
    }

    /**
     * Before init this returns an empty HashSet; afterwards it returns whatever listInfoIds yields
     * for the filter.
     */
    public static Collection findEquipmentSet(ComparableFilter filter) {
        Collection ret = new HashSet();
        if (storage != null) {
            ret = storage.listInfoIds(filter);
        }
        return ret;
    }

    /**
     * Same pattern with an empty ArrayList fallback; the grouped elements are what checkAndStore
     * casts to EquipmentBatch.
     */
    public static Collection findEquipmentList(EquipmentQuery filter) {
        Collection ret = new ArrayList();
        if (storage != null) {
            ret = storage.groupEquipment(filter);
        }
        return ret;
    }
    
    
    /**
     * Returns whether active equipment already existed, not whether anything was stored. With
     * replace false, an existing entry is left untouched and true comes back. With replace true,
     * the old batch is deleted, the new file is passed on, and true still comes back.
     */
    public static boolean saveEquipment(EquipmentInfo equipmentInfo, Path path, boolean replace) throws SQLException, FileParseException {
        boolean exists = false;
        if (storage != null) {
            exists = storage.hasActiveEquipment(equipmentInfo);
            if (!exists || replace) {
            	deleteAndStore(equipmentInfo, path, replace);
            }
        }
        return exists;
    }
    
    
    /**
     * Stores the new record even when an entry already exists; with replace false the old batch is
     * simply not deleted. Returns null before init.
     */
    public static EquipmentInfo addEquipment(EquipmentType type, Path path, long fileTimestamp, boolean replace) throws FileParseException, SQLException {
        EquipmentInfo equipmentInfo = null;
        if (storage != null) {
            equipmentInfo = storage.createInfo(type, path, fileTimestamp);
            deleteAndStore(equipmentInfo, path, replace);
        }
        return equipmentInfo;
    }

    
    private static void deleteAndStore(EquipmentInfo equipmentInfo, Path path, boolean replace) throws FileParseException, SQLException {
    	if (storage != null) {
            // delete existing equipment when it is to be replaced
            DownloadBatch equipment = storage.lookupEquipment(equipmentInfo);
            // Without replace the existing batch is kept, yet the scanners below are still
            // notified of the new file.
            if (equipment != null && replace) {
                equipment.deleteAll();
            }
            // Runs on every call once storage exists, whether or not anything was deleted.
            storage.notifyScanners(equipmentInfo, path);
    	}
    }
    

    /**
     * Unlike addEquipment, checks the whole container first and throws FileParseException when
     * entries exist and replace is false.
     */
    public static EquipmentInfo addEquipmentSafe(EquipmentType type, Path path, long fileTimestamp, boolean replace) throws FileParseException, SQLException {
        EquipmentInfo equipmentInfo = null;
        if (storage != null) {
            equipmentInfo = storage.createInfo(type, path, fileTimestamp);
            checkAndStore(equipmentInfo, path, replace);
        }
        return equipmentInfo;
    }    

    
    private static void checkAndStore(EquipmentInfo equipmentInfo, Path path, boolean replace) throws FileParseException, SQLException {
        if (storage != null) {
            // get all info entries for the same container as the one that is about to be imported 
        	ContainerInfo containerInfo = equipmentInfo.toRecord(true);
            // The filter matches all entries of the record's container, so several groups can come
            // back, each holding several batches.
            Collection collection = storage.groupEquipment(new ContainerEquipmentFilter(containerInfo, true));
            // No earlier entry for this container, so the file is handed on directly.
            if (collection.isEmpty()) {
                storage.notifyScanners(equipmentInfo, path);
            } else if (!replace) {
                // TODO : translation
                throw new FileParseException("Entry already exist");
            } else {
                // delete all non-empty batches of the existing containers
                for (Iterator iter = collection.iterator(); iter.hasNext();) {
                    // The registry's grouped result must hold EquipmentBatch elements for this
                    // cast to succeed.
                    EquipmentBatch group = (EquipmentBatch) iter.next();
                    for (Iterator iterator = group.getBatches().iterator(); iterator.hasNext();) {
                        DownloadBatch equipment = (DownloadBatch) iterator.next();
                        // Empty batches are skipped, so deleteAll runs only on batches holding
                        // data.
                        if (!equipment.isEmpty()) {
                            equipment.deleteAll();
                        }
                    }
                }
                // Reached only after every deletion succeeded; a SQLException from deleteAll
                // leaves the new file unstored.
                storage.notifyScanners(equipmentInfo, path);
            }
        }
    }

    
    /**
     * Fills the caller's sets in place, so the values come back sorted and without duplicates.
     * Requires init to have run, because storage is used here without a null check.
     */
    public static void fillCardLists(CardFilter filter, TreeSet cardNumberList, TreeSet cardOwnerList) {
    	storage.collectCardNumbersAndOwners(filter, cardNumberList, cardOwnerList);
    }


    /**
     * Same in-place contract as fillCardLists, for the VIN and VRN values.
     */
    public static void fillVinLists(CardFilter filter, TreeSet vinList, TreeSet vrnList) {
    	storage.collectVinsAndVrns(filter, vinList, vrnList);
    }

    
    /**
     * Returning OFFLINE before init lets pollers such as StorageStatusTask call this without
     * checking init themselves.
     */
    public static DbStatus getStatus(DbType type) {
        if (storage != null) {
            return storage.getStatus(type);
        } else {
            return DbStatus.OFFLINE;
        }
    }

    /**
     * Delegates to anySync on the registry; false before init.
     */
    public static boolean isAvailable() {
        if (storage != null) {
            return storage.anySync();
        } else {
            return false;
        }
    }
    
    
    /**
     * Fetched on the first getFilenameScheme call and reused afterwards.
     */
    private static OptionStore settings = null;
    	
    public static FileNameScheme getFilenameScheme() {
    	
    	if(settings == null) {
    		settings = AppContext.getInstance().getOptionStore(ServiceType.DOWNLOAD);
    	}
        
    	// Rebuilt on every call; only these three keys map to a scheme.
    	HashMap filenameScheme = new HashMap();
    	
    	filenameScheme.put("EUR", FileNameScheme.FILENAME_SCHEME_EUR);
    	filenameScheme.put("FR", FileNameScheme.FILENAME_SCHEME_FRANCE);
    	filenameScheme.put("E", FileNameScheme.FILENAME_SCHEME_SPAIN);
   			
		// Falls back to "EUR" when the option is unset. Any other stored value, e.g. "DE", finds
		// no key, and the method returns null.
		String str = settings.getString("namingconvention", "EUR");
   				    
    	return (FileNameScheme) filenameScheme.get(str);
    }
    
}
