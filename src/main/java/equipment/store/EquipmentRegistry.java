/*
 * Keeps an in-memory registry of equipment batches keyed by an upper-cased EUR-scheme file name,
 * plus an alias map that sends the EUR, France and Spain scheme names to that key.
 * findEquipment(EquipmentInfo) registers batches, findEquipment(DbType, Path) attaches scanned
 * files to an existing batch through the aliases, and the list, group and collect methods read the
 * registry through caller-supplied filters. Runtime option events start one scanner per configured
 * archive, download or SD card path. onDatabaseOpened stores each database's equipment table and
 * opens its step-1 latch, and per-database status and sync flags are kept alongside.
 */
package equipment.store;

import app.cache.DbStatus;

import app.equipment.CardInfo;
import app.equipment.DownloadBatch;
import app.equipment.VehicleUnitInfo;
import app.equipment.EquipmentInfo;
import app.equipment.EquipmentType;
import app.equipment.FileNameScheme;
import app.equipment.PdfInfo;

import app.filter.CardFilter;
import app.filter.ComparableFilter;
import app.filter.EquipmentQuery;

import service.OptionChangeListener;
import config.PathConstants;
import config.OptionStore;
import config.ServiceType;
import service.OptionChangeEvent;

import context.AppContext;
import context.DatabaseInitListener;

import database.DbType;

import records.ContainerInfo;

import parser.FileParseException;

import download.ArchiveScanner;
import download.DownloadScanner;
import download.FileScanner;
import download.SdcardScanner;
import download.StorageModule;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;
import java.util.TreeSet;

public class EquipmentRegistry implements OptionChangeListener, DatabaseInitListener, StorageModule {

   /**
    * Maps a DbType to the EquipmentTable stored by onDatabaseOpened; getTable reads it and returns
    * null for a type not yet opened.
    */
   protected TreeMap tablesByDbType;
   /**
    * Maps a DbType to its running FileScanner; onEvent checks for an entry before starting one, so
    * sequential events leave at most one scanner per type.
    */
   protected TreeMap scannersByDbType;
   protected TreeMap statusByDbType;
   protected TreeMap syncByDbType;
   /**
    * Maps an upper-cased EUR-scheme file name to its EquipmentEntry; within this class only
    * findEquipment(EquipmentInfo) adds to it.
    */
   protected TreeMap equipmentByKey;

   /**
    * Maps each upper-cased scheme file name to the EUR key in equipmentByKey; the first mapping
    * made for a name is kept.
    */
   protected TreeMap keyAliases = new TreeMap();
   /**
    * Shared with every scanner onEvent starts; onDatabaseOpened opens the step-1 latch of the
    * database it handled.
    */
   protected DbReadyLatches latches;

   public EquipmentRegistry() {
      this.equipmentByKey = new TreeMap();
      this.tablesByDbType = new TreeMap();
      this.scannersByDbType = new TreeMap();
      this.latches = new DbReadyLatches();

      // Registering for option changes is what lets onEvent start scanners once runtime paths are
      // set.
      AppContext.getInstance().getOptionStore(ServiceType.RUNTIME).addListener(this);
      this.statusByDbType = new TreeMap();
      this.syncByDbType = new TreeMap();
   }

   @Override
   public String getTableName() {
      return EquipmentTable.TABLE_NAME;
   }

   @Override
   public long getVersion() {
      return EquipmentTable.VERSION;
   }

   @Override
   public void onDatabaseOpened(Connection dbConnection, long version, DbType dbTypeId) throws SQLException {
      // The table object is built regardless; the query below only decides whether
      // CREATE_TABLE_SQL must run.
      EquipmentTable equipmentTBL = new EquipmentTable(dbConnection);

      try (Statement stmSelect = dbConnection.createStatement();
            ResultSet resultSet = stmSelect.executeQuery(EquipmentTable.SELECT_TABLE_SQL)) {

         if (!resultSet.next()) { // No Table in database. Create it from scratch.
            stmSelect.execute(EquipmentTable.CREATE_TABLE_SQL);
         }
      }
      // If the SELECT or CREATE throws, the method leaves before here, so no table is stored and
      // the step-1 latch stays closed; storing first means threads released by the latch find the
      // table through getTable.
      this.tablesByDbType.put(dbTypeId, equipmentTBL);
      latches.releaseStep1(dbTypeId);
   }

   @Override
   public synchronized DownloadBatch findEquipment(DbType dbTypeId, Path file) {
      EquipmentEntry equipment = null;
      String fileName = file.getFileName().toString();
      // An ERR_ prefix, matched case-insensitively, is dropped before lookup, e.g. "err_A.DDD" is
      // looked up as "A.DDD".
      if (fileName.toUpperCase().startsWith("ERR_")) {
         fileName = fileName.substring(4);
      }
      String key1 = fileName.toUpperCase();

      // lookup by file name
      String key2 = (String) keyAliases.get(key1);
      if (key2 != null) {
         equipment = (EquipmentEntry) equipmentByKey.get(key2);
      }

      if (equipment != null) {
         // The file goes into the entry's list for this database type.
         equipment.addFile(dbTypeId, file);
      } else {
         // Second attempt: cut the text from the last underscore up to the extension, e.g.
         // "A_B_7.DDD" (dot at 5, underscore at 3) becomes "A_B.DDD". A name with no dot, or only
         // a dot at position 0, gets no second lookup; one without an underscore is looked up
         // unchanged.
         int index = fileName.lastIndexOf('.');
         if (index > 0) {
            String prefix = fileName.substring(0, index);
            String suffix = fileName.substring(index);

            index = prefix.lastIndexOf('_');
            if (index != -1) {
               prefix = prefix.substring(0, index);
            }
            fileName = prefix + suffix;

            key1 = fileName.toUpperCase();
            // lookup by file name without the last '_' part
            key2 = (String) keyAliases.get(key1);
            if (key2 != null) {
               equipment = (EquipmentEntry) equipmentByKey.get(key2);
            }
            if (equipment != null) {
               equipment.addFile(dbTypeId, file);
            }
         }
      }
      // Null when neither name matches; this method never registers a new entry.
      return equipment;

   }

   @Override
   public synchronized DownloadBatch findEquipment(EquipmentInfo equipmentInfo) {
      DownloadBatch equipment = null;
      // A new entry is built on each call but kept only when nothing is stored yet under the EUR
      // key.
      equipment = new EquipmentEntry(equipmentInfo);

      String key1 = equipment.getInfo().buildFileName(FileNameScheme.FILENAME_SCHEME_EUR);
      String key2 = equipment.getInfo().buildFileName(FileNameScheme.FILENAME_SCHEME_FRANCE);
      String key3 = equipment.getInfo().buildFileName(FileNameScheme.FILENAME_SCHEME_SPAIN);

      // Existing aliases are never overwritten, so a France or Spain name already claimed by other
      // equipment keeps pointing to that equipment.
      if (!equipmentByKey.containsKey(key1.toUpperCase())) {

         // Insert it and map all of its file name schemes to the main key
         if (!keyAliases.containsKey(key1.toUpperCase()))
            keyAliases.put(key1.toUpperCase(), key1.toUpperCase());
         if (!keyAliases.containsKey(key2.toUpperCase()))
            keyAliases.put(key2.toUpperCase(), key1.toUpperCase());
         if (!keyAliases.containsKey(key3.toUpperCase()))
            keyAliases.put(key3.toUpperCase(), key1.toUpperCase());
         equipmentByKey.put(key1.toUpperCase(), equipment);
      } else {
         equipment = (EquipmentEntry) equipmentByKey.get(key1.toUpperCase());
         // On a repeat call the stored entry is returned and the passed info is dropped, except
         // that a stored id of -1 takes the caller's id when that id is not -1.
         if (equipment.getInfo().getId() == -1 && equipmentInfo.getId() != -1) {
            equipment.getInfo().setId(equipmentInfo.getId());
         }
      }
      return equipment;
   }

   @Override
   public synchronized DownloadBatch lookupEquipment(EquipmentInfo equipmentInfo) {
      DownloadBatch equipment = null;
      // Uses the same EUR key as findEquipment, but a miss returns null and registers nothing; the
      // entry built here only supplies the key.
      equipment = new EquipmentEntry(equipmentInfo);

      String key = equipment.getInfo().buildFileName(FileNameScheme.FILENAME_SCHEME_EUR);
      if (equipmentByKey.containsKey(key.toUpperCase())) {
         equipment = (EquipmentEntry) equipmentByKey.get(key.toUpperCase());
      } else {
         equipment = null;
      }
      return equipment;
   }

   @Override
   public void scanArchiveFile(EquipmentInfo equipmentInfo, Path file) {
      // Does nothing until onEvent has started an archive scanner.
      if (scannersByDbType.containsKey(DbType.DB_TYPE_ARCHIVE)) {
         ((FileScanner) scannersByDbType.get(DbType.DB_TYPE_ARCHIVE)).addFile(equipmentInfo, file, true);
      }

   }

   @Override
   public EquipmentTable getTable(DbType dbTypeId) {
      return (EquipmentTable) tablesByDbType.get(dbTypeId);
   }

   @SuppressWarnings("unchecked")
   public synchronized Collection listInfoIds(ComparableFilter filter) {
      // The TreeSet orders with the filter's comparator, so keys it compares as equal collapse to
      // one; empty batches are skipped.
      TreeSet ret = new TreeSet(filter.comparator());
      for (DownloadBatch equipment : (Collection<DownloadBatch>) equipmentByKey.values()) {
         if (!equipment.isEmpty()) {

            EquipmentInfo eInfo = equipment.getInfo();
            if (filter.accepts(eInfo)) {
               ret.add(eInfo.getKey());
            }
         }
      }
      return ret;
   }

   @SuppressWarnings("unchecked")
   public synchronized Collection groupEquipment(EquipmentQuery filter) {
      // Accepted non-empty batches are grouped by the ContainerInfo from toRecord under the
      // filter's comparator; each group gets one EquipmentBatch on first sight and filter.process
      // folds every member into it. The result is an ArrayList of the groups in comparator order.
      TreeMap ret = new TreeMap(filter.comparator());
      ArrayList ret2 = new ArrayList();
      for (DownloadBatch equipment : (Collection<DownloadBatch>) equipmentByKey.values()) {
         if (!equipment.isEmpty()) {
            EquipmentInfo eInfo = equipment.getInfo();
            if (filter.accepts(eInfo)) {
               ContainerInfo cInfo = eInfo.toRecord(filter.combinesPerDay());
               if (!ret.containsKey(cInfo)) {
                  ret.put(cInfo, new EquipmentBatch(cInfo));
               }
               EquipmentBatch c = (EquipmentBatch) ret.get(cInfo);
               filter.process(c, equipment);
            }
         }
      }
      ret2.addAll(ret.values());
      return ret2;
   }

   public synchronized boolean hasActiveEquipment(EquipmentInfo equipmentInfo) {
      boolean ret = false;
      String key = equipmentInfo.buildFileName(FileNameScheme.FILENAME_SCHEME_EUR).toUpperCase();

      // True only when an entry exists under the EUR key and is not empty.
      ret = equipmentByKey.containsKey(key);
      if (ret) {
         ret = !((EquipmentEntry) equipmentByKey.get(key)).isEmpty();
      }
      return ret;
   }

   @SuppressWarnings("unchecked")
   public synchronized void notifyScanners(EquipmentInfo equipmentInfo, Path file) throws SQLException {
      // Two passes: every scanner is given the file before any scanner is given the info through
      // addFileInfo.
      for (FileScanner scanner : (Collection<FileScanner>) scannersByDbType.values()) {
         scanner.addFile(equipmentInfo, file, true);
      }
      for (FileScanner scanner : (Collection<FileScanner>) scannersByDbType.values()) {
         scanner.addFileInfo(equipmentInfo);
      }

   }

   @SuppressWarnings("unchecked")
   public synchronized void collectVinsAndVrns(CardFilter filter, TreeSet vinList, TreeSet vrnList) {
      // Unlike listInfoIds, empty batches are not skipped here.
      for (DownloadBatch equipment : (Collection<DownloadBatch>) equipmentByKey.values()) {

         if (filter.accepts(equipment.getInfo())) {
            // Vehicle-unit and PDF types are cast to their info classes to read getVin and getVrn;
            // any other type adds nothing.
            switch (equipment.getInfo().getType()) {
            case SVA_DOWNLOAD:
            case MASSMEMORY:
            case QUICKCKECK:

               vinList.add(((VehicleUnitInfo) equipment.getInfo()).getVin());
               vrnList.add(((VehicleUnitInfo) equipment.getInfo()).getVrn());

               break;
            case DL_CERT_PDF:
            case REP_PDF:
            case INSP_PDF:
            case DL_NON_CERT_PDF:
               vinList.add(((PdfInfo) equipment.getInfo()).getVin());
               vrnList.add(((PdfInfo) equipment.getInfo()).getVrn());

               break;

            default:
               break;

            }

         }

      }

   }

   @SuppressWarnings("unchecked")
   public synchronized void collectCardNumbersAndOwners(CardFilter filter, TreeSet cardNumberList,
         TreeSet cardOwnerList) {
      for (DownloadBatch equipment : (Collection<DownloadBatch>) equipmentByKey.values()) {

         if (filter.accepts(equipment.getInfo())) {
            switch (equipment.getInfo().getType()) {
            case COMPANY_CARD:
            case WORKSHOP_CARD:
            case CONTROL_CARD:
            case DRIVER_CARD:

               // The owner is written as surname, comma, space, first name, e.g. "Surname, First".
               cardNumberList.add(((CardInfo) equipment.getInfo()).getCardNumber());
               cardOwnerList
                     .add(((CardInfo) equipment.getInfo()).getSureName() + ", " + ((CardInfo) equipment.getInfo()).getFirstName());

               break;
            default:
               break;

            }

         }

      }

   }

   public EquipmentInfo createInfo(EquipmentType type, Path path, long timestamp) throws FileParseException {
      // Delegates to the static FileScanner.parseFile; a parse failure reaches the caller as
      // FileParseException.
      return FileScanner.parseFile(type, path, timestamp);
   }

   @Override
   public void onEvent(OptionChangeEvent event) {
      // Only RUNTIME events act: for each of the archive, download and SD card paths that is set
      // and has no scanner yet, a scanner sharing this registry and its latches is built and
      // started.
      if (event.getServiceType() == ServiceType.RUNTIME) {
         Path path = ((OptionStore) event.getSource()).getPath(PathConstants.ARCHIVE_PATH);
         if (path != null && !scannersByDbType.containsKey(DbType.DB_TYPE_ARCHIVE)) {

            try {

               FileScanner scanner = new ArchiveScanner(path, this, DbType.DB_TYPE_ARCHIVE, latches);
               scanner.start();
               // The scanner is stored only after start; if construction or start throws
               // SQLException the type stays unregistered and a later event tries again.
               scannersByDbType.put(DbType.DB_TYPE_ARCHIVE, scanner);
            } catch (SQLException e) {
               e.printStackTrace();
            }

         }
         path = ((OptionStore) event.getSource()).getPath(PathConstants.DOWNLOAD_PATH);
         if (path != null && !scannersByDbType.containsKey(DbType.DB_TYPE_DOWNLOAD)) {

            try {

               FileScanner scanner = new DownloadScanner(path, this, DbType.DB_TYPE_DOWNLOAD, latches);
               scanner.start();
               scannersByDbType.put(DbType.DB_TYPE_DOWNLOAD, scanner);
            } catch (SQLException e) {
               e.printStackTrace();
            }

         }
         path = ((OptionStore) event.getSource()).getPath(PathConstants.SDCARD_PATH);
         if (path != null && !scannersByDbType.containsKey(DbType.DB_TYPE_SDCARD)) {

            try {

               FileScanner scanner = new SdcardScanner(path, this, DbType.DB_TYPE_SDCARD, latches);
               scanner.start();
               scannersByDbType.put(DbType.DB_TYPE_SDCARD, scanner);
            } catch (SQLException e) {
               e.printStackTrace();
            }

         }

      }

   }

   @Override
   public void setStatus(DbType dbType, DbStatus status) {
      statusByDbType.put(dbType, status);

   }

   public DbStatus getStatus(DbType id) {
      // A type never given a status reads as OFFLINE.
      if (statusByDbType.containsKey(id)) {
         return (DbStatus) statusByDbType.get(id);
      }
      return DbStatus.OFFLINE;
   }

   @Override
   public void setSync(DbType dbType, boolean sync) {
      syncByDbType.put(dbType, sync);
   }

   @Override
   public boolean isSync(DbType dbType) {
      Boolean b1 = (Boolean) syncByDbType.get(dbType);
      // A type never set reads as not in sync.
      if (b1 == null) {
         b1 = Boolean.FALSE;
      }
      return b1.booleanValue();
   }

   @SuppressWarnings("unchecked")
   public boolean anySync() {
      boolean ret = false;
      // False for an empty map; true as soon as any stored flag is true.
      for (Boolean b1 : (Collection<Boolean>) syncByDbType.values()) {
         ret = ret || b1;
      }
      return ret;

   }

}
