/*
 * Exercises the equipment storage end to end on three in-memory Derby databases and three
 * temporary folder roots. A one-time setup writes raw vehicle-unit downloads, a driver card image,
 * a certificate PDF and a broken file. It then starts the storage, whose scan renames and moves
 * each file, copies it to the archive and records it. The ordered tests share that state: the
 * scan's result and a restart, queries on the stored rows, file names under each naming scheme,
 * and replacing a duplicate. A last test makes a separate start in which the archive table cannot
 * be read.
 */
package equipment.store;

import static org.junit.jupiter.api.Assertions.*;

import app.cache.DbStatus;
import app.cache.EquipmentManager;
import app.equipment.*;
import app.filter.*;
import config.OptionStore;
import config.PathConstants;
import config.ServiceType;
import database.DbType;
import parser.FileParseException;
import records.PdfRecord;
import service.OptionChangeEvent;

import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.sql.DriverManager;
import java.time.Instant;
import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.*;

/** The folder scan of the three storage roots into their equipment tables, and the queries on it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EquipmentStoreTest {

	/**
	 * Epoch seconds; the stored file names carry this as day and time, and TIME + 7200 appears as
	 * the 1015 quick check two hours later.
	 */
	static final long TIME = Instant.parse("2024-03-05T08:15:00Z").getEpochSecond();
	static final String VIN = "WDB96340310123456", VRN = "B-AB 123", CARD = "DF00001234560000";
	static final String VIN2 = "WDB96340310654321", VRN2 = "M-XY 9";
	static final String CERT = "Reports/DL_CERT_" + VRN + "_20240305_0930_" + VIN + "_OWNER.PDF";
	/**
	 * Shared by all tests, which run in the given Order; later tests rely on the files and rows
	 * that earlier ones leave.
	 */
	static Path root, archive, download, sdcard;
	static EquipmentRegistry registry;

	@BeforeAll
	static void scan() throws Exception {
		root = Files.createTempDirectory("equipment");
		archive = Files.createDirectories(root.resolve("archive"));
		download = Files.createDirectories(root.resolve("download"));
		sdcard = Files.createDirectories(root.resolve("sdcard"));
		// Every file starts under the download subfolder of its root, and the scan moves each one
		// to a name and folder of its own.
		write(download.resolve("download/vu.DDD"), vuDownload(VIN, VRN, TIME, true));
		write(download.resolve("download/C_DF000012345600_D_20240305_0815.TGD"), cardImage());
		// The scan drops the leading word and upper-cases the name, storing the file as CERT under
		// Reports.
		write(download.resolve("download/scan DL_CERT_" + VRN + "_20240305_0930_" + VIN + "_Owner.pdf"), new byte[] { '%' });
		// This holds only the block tag and one more byte, so it cannot be parsed and ends up in
		// the quarantine folder.
		write(download.resolve("download/broken.DDD"), new byte[] { 0x76, 0x01, 0 });
		// Without an activity block this download is classed as a quick check; it is two hours
		// later than the same vehicle's full download.
		write(archive.resolve("download/qc.DDD"), vuDownload(VIN, VRN, TIME + 7200, false));
		write(archive.resolve("download/other.DDD"), vuDownload(VIN2, VRN2, TIME - 86400, true));
		start();
	}

	/** Starts the equipment storage on the three databases and storage folders, as the program does. */
	static void start() throws Exception {
		// init hands over the listener, which then gets one connection per database type; the
		// lambda wraps checked exceptions because it cannot throw them.
		EquipmentManager.init(listener -> {
			registry = (EquipmentRegistry) listener;
			for (DbType type : DbType.values()) {
				try {
					// A Derby in-memory database keeps its tables for the life of the JVM, so a
					// second call of start reopens the same rows.
					listener.onDatabaseOpened(DriverManager.getConnection("jdbc:derby:memory:eq" + type.ordinal() + ";create=true"), 1, type);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		// The runtime option store holds the three roots, and the change event sent with it is
		// what starts the scan.
		OptionStore runtime = new OptionStore(ServiceType.RUNTIME, root.resolve("runtime.properties"));
		runtime.setString(PathConstants.ARCHIVE_PATH.name(), archive.toString());
		runtime.setString(PathConstants.DOWNLOAD_PATH.name(), download.toString());
		runtime.setString(PathConstants.SDCARD_PATH.name(), sdcard.toString());
		registry.onEvent(new OptionChangeEvent(runtime, ServiceType.RUNTIME));
		// The test polls for the scan every 100 ms for at most 30 s, until the archive has at
		// least five rows and all three databases are online. After a timeout it carries on, and
		// the assertions then report what was reached.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end && (types(DbType.DB_TYPE_ARCHIVE).size() < 5
				|| Arrays.stream(DbType.values()).anyMatch(t -> EquipmentManager.getStatus(t) != DbStatus.ONLINE))) {
			Thread.sleep(100);
		}
	}

	@Test
	@Order(1)
	void scanStoresEachFileUnderItsNameAndCopiesItToTheArchive() throws Exception {
		// The second pass runs after a restart on the same databases and folders, and it must find
		// the same rows and files.
		for (int run = 0; run < 2; run++) {
			List<String> stored = List.of("DL_CERT_PDF", "DRIVER_CARD", "MASSMEMORY");
			assertEquals(stored, types(DbType.DB_TYPE_DOWNLOAD));
			// Besides copies of the three download rows, the archive holds the second vehicle's
			// download and the quick check.
			assertEquals(List.of("DL_CERT_PDF", "DRIVER_CARD", "MASSMEMORY", "MASSMEMORY", "QUICKCKECK"), types(DbType.DB_TYPE_ARCHIVE));
			for (String name : List.of("download/M_20240305_0815_" + VRN + "_" + VIN + ".DDD", CERT,
					"CardDownload/C_20240305_0815_J_Smith_DF000012345600.DDD")) {
				assertTrue(Files.exists(download.resolve(name)), name);
				assertTrue(Files.exists(archive.resolve(name)), name);
			}
			assertTrue(Files.exists(archive.resolve("quickcheck/M_20240305_1015_" + VRN + "_" + VIN + ".DDD")));
			// Of the files written under download/download only the renamed vehicle download stays
			// there; the card, the PDF and the broken file were moved away.
			try (var left = Files.list(download.resolve("download"))) {
				assertEquals(1, left.count());
			}
			try (var quarantined = Files.list(download.resolve("quarantine"))) {
				assertEquals(List.of(true), quarantined.map(p -> p.toString().endsWith("broken.DDD")).collect(Collectors.toList()));
			}
			for (DbType type : DbType.values()) {
				assertEquals(DbStatus.ONLINE, EquipmentManager.getStatus(type));
			}
			// a restart finds the stored files from the tables and adds no row
			start();
		}
	}

	@Test
	@Order(2)
	void queriesSelectByVehicleCardAndDay() {
		Collection<EquipmentBatch> found = EquipmentManager.findEquipmentList(
				new VehicleQuery(new TypeFilter(true, EquipmentType.MASSMEMORY), new PdfRecord(VIN, "", 0)));
		assertEquals(1, found.size());
		assertEquals(2, found.iterator().next().getBatches().get(0).getAllPaths().length);
		// A record with another VIN but the same VRN finds nothing.
		assertTrue(EquipmentManager.findEquipmentList(
				new VehicleQuery(new TypeFilter(EquipmentType.MASSMEMORY), new PdfRecord("OTHER", VRN, 0))).isEmpty());
		// per day, the vehicle's download, quick check and certificate form one group
		found = EquipmentManager.findEquipmentList(new SearchFilter(new NonCardFilter(), VIN, SearchFilter.SearchType.SEARCH_VIN));
		assertEquals(1, found.size());
		assertEquals(3, found.iterator().next().getChildren().size());
		assertEquals(1, EquipmentManager.findEquipmentList(new SearchFilter(new NonCardFilter(), VRN2, SearchFilter.SearchType.SEARCH_VRN)).size());
		assertEquals(1, EquipmentManager.findEquipmentList(new SearchFilter(new TypeFilter(EquipmentType.DRIVER_CARD), CARD, SearchFilter.SearchType.SEARCH_CARD_NUMBER)).size());
		// Card owners are searched as surname, a comma and a space, then first name.
		assertEquals(1, EquipmentManager.findEquipmentList(new SearchFilter(new TypeFilter(EquipmentType.DRIVER_CARD), "Smith, John", SearchFilter.SearchType.SEARCH_CARD_OWNER)).size());
		// A card number finds nothing once cards are filtered out.
		assertTrue(EquipmentManager.findEquipmentList(new SearchFilter(new NonCardFilter(), CARD, SearchFilter.SearchType.SEARCH_CARD_NUMBER)).isEmpty());
		// the newest download of each vehicle
		List<String> newest = new ArrayList<>();
		found = EquipmentManager.findEquipmentList(new NewestFilter(new TypeFilter(EquipmentType.MASSMEMORY, EquipmentType.QUICKCKECK)));
		for (EquipmentBatch batch : found) {
			assertEquals(1, batch.getBatches().size());
			newest.add(batch.getBatches().get(0).getInfo().toString());
		}
		// For the first vehicle, the 10:15 quick check is newer than the 08:15 download, so it is
		// the entry returned. For the second vehicle the only entry is its download of the day
		// before.
		assertEquals(List.of("M_20240305_1015_" + VRN + "_" + VIN + ".DDD", "M_20240304_0815_" + VRN2 + "_" + VIN2 + ".DDD"), newest);
		CardInfo card = new CardInfo(EquipmentType.DRIVER_CARD, TIME + 60, "D", "John", "Smith", CARD, 0, 0);
		// The card record's time is 60 s later than the stored card's; with the flag true the card
		// is still found, with false nothing is.
		assertEquals(1, EquipmentManager.findEquipmentList(new ContainerEquipmentFilter(card.toRecord(true), true)).size());
		assertTrue(EquipmentManager.findEquipmentList(new ContainerEquipmentFilter(card.toRecord(false), false)).isEmpty());
		TreeSet<String> numbers = new TreeSet<>(), owners = new TreeSet<>();
		// Fills both sorted sets, one with each stored card's number and one with its owner.
		EquipmentManager.fillCardLists(new TypeFilter(EquipmentType.DRIVER_CARD), numbers, owners);
		assertEquals(Set.of(CARD), numbers);
		assertEquals(Set.of("Smith, John"), owners);
	}

	@Test
	@Order(3)
	void namesOfEverySchemeFindTheStoredEntry() {
		assertEquals(FileNameScheme.FILENAME_SCHEME_EUR, EquipmentManager.getFilenameScheme());
		CardInfo card = new CardInfo(EquipmentType.DRIVER_CARD, TIME, "D", "John", "Smith", CARD, 0, 0);
		VehicleUnitInfo vu = new VehicleUnitInfo(EquipmentType.MASSMEMORY, TIME, "D", VIN, VRN, new FileContent());
		PdfInfo pdf = new PdfInfo(EquipmentType.REP_PDF, TIME, VIN, VRN);
		// The expected vehicle-unit and card names under each scheme, joined by a space in the
		// same way the loop builds them.
		Map<FileNameScheme, String> names = Map.of(
				FileNameScheme.FILENAME_SCHEME_EUR, "M_20240305_0815_" + VRN + "_" + VIN + ".DDD C_20240305_0815_J_Smith_DF000012345600.DDD",
				FileNameScheme.FILENAME_SCHEME_FRANCE, "D__" + VRN + "_____2403050815.V1B D__DF0000123456002403050815.C1B",
				FileNameScheme.FILENAME_SCHEME_SPAIN, "V_" + VRN + "_D_20240305_0815.TGD C_DF000012345600_D_20240305_0815.TGD");
		DownloadBatch stored = registry.lookupEquipment(vu);
		String eur = vu.buildFileName(FileNameScheme.FILENAME_SCHEME_EUR);
		for (FileNameScheme scheme : FileNameScheme.values()) {
			assertEquals(names.get(scheme), vu.buildFileName(scheme) + " " + card.buildFileName(scheme));
			assertEquals("RPT_" + VRN + "_20240305_0815_" + VIN + ".PDF", pdf.buildFileName(scheme));
			// The card time is read back from the card name of every scheme.
			assertEquals(TIME, CardInfo.timestampFromFileName(Paths.get(card.buildFileName(scheme))), scheme.name());
			// An SD card path under any scheme's name resolves to the very batch stored for the
			// download (assertSame), not to an equal copy.
			assertSame(stored, registry.findEquipment(DbType.DB_TYPE_SDCARD, root.resolve(vu.buildFileName(scheme))));
		}
		// An err_ prefix and a _2 counter with a lowercase extension still match, while a name one
		// minute off matches nothing.
		assertSame(stored, registry.findEquipment(DbType.DB_TYPE_SDCARD, root.resolve("err_" + eur.replace(".DDD", "_2.ddd"))));
		assertNull(registry.findEquipment(DbType.DB_TYPE_SDCARD, root.resolve("M_20240305_0816_" + VRN + "_" + VIN + ".DDD")));
	}

	@Test
	@Order(4)
	void aDuplicateIsRefusedUnlessReplaced() throws Exception {
		Path again = write(root.resolve("again.DDD"), vuDownload(VIN, VRN, TIME, true));
		FileParseException e = assertThrows(FileParseException.class,
				() -> EquipmentManager.addEquipmentSafe(EquipmentType.MASSMEMORY, again, 0, false));
		// Without the replace flag, the same vehicle and time as the stored download is refused.
		assertEquals("Entry already exist", e.getMessage());
		Path quickCheck = archive.resolve("quickcheck/M_20240305_1015_" + VRN + "_" + VIN + ".DDD");
		assertTrue(Files.exists(quickCheck));
		assertTrue(Files.exists(download.resolve("download/M_20240305_0815_" + VRN + "_" + VIN + ".DDD")));
		EquipmentManager.addEquipmentSafe(EquipmentType.MASSMEMORY, again, 0, true);
		// the vehicle's other equipment of that day was deleted, the new download stored everywhere
		assertFalse(Files.exists(quickCheck));
		for (Path base : List.of(archive, download, sdcard)) {
			assertTrue(Files.exists(base.resolve("download/M_20240305_0815_" + VRN + "_" + VIN + ".DDD")));
		}
	}

	@Test
	@Order(5)
	void theDownloadIsScannedWhenTheArchiveTableCannotBeRead() throws Exception {
		// A separate root and databases named broken, so this start shares nothing with the
		// earlier tests.
		Path base = Files.createTempDirectory("broken");
		write(base.resolve("download/download/vu.DDD"), vuDownload(VIN2, VRN2, TIME, true));
		EquipmentManager.init(listener -> {
			registry = (EquipmentRegistry) listener;
			for (DbType type : DbType.values()) {
				try {
					var db = DriverManager.getConnection("jdbc:derby:memory:broken" + type.ordinal() + ";create=true");
					if (type == DbType.DB_TYPE_ARCHIVE) {
						// a table of that name whose rows lack the equipment columns
						db.createStatement().execute("CREATE TABLE TBL_EQUIPMENT (ID INTEGER)");
						// With one row present, reading the table meets a row that lacks the
						// equipment columns.
						db.createStatement().execute("INSERT INTO TBL_EQUIPMENT VALUES (1)");
					}
					listener.onDatabaseOpened(db, 1, type);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		OptionStore runtime = new OptionStore(ServiceType.RUNTIME, base.resolve("runtime.properties"));
		for (String folder : List.of("archive", "download", "sdcard")) {
			// Option names built from the folder names equal the PathConstants names used in
			// start, such as ARCHIVE_PATH.
			runtime.setString(folder.toUpperCase() + "_PATH", Files.createDirectories(base.resolve(folder)).toString());
		}
		registry.onEvent(new OptionChangeEvent(runtime, ServiceType.RUNTIME));
		// Waits up to 20 s, in 100 ms steps, for the download database alone.
		for (int i = 0; i < 200 && EquipmentManager.getStatus(DbType.DB_TYPE_DOWNLOAD) != DbStatus.ONLINE; i++) {
			Thread.sleep(100);
		}
		// The unreadable archive stays offline, while the download root is still scanned and
		// stored.
		assertEquals(DbStatus.OFFLINE, EquipmentManager.getStatus(DbType.DB_TYPE_ARCHIVE));
		assertEquals(DbStatus.ONLINE, EquipmentManager.getStatus(DbType.DB_TYPE_DOWNLOAD));
		assertEquals(List.of("MASSMEMORY"), types(DbType.DB_TYPE_DOWNLOAD));
		assertTrue(Files.exists(base.resolve("download/download/M_20240305_0815_" + VRN2 + "_" + VIN2 + ".DDD")));
	}

	/**
	 * Returns the type names of every row in a table, sorted so that comparisons ignore row order.
	 */
	static List<String> types(DbType type) throws Exception {
		EquipmentTable table = registry.getTable(type);
		List<String> ret = new ArrayList<>();
		for (Object info : table.selectAll(false)) {
			ret.add(((EquipmentInfo) info).getType().name());
		}
		Collections.sort(ret);
		return ret;
	}

	static Path write(Path file, byte[] data) throws Exception {
		Files.createDirectories(file.getParent());
		return Files.write(file, data);
	}

	/** An overview block (TREP 01) and, for a full download, one activity day (TREP 02). */
	static byte[] vuDownload(String vin, String vrn, long time, boolean activity) {
		// 623 bytes of overview block, plus 144 bytes for the activity day of a full download.
		byte[] data = new byte[623 + (activity ? 144 : 0)];
		data[0] = 0x76;
		data[1] = 0x01;
		// The VIN at 390 takes 17 bytes and ends before 407; the VRN at 409 is blank-padded to 13
		// bytes.
		put(data, 390, vin.getBytes(StandardCharsets.ISO_8859_1));
		data[407] = 13;
		data[408] = 1;
		put(data, 409, String.format("%-13s", vrn).getBytes(StandardCharsets.ISO_8859_1));
		// The download time, written big-endian at offset 422.
		putInt(data, 422, time);
		if (activity) {
			data[623] = 0x76;
			data[624] = 0x02;
			// The activity day is the download time cut to midnight UTC, that is, the time minus
			// its remainder modulo 86400 s.
			putInt(data, 625, time - time % 86400);
		}
		return data;
	}

	/** EF Application_Identification and EF Identification of a driver card. */
	static byte[] cardImage() {
		// Two blocks, each a 5-byte header followed by its body of 10 and then 143 bytes; each
		// header ends with its body length.
		byte[] data = new byte[5 + 10 + 5 + 143];
		put(data, 0, new byte[] { 0x05, 0x01, 0, 0, 10, 1 });
		put(data, 15, new byte[] { 0x05, 0x20, 0, 0, (byte) 143, 13 });
		put(data, 21, CARD.getBytes(StandardCharsets.ISO_8859_1));
		// The identification body starts at 20, so the driver-layout offsets 65 and 101 used in
		// IdentificationTest land at 85 and 121. Each holds code page 1, then the surname or first
		// name.
		data[85] = 1;
		put(data, 86, "Smith".getBytes(StandardCharsets.ISO_8859_1));
		data[121] = 1;
		put(data, 122, "John".getBytes(StandardCharsets.ISO_8859_1));
		return data;
	}

	static void put(byte[] data, int at, byte[] bytes) {
		System.arraycopy(bytes, 0, data, at, bytes.length);
	}

	static void putInt(byte[] data, int at, long value) {
		for (int i = 0; i < 4; i++) {
			// Writes the low 32 bits most significant byte first: byte at+0 takes bits 24 to 31,
			// and at+3 takes bits 0 to 7.
			data[at + i] = (byte) (value >> (24 - 8 * i));
		}
	}
}
