/*
 * Runs as a thread that scans the download, quickcheck, CardDownload and Reports folders under a
 * base folder. It matches each file against stored equipment and files anything new under a name
 * built from its parsed content. run drives the order: create the folders, wait on the shared
 * latches for this database type, load stored rows, and split the files into known entries and new
 * ones. New files are tried as a report, then a mass-memory download, then a card file, and any
 * file that none of them accepts goes to quarantine. Known and newly added entries collect in the
 * shared equipments list, which processPendingEquipment drains after the archive's third step.
 * Subclasses plug in through onEquipmentStored, notifyChanged and isSyncEnabled, which do nothing
 * or return false here.
 */
package download;

import app.equipment.ContentFlag;
import app.equipment.VehicleUnitInfo;
import app.equipment.DownloadBatch;
import app.equipment.EquipmentInfo;
import app.equipment.EquipmentType;
import app.equipment.FileContent;
import app.equipment.CardInfo;
import app.equipment.CompanyCardInfo;
import app.equipment.PdfInfo;
import app.cache.DbStatus;
import app.cache.EquipmentManager;
import database.DbType;
import valrotix.card.CardDataInterface;
import valrotix.factory.CardDataFactory;
import cardparser.CardParseException;
import cardreader.CardReadException;
import valrotix.download.DeviceMasterFactory;
import device.DeviceMaster;
import device.DeviceMasterException;
import overview.OverviewBlock;
import activity.ActivityBlock;
import nation.NationCodes;
import parser.FileParseException;
import equipment.store.DbReadyLatches;
import equipment.store.EquipmentTable;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each instance serves one database type and reports its progress through the storage module's
 * status for that type.
 */
public class FileScanner extends Thread {

	/**
	 * Resolves files and info objects to DownloadBatch entries, holds the per-type tables and
	 * records the scanner status.
	 */
	protected StorageModule storage;

	/**
	 * The five working folders are resolved from basePath in createFolders, so they stay null
	 * until run starts.
	 */
	private Path basePath;
	private Path downloadPath;
	private Path quickCheckPath;
	private Path cardDownloadPath;
	private Path reportsPath;
	private Path quarantinePath;

	/**
	 * Chooses which latch run waits on, which table is read and which id syncDatabase checks for.
	 */
	protected DbType dbType;
	/**
	 * Latches shared with the scanners of other database types, used to order their steps against
	 * each other.
	 */
	protected DbReadyLatches latches;

	/**
	 * Holds the DownloadBatch entries that processPendingEquipment handles. Adds lock on the list
	 * itself because addFile is public and may be called from other threads.
	 */
	protected ArrayList equipments;

	/**
	 * Marks for the final log line: total time, time until ONLINE, and time spent after going
	 * ONLINE.
	 */
	private long startTime;
	private long onlineTime;
	private long endTime;

	public FileScanner(Path path, StorageModule storageModule, DbType dbTypeId, DbReadyLatches latches)
			throws SQLException {
		this.basePath = path;
		this.dbType = dbTypeId;
		this.latches = latches;
		equipments = new ArrayList();
		storage = storageModule;

		setName(getClass().getName());
		// notifyChanged can be overridden and runs inside this constructor, so a subclass override
		// sees its own fields before their initializers have run.
		notifyChanged();
	}

	@Override
	public void run() {
		try {
			storage.setStatus(dbType, DbStatus.SCANNING);
			startTime = System.currentTimeMillis();

			createFolders();

			ArrayList newFiles = new ArrayList();
			ArrayList unknownFiles = new ArrayList();

			// Only the archive and download types wait here. The archive scanner waits for step
			// one and the download scanner waits for the archive's step two; any other type goes
			// straight on.
			switch (dbType) {
				case DB_TYPE_ARCHIVE:
					latches.awaitArchiveStep1();
					break;

				case DB_TYPE_DOWNLOAD:
					latches.awaitArchiveStep2();
					break;
			}

			// Stored rows must be registered with storage before step two is released, because
			// collectNewFiles asks storage whether each file is already known.
			loadStoredEquipment();
			latches.releaseStep2(dbType);

			// The count covers every regular file present before parsing, including files that
			// will later be quarantined.
			int count = 0;

			count += countFiles(downloadPath);
			count += countFiles(quickCheckPath);
			count += countFiles(cardDownloadPath);
			count += countFiles(reportsPath);

			newFiles.addAll(collectNewFiles(downloadPath));
			newFiles.addAll(collectNewFiles(quickCheckPath));
			newFiles.addAll(collectNewFiles(cardDownloadPath));
			newFiles.addAll(collectNewFiles(reportsPath));

			unknownFiles.addAll(findUnknownFiles(newFiles));
			moveUnknownFiles(unknownFiles);

			// Step three is released only after the unknown files have left the working folders.
			latches.releaseStep3(dbType);

			// ONLINE is set before the sync and pending passes. processPendingEquipment may switch
			// the status back to SCANNING, so ONLINE is set again once it finishes.
			storage.setStatus(dbType, DbStatus.ONLINE);
			onlineTime = System.currentTimeMillis();
			syncDatabase();
			notifyChanged();

			processPendingEquipment();
			notifyChanged();
			storage.setStatus(dbType, DbStatus.ONLINE);
			endTime = System.currentTimeMillis();
			System.out
					.println(String.format("Files found on %1$16s %2$3d files in %3$8d ms %4$8d ms %5$8d ms", dbType,
							count, endTime - startTime, onlineTime - startTime, endTime - onlineTime));
		}
		catch (SQLException e) {
			storage.setStatus(dbType, DbStatus.OFFLINE);
			// The steps are released here as well, so the partner scanners do not wait forever.
			latches.releaseStep2(dbType);
			latches.releaseStep3(dbType);
			e.printStackTrace();
		}
	}

	/**
	 * Each folder is created in its own try, so one failure is printed and the remaining folders
	 * are still attempted. createDirectory makes only the last level, so basePath itself must
	 * already exist.
	 */
	private void createFolders() {
		// create Folders
		downloadPath = basePath.resolve("download");
		quickCheckPath = basePath.resolve("quickcheck");
		cardDownloadPath = basePath.resolve("CardDownload");
		reportsPath = basePath.resolve("Reports");
		quarantinePath = basePath.resolve("quarantine");
		try {
			if (!Files.exists(downloadPath)) {
				Files.createDirectory(downloadPath);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		try {
			if (!Files.exists(quickCheckPath)) {
				Files.createDirectory(quickCheckPath);
			}
		}
		catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			if (!Files.exists(cardDownloadPath)) {
				Files.createDirectory(cardDownloadPath);
			}
		}
		catch (IOException e2) {
			e2.printStackTrace();
		}

		try {
			if (!Files.exists(reportsPath)) {
				Files.createDirectory(reportsPath);
			}
		}
		catch (IOException e3) {
			e3.printStackTrace();
		}

		try {
			if (!Files.exists(quarantinePath)) {
				Files.createDirectory(quarantinePath);
			}
		}
		catch (IOException e4) {
			e4.printStackTrace();
		}

	}

	/**
	 * isSyncEnabled decides which rows selectAll returns. Each row is registered with storage, and
	 * a missing table leaves storage unchanged.
	 */
	protected void loadStoredEquipment() throws SQLException {
		if (storage.getTable(dbType) != null) {
			ArrayList dbValues = storage.getTable(dbType).selectAll(isSyncEnabled());
			Iterator it = dbValues.iterator();
			while (it.hasNext()) {
				EquipmentInfo equipmentInfo = (EquipmentInfo) it.next();
				storage.findEquipment(equipmentInfo);
			}
		}
	}

	/**
	 * Counts entries that are not directories, without descending into subfolders. If the folder
	 * cannot be opened, the error is printed and 0 is returned.
	 */
	private int countFiles(Path filePath) {

		int ret = 0;
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(filePath)) {

			for (Path entry : stream) {
				if (Files.isDirectory(entry)) {
					continue;
				}
				++ret;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		return ret;
	}

	// check all files in the given folder
	private ArrayList collectNewFiles(Path filePath) {

		// Each regular file is looked up by path for this type. A hit means the file was stored
		// before, so it joins the pending list; a miss means it is returned as new. A folder that
		// cannot be opened yields an empty list.
		ArrayList newFiles = new ArrayList();
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(filePath)) {

			for (Path entry : stream) {
				if (Files.isDirectory(entry)) {
					continue;
				}
				DownloadBatch equipment = storage.findEquipment(dbType, entry);

				if (equipment == null) {
					newFiles.add(entry);
				}
				else {
					// files already stored, go to init sync-operation
					synchronized (equipments) {
						equipments.add(equipment);
					}
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return newFiles;
	}

	/**
	 * The report parser goes first because it only inspects the file name. The || short-circuits,
	 * so no parser runs after the first success and a filed file is not handled twice.
	 */
	private ArrayList findUnknownFiles(ArrayList newFiles) {

		ArrayList unknownFiles = new ArrayList();
		for (Iterator iter = newFiles.iterator(); iter.hasNext();) {
			Path filePath = (Path) iter.next();

			boolean added = false;
			added = added || tryParseReport(filePath);
			added = added || tryParseMassMemory(filePath);
			added = added || tryParseCardFile(filePath);

			if (!added) {
				unknownFiles.add(filePath);
			}
		}

		return unknownFiles;
	}

	/**
	 * Each unknown file goes to quarantine with the current minute prepended in yyyyMMdd_HHmm form
	 * and no separator, so the same file arriving later gets a different name.
	 */
	private void moveUnknownFiles(ArrayList unknownFiles) {
		for (Iterator iter = unknownFiles.iterator(); iter.hasNext();) {
			Path filePath = (Path) iter.next();

			DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmm");
			String fileName = filePath.getFileName().toString();
			Path destination = quarantinePath.resolve(df.format(new Date(System.currentTimeMillis())) + fileName);

			try {
				moveFile(filePath, destination);
			}
			catch (FileParseException e) {
				// If the move fails, the file is deleted instead, after clearing the DOS read-only
				// attribute when it is not writable, so it does not stay in a working folder.
				e.printStackTrace();
				// try to delete instead
				try {
					if (Files.exists(filePath) && !Files.isWritable(filePath)) {
						Files.setAttribute(filePath, "dos:readonly", false);
					}
					Files.deleteIfExists(filePath);
				}
				catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			// Printed both when the file was moved and when it was deleted.
			System.out.println("Unknown File Type : " + filePath.toString());
		}
	}

	/**
	 * Returns false when parsing or filing throws anything. Unlike tryParseCardDownload, no stack
	 * trace is printed.
	 */
	private boolean tryParseMassMemory(Path filePath) {
		boolean ret = true;
		try {
			// should we move the file immediately or push it to a queue?
			EquipmentInfo fileInfo = parseMassMemory(filePath);
			addFile(fileInfo, filePath, false);
		}
		catch (Exception e) {
			System.err.println("File is no MassMemoryDownload:  " + filePath.toString());
			ret = false;
		}
		return ret;
	}

	private boolean tryParseCardFile(Path filePath) {
		// A zero timestamp makes parseCardFile take the timestamp from the file name.
		return tryParseCardDownload(filePath, 0);
	}

	private boolean tryParseCardDownload(Path filePath, long timestamp) {
		boolean ret = true;
		try {
			// should we move the file immediately or push it to a queue?
			EquipmentInfo fileInfo = parseCardFile(filePath, timestamp);
			addFile(fileInfo, filePath, false);
		}
		catch (Exception e) {
			e.printStackTrace();
			System.err.println("File is no CardDownload: " + filePath.toString());
			ret = false;
		}
		return ret;
	}

	private boolean tryParseReport(Path filePath) {
		boolean ret = true;
		try {
			// should we move the file immediately or push it to a queue?
			EquipmentInfo fileInfo = parseReportFile(filePath);
			addFile(fileInfo, filePath, false);
		}
		catch (Exception e) {
			System.err.println("File is nor Report " + filePath.toString());
			ret = false;
		}
		return ret;
	}

	/**
	 * SVA files become SVA_DOWNLOAD. Other files become QUICKCKECK when their content reports a
	 * quick check, and MASSMEMORY otherwise. A file without parsed data or without an overview
	 * block throws FileParseException, and an IOException is wrapped in one.
	 */
	private static EquipmentInfo parseMassMemory(Path filePath) throws FileParseException {
		EquipmentInfo ret = null;

		try {
			DeviceMaster deviceMaster = DeviceMasterFactory.create(filePath.toFile().toString());
			deviceMaster.prepare();
			deviceMaster.run();

			// The parser signals failure through this flag rather than an exception, so the error
			// object is carried into the thrown FileParseException.
			if (!deviceMaster.isDataParsed()) {
				throw new FileParseException("No DataParsed!", deviceMaster.getParseError());
			}

			if (deviceMaster.hasSva()) {

				if (deviceMaster.hasOverview()) {
					OverviewBlock overviewBlock = deviceMaster.getOverviewBlock();

					long timestamp = overviewBlock.getTimestamp();
					String vrn = overviewBlock.getVrn();
					String vin = overviewBlock.getVin();

					int nationNumeric = overviewBlock.getNationNumeric();
					String registrationNation = NationCodes.fromNumeric(nationNumeric);

					FileContent content = buildFileContent(deviceMaster);

					VehicleUnitInfo fileInfo = new VehicleUnitInfo(EquipmentType.SVA_DOWNLOAD, timestamp, registrationNation, vin, vrn,
							content);
					ret = fileInfo;
				}
				else {
					throw new FileParseException("No overview block found!");
				}
			}
			else {
				if (deviceMaster.hasOverview()) {
					OverviewBlock overviewBlock = deviceMaster.getOverviewBlock();

					long timestamp = overviewBlock.getTimestamp();
					String vrn = overviewBlock.getVrn();
					String vin = overviewBlock.getVin();

					int nationNumeric = overviewBlock.getNationNumeric();
					String registrationNation = NationCodes.fromNumeric(nationNumeric);

					VehicleUnitInfo fileInfo = null;

					FileContent content = buildFileContent(deviceMaster);
					if (content.isQuickCheck()) {
						fileInfo = new VehicleUnitInfo(EquipmentType.QUICKCKECK, timestamp, registrationNation, vin, vrn, content);
					}
					else {
						fileInfo = new VehicleUnitInfo(EquipmentType.MASSMEMORY, timestamp, registrationNation, vin, vrn, content);
					}
					ret = fileInfo;
				}
				else {
					throw new FileParseException("No overview block found!");
				}
			}
		}
		catch (IOException e) {
			throw new FileParseException("Parsing failed!", e);
		}
		return ret;
	}

	/**
	 * The card header's type selects the info built. Only the workshop branch builds
	 * CompanyCardInfo, which adds the company name and address. Read and parse errors become
	 * FileParseException, and so does an unlisted card type.
	 */
	private static EquipmentInfo parseCardFile(Path filePath, long timestamp) throws FileParseException {
		EquipmentInfo ret = null;

		try {

			if (timestamp == 0) {
				timestamp = CardInfo.timestampFromFileName(filePath);
			}

			CardDataInterface cardDataInterface = CardDataFactory.create(filePath.toFile().toString(), timestamp);

			cardDataInterface.read();

			// These defaults remain for control and company cards, which set only the names and
			// the number. They keep zero expiry and issue and the nation computed from the initial
			// nationNumeric.
			String cardNumber = "";
			String firstName = "";
			String sureName = "";
			long expiry = 0;
			long issue = 0;
			int nationNumeric = 0xFF;
			String registrationNation = NationCodes.fromNumeric(nationNumeric);

			EquipmentType eType = EquipmentType.UNKNOWN;

			CardInfo fileInfo;

			// card types: 1 driver, 2 workshop, 3 control, 4 company
			switch (cardDataInterface.getCardHeader().getCardType()) {
				case 1: {
					eType = EquipmentType.DRIVER_CARD;
					cardNumber = cardDataInterface.getDriverCard().getCardNumber();
					firstName = cardDataInterface.getDriverCard().getFirstName();
					sureName = cardDataInterface.getDriverCard().getSurname();
					nationNumeric = cardDataInterface.getDriverCard().getNationNumeric();
					registrationNation = NationCodes.fromNumeric(nationNumeric);
					// Expiry and issue values from the card are divided by 1000 before they are
					// stored.
					expiry = cardDataInterface.getDriverCard().getExpiryDate() / 1000;
					issue = cardDataInterface.getDriverCard().getIssueDate() / 1000;
					fileInfo = new CardInfo(eType, timestamp, registrationNation, firstName, sureName,
							cardNumber, expiry, issue);
				}
				break;

				case 2: {
					eType = EquipmentType.WORKSHOP_CARD;
					cardNumber = cardDataInterface.getWorkshopCard().getCardNumber();
					firstName = cardDataInterface.getWorkshopCard().getFirstName();
					sureName = cardDataInterface.getWorkshopCard().getSurname();
					nationNumeric = cardDataInterface.getWorkshopCard().getNationNumeric();
					registrationNation = NationCodes.fromNumeric(nationNumeric);
					expiry = cardDataInterface.getWorkshopCard().getExpiryDate() / 1000;
					issue = cardDataInterface.getWorkshopCard().getIssueDate() / 1000;
					String companyName = cardDataInterface.getWorkshopCard().getCompanyName();
					String companyAddress = cardDataInterface.getWorkshopCard().getCompanyAddress();
					fileInfo = new CompanyCardInfo(eType, timestamp, registrationNation, firstName, sureName,
							cardNumber, expiry, issue, companyName, companyAddress);
				}
				break;

				case 3: {
					eType = EquipmentType.CONTROL_CARD;
					firstName = "";
					sureName = "Authority card";
					// The card number is the identity value in lowercase hex; a value of 255 gives
					// "ff".
					cardNumber = Long.toHexString(cardDataInterface.getCardIdentity().getCardNumberValue());
					fileInfo = new CardInfo(eType, timestamp, registrationNation, firstName, sureName,
							cardNumber, expiry, issue);
				}
				break;

				case 4: {
					eType = EquipmentType.COMPANY_CARD;
					firstName = "";
					sureName = "Company card";
					cardNumber = Long.toHexString(cardDataInterface.getCardIdentity().getCardNumberValue());
					fileInfo = new CardInfo(eType, timestamp, registrationNation, firstName, sureName,
							cardNumber, expiry, issue);
				}
				break;
				default:
					throw new FileParseException("Unknown cardType");
			}

			ret = fileInfo;
		}
		catch (CardReadException | CardParseException e) {
			throw new FileParseException("Parsing error",e);
		}

		return ret;
	}

	/**
	 * Reads nothing inside the PDF; everything comes from the uppercased file name. The name holds
	 * a prefix, the VRN, an underscore-framed yyyyMMdd_HHmm stamp, then the VIN. DL_CERT_ names
	 * may add _owner after the VIN. Any other shape throws FileParseException.
	 */
	private static EquipmentInfo parseReportFile(Path filePath) throws FileParseException {
		EquipmentInfo ret = null;
		String filename = filePath.getFileName().toString().toUpperCase();
		if (filename.endsWith(".PDF")) {
			String str = filename.substring(0, filename.length() - 4);

			// find searches the whole name, and the leftmost match wins. A name starting with
			// NON_DL_CERT_ therefore matches that prefix as a whole rather than its inner
			// DL_CERT_. The VRN is whatever follows the matched prefix.
			Pattern pPrefix = Pattern.compile("(RPT_|DL_CERT_|NON_DL_CERT_|INS_)");
			Matcher mPrefix = pPrefix.matcher(str);
			if (mPrefix.find()) {
				String prefix = str.substring(mPrefix.start(), mPrefix.end());
				str = str.substring(mPrefix.end());

				// The pattern only constrains the digit shapes. Its framing underscores stay in
				// dateTime, which is why the format string below includes them.
				Pattern pDateTime = Pattern.compile("_[12][09][0-9][0-9][01][0-9][0-3][0-9]_[0-2][0-9][0-5][0-9]_");
				Matcher mDateTime = pDateTime.matcher(str);
				if (mDateTime.find()) {
					String vrn = str.substring(0, mDateTime.start());
					String dateTime = str.substring(mDateTime.start(), mDateTime.end());
					String vinOwner = str.substring(mDateTime.end());

					EquipmentType eType = EquipmentType.UNKNOWN;

					if (prefix.startsWith("RPT_")) {
						eType = EquipmentType.REP_PDF;
					}
					else if (prefix.startsWith("DL_CERT_")) {
						eType = EquipmentType.DL_CERT_PDF;
					}
					else if (prefix.startsWith("NON_DL_CERT_")) {
						eType = EquipmentType.DL_NON_CERT_PDF;
					}
					else if (prefix.startsWith("INS_")) {
						eType = EquipmentType.INSP_PDF;
					}
					else {
						throw new FileParseException("Unkonw file prefix!");
					}

					// The stamp is read as UTC, and getTime divided by 1000 gives seconds since
					// the epoch.
					DateFormat df = new SimpleDateFormat("_yyyyMMdd_HHmm_");
					df.setTimeZone(TimeZone.getTimeZone("UTC"));
					long timestamp = 0;
					try {
						timestamp = df.parse(dateTime).getTime() / 1000;
					}
					catch (ParseException e1) {
						e1.printStackTrace();
						throw new FileParseException("Unknown filename format!");
					}

					if (eType == EquipmentType.DL_CERT_PDF) {
						Pattern pOwner = Pattern.compile("_");
						Matcher mOwner = pOwner.matcher(vinOwner);
						// find(1) starts at index 1, so a leading underscore does not split the
						// text. The VIN is the text before the next underscore and the owner is
						// everything after it; "ABC_X_Y" gives VIN "ABC" and owner "X_Y".
						if (mOwner.find(1)) {
							String vin = vinOwner.substring(0, mOwner.start());
							String owner = vinOwner.substring(mOwner.end());
							// A VIN of up to 17 characters is accepted; 18 or more throws.
							if (vin.length() <= 17) {
								PdfInfo fileInfo = new PdfInfo(eType, timestamp, vin, vrn, owner);
								ret = fileInfo;
							}
							else {
								throw new FileParseException("No Vin to long!");
							}
						}
						else if (vinOwner.length() <= 17) {
							String vin = vinOwner;
							PdfInfo fileInfo = new PdfInfo(eType, timestamp, vin, vrn);
							ret = fileInfo;
						}
						else {
							throw new FileParseException("No Vin to long!");
						}
					}
					else if (vinOwner.length() <= 17) {
						String vin = vinOwner;
						PdfInfo fileInfo = new PdfInfo(eType, timestamp, vin, vrn);
						ret = fileInfo;
					}
					else {
						throw new FileParseException("No Vin to long!");
					}
				}
				else {
					throw new FileParseException("No DateTime found!");
				}

			}
			else {
				throw new FileParseException("No Prefix found!");
			}
		}
		else {
			throw new FileParseException("Unknown filename format!");
		}
		return ret;
	}

	/**
	 * Files the info into the folder for its type under a name built from the info. An ERR_ prefix
	 * on the original name is kept. copy leaves the source in place; otherwise the file is moved.
	 * Returns false when the move, copy or table insert throws FileParseException or SQLException.
	 */
	public boolean addFile(EquipmentInfo fileInfo, Path filePath, boolean copy) {
		boolean ret = true;
		try {
			Path newFile = resolveTargetPath(fileInfo,
					filePath.getFileName().toString().toUpperCase().startsWith("ERR_"));
			Path newPath = null;

			if (copy) {
				newPath = copyFile(filePath, newFile);
			}
			else {
				newPath = moveFile(filePath, newFile);
			}

			System.out.println("Add " + fileInfo.getType() + " Download: " + newPath.toString());

			// to be sure, check if this file is already handled
			DownloadBatch equipment = storage.findEquipment(fileInfo);
			// The list is checked before the lookup by new path, so an entry already queued by
			// collectNewFiles or an earlier call is neither queued nor inserted a second time.
			boolean addEntry = !equipments.contains(equipment);

			// The batch is looked up again by its filed location, so the queued entry and the
			// inserted row come from the batch that storage resolves for the new path.
			equipment = storage.findEquipment(dbType, newPath);
			storeEquipment(equipment);

			// if the fileInfo is not scheduled to be processed by another thread
			// add and notify
			if (addEntry) {
				// and equipment to list for post processing
				synchronized (equipments) {
					equipments.add(equipment);
				}

				// insert equipmentInfo into Database
				EquipmentInfo equipmentInfo = equipment.getInfo();
				EquipmentTable equipmentTable = storage.getTable(dbType);
				if (equipmentTable != null) {
					equipmentTable.insert(equipmentInfo, isSyncEnabled());
					notifyChanged();
				}
			}
			ret = true;
		}
		catch (FileParseException e) {
			e.printStackTrace();
			System.err.println("addFile 1 " + filePath.toString());
			ret = false;
		}
		catch (SQLException e) {
			e.printStackTrace();
			System.err.println("addFile 2 " + filePath.toString());
			ret = false;
		}
		return ret;
	}

	/**
	 * Uses sync value 1, the same value storeEquipment uses.
	 */
	public void addFileInfo(EquipmentInfo fileInfo) {

		addFileInfoSync(fileInfo, 1);
	}

	/**
	 * Only resolves the batch for the info and hands it to the hook with the given sync value. No
	 * file is moved and no table is written.
	 */
	public void addFileInfoSync(EquipmentInfo fileInfo, int sync) {

		// to be sure, check if this file is already handled
		DownloadBatch equipment = storage.findEquipment(fileInfo);
		storeEquipmentSync(equipment, sync);
	}

	private void storeEquipment(DownloadBatch equipment) {

		storeEquipmentSync(equipment, 1);
	}

	private void storeEquipmentSync(DownloadBatch equipment, int sync) {
		// add fileInfo to to archive
		onEquipmentStored(equipment, sync);

		// notify that the equipment is processed
		notifyChanged();
	}

	/**
	 * Hook for subclasses. It is empty here, so storing has no effect beyond notifyChanged.
	 */
	protected void onEquipmentStored(DownloadBatch equipment, int sync) {
	}

	/**
	 * Hook called after each change. It is empty here.
	 */
	protected void notifyChanged() {
	}

	/**
	 * Passed to selectAll and insert. It returns false here.
	 */
	protected boolean isSyncEnabled() {
		return false;
	}

	/**
	 * Sets one flag for each block the parser found. When activities exist, it also records the
	 * earliest and latest activity timestamps; for example, 300, 100 and 200 give min 100 and max
	 * 300. A null or empty array leaves min at Long.MAX_VALUE and max at Long.MIN_VALUE. A
	 * DeviceMasterException skips setting both.
	 */
	private static FileContent buildFileContent(DeviceMaster deviceMaster) {

		FileContent ret = new FileContent();
		if (deviceMaster.hasOverview()) {
			ret.addFlag(ContentFlag.OVERVIEW);
		}

		if (deviceMaster.hasActivities()) {
			ret.addFlag(ContentFlag.ACTIVITY);
			try {
				ActivityBlock[] activities = deviceMaster.getActivities();
				long min = Long.MAX_VALUE, max = Long.MIN_VALUE;
				if (activities != null) {
					for (ActivityBlock activity : activities) {
						long l = activity.getTimestamp();
						min = (min < l) ? min : l;
						max = (max > l) ? max : l;
					}
				}
				ret.setMinTime(min);
				ret.setMaxTime(max);
			}
			catch (DeviceMasterException e) {
				e.printStackTrace();
			}
		}

		if (deviceMaster.hasEventsAndFaults()) {
			ret.addFlag(ContentFlag.EVENTS_AND_FAULTS);
		}

		if (deviceMaster.hasDetailedSpeedBlock()) {
			ret.addFlag(ContentFlag.DETAILED_SPEED);
		}

		if (deviceMaster.hasTechnicalData()) {
			ret.addFlag(ContentFlag.TECHNICAL_DATA);
		}

		if (deviceMaster.hasSva()) {
			ret.addFlag(ContentFlag.SVA);
		}
		return ret;
	}

	/**
	 * Returns the resulting absolute path. If the destination exists and is a different file, a
	 * counter is inserted before the extension until a name is free: A.DDD, then A_1.DDD, then
	 * A_2.DDD. If the destination is the source itself, nothing moves and the source path is
	 * returned. Any failure, including a name without a dot, becomes FileParseException.
	 */
	private static Path moveFile(Path source, Path destination) throws FileParseException {
		Path ret = source.toAbsolutePath();
		Path ziel = destination.toAbsolutePath();

		try {
			if (!Files.exists(ziel)) {
				String sourceDrive = source.toAbsolutePath().getRoot().toString();
				String destDrive = destination.toAbsolutePath().getRoot().toString();
				// ATOMIC_MOVE fails between different file stores. The roots are therefore
				// compared, case-insensitively, to choose copy-then-delete when the drives differ.
				if (sourceDrive.equalsIgnoreCase(destDrive)) {
					ret = Files.move(source, ziel, StandardCopyOption.ATOMIC_MOVE);
				}
				else {
					ret = Files.copy(source, ziel, StandardCopyOption.COPY_ATTRIBUTES);
					Files.deleteIfExists(source);
				}
			}
			else {
				if (!Files.isSameFile(source, ziel)) {
					Path parent = ziel.getParent();
					String fileName = ziel.getFileName().toString();

					int index = fileName.lastIndexOf('.');
					String prefix = fileName.substring(0, index);
					String suffix = fileName.substring(index);
					int i = 1;

					// The loop also stops when a candidate is the source itself. The check after
					// it then skips the move, and the source path is returned.
					while (Files.exists(ziel) && !Files.isSameFile(source, ziel)) {
						ziel = parent.resolve(prefix + "_" + Integer.toString(i) + suffix);
						++i;
					}
					if (!Files.exists(ziel)) {
						String sourceDrive = source.toAbsolutePath().getRoot().toString();
						String destDrive = destination.toAbsolutePath().getRoot().toString();
						if (sourceDrive.equalsIgnoreCase(destDrive)) {
							ret = Files.move(source, ziel, StandardCopyOption.ATOMIC_MOVE);
						}
						else {
							ret = Files.copy(source, ziel, StandardCopyOption.COPY_ATTRIBUTES);
							Files.deleteIfExists(source);
						}
					}
				}
			}
		}
		catch (Exception e) {
			System.out.println(source);
			System.out.println(destination);
			e.printStackTrace();
			throw new FileParseException("file can't be moved: " + source.toString() + " " + destination.toString(),
					e);
		}

		return ret;
	}

	/**
	 * Uses the same renaming as moveFile, but the source stays in place and a plain copy is made
	 * whatever the drive.
	 */
	private static Path copyFile(Path source, Path destination) throws FileParseException {
		Path ret = source.toAbsolutePath();
		Path ziel = destination.toAbsolutePath();

		try {
			if (!Files.exists(ziel)) {
				ret = Files.copy(source, ziel, StandardCopyOption.COPY_ATTRIBUTES);
			}
			else {
				if (!Files.isSameFile(source, ziel)) {
					Path parent = ziel.getParent();
					String fileName = ziel.getFileName().toString();

					int index = fileName.lastIndexOf('.');
					String prefix = fileName.substring(0, index);
					String suffix = fileName.substring(index);
					int i = 1;

					while (Files.exists(ziel) && !Files.isSameFile(source, ziel)) {
						ziel = parent.resolve(prefix + "_" + Integer.toString(i) + suffix);
						++i;
					}
					if (!Files.exists(ziel)) {
						ret = Files.copy(source, ziel, StandardCopyOption.COPY_ATTRIBUTES);
					}
				}
			}
		}
		catch (Exception e) {
			System.out.println(source);
			System.out.println(destination);
			e.printStackTrace();
			throw new FileParseException("file can't be copied: " + source.toString() + " " + destination.toString(),
					e);
		}

		return ret;
	}

	/**
	 * Picks the working folder by type and falls back to quarantine for any type not listed, such
	 * as UNKNOWN. The name comes from the info under the manager's current filename scheme, with
	 * ERR_ prepended when errorFile is set.
	 */
	private Path resolveTargetPath(EquipmentInfo equipmentInfo, boolean errorFile) {
		Path path = quarantinePath;
		switch (equipmentInfo.getType()) {
			case COMPANY_CARD:
			case CONTROL_CARD:
			case WORKSHOP_CARD:
			case DRIVER_CARD:
				path = this.cardDownloadPath;
				break;

			case QUICKCKECK:
				path = this.quickCheckPath;
			break;

			case  MASSMEMORY:
			case  SVA_DOWNLOAD:
				path = this.downloadPath;
			break;

			case DL_CERT_PDF:
			case DL_NON_CERT_PDF:
			case INSP_PDF:
			case REP_PDF:
				path = this.reportsPath;
			break;
		}
		String fileName = (errorFile ? "ERR_" : "") + equipmentInfo.buildFileName(EquipmentManager.getFilenameScheme());

		return path.resolve(fileName);
	}

	/**
	 * Re-parses a file whose type is already known. Mass-memory and report types ignore the
	 * timestamp, and card types derive it from the name when it is zero. UNKNOWN and unlisted
	 * types throw.
	 */
	public static EquipmentInfo parseFile(EquipmentType type, Path path, long timestamp) throws FileParseException {

		switch (type) {
			case COMPANY_CARD:
			case CONTROL_CARD:
			case WORKSHOP_CARD:
			case DRIVER_CARD:
				return parseCardFile(path, timestamp);

			case QUICKCKECK:
			case MASSMEMORY:
			case SVA_DOWNLOAD:
				return parseMassMemory(path);

			case DL_CERT_PDF:
			case DL_NON_CERT_PDF:
			case INSP_PDF:
			case REP_PDF:
				return parseReportFile(path);

			case UNKNOWN:
			default:
				break;
		}
		throw new FileParseException("Unknown Type");
	}

	/**
	 * Waits for the archive's third step, then handles each entry while holding the list lock, so
	 * another thread's add in addFile waits until the pass ends. Entries with an archive id are
	 * stored with sync value 1. Other entries are rescanned into the archive from their first path
	 * when not synced, or stored with sync value 4 when synced.
	 */
	protected void processPendingEquipment() {

		latches.awaitArchiveStep3();

		synchronized (equipments) {
			if (!equipments.isEmpty()) {

				for (Iterator iterator = equipments.iterator(); iterator.hasNext();) {
					DownloadBatch equipment = (DownloadBatch) iterator.next();
					// archive entries are stored directly

					if (!equipment.containsId(DbType.DB_TYPE_ARCHIVE)) {

						if (!equipment.isSynced()) {
							// The status drops back to SCANNING during the archive scan. run sets
							// ONLINE again after this pass.
							storage.setStatus(dbType, DbStatus.SCANNING);
							storage.scanArchiveFile(equipment.getInfo(), equipment.getAllPaths()[0]);
							storeEquipment(equipment);
						}
						else {
							storeEquipmentSync(equipment, 4);
						}
					}
					else {
						storeEquipment(equipment);
					}
				}
			}
		}
	}

	// update the sync state of table entries whose equipment is not for this db type or has another sequence number
	protected void syncDatabase() throws SQLException {

		ArrayList dbValues;
		EquipmentInfo equipmentInfo;
		DownloadBatch equipment;

		// Unlike loadStoredEquipment, this has no null check on the table, so a missing table
		// throws here.
		dbValues = storage.getTable(dbType).selectAll(isSyncEnabled());

		Iterator it = dbValues.iterator();
		while (it.hasNext()) {
			equipmentInfo = (EquipmentInfo) it.next();
			// Rows whose info storage does not resolve are left as they are.
			equipment = storage.lookupEquipment(equipmentInfo);
			if (equipment != null) {

				if (!equipment.containsId(dbType)) {
					storage.getTable(dbType).updateSync(equipmentInfo.getId(), 2);
				}
				else {
					// compare seqnr and if outdated update it
					if (equipment.getInfo().getId() != equipmentInfo.getId()) {
						storage.getTable(dbType).updateSync(equipmentInfo.getId(), 3);
					}
				}
			}
		}
	}
}
