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
import service.WorkshopCardFileInfo;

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

	static final long TIME = Instant.parse("2024-03-05T08:15:00Z").getEpochSecond();
	static final String VIN = "WDB96340310123456", VRN = "B-AB 123", CARD = "DF00001234560000";
	static Path root, archive, download, sdcard;
	static EquipmentRegistry registry;

	@BeforeAll
	static void scan() throws Exception {
		root = Files.createTempDirectory("equipment");
		archive = Files.createDirectories(root.resolve("archive"));
		download = Files.createDirectories(root.resolve("download"));
		sdcard = Files.createDirectories(root.resolve("sdcard"));
		write(download.resolve("download/vu.DDD"), vuDownload(VIN, TIME, true));
		write(archive.resolve("download/qc.DDD"), vuDownload(VIN, TIME + 7200, false));
		write(archive.resolve("CardDownload/C_20240305_0815_J_Smith_DF000012345600.DDD"), cardImage());
		write(download.resolve("Reports/RPT_" + VRN + "_20240305_0930_" + VIN + ".PDF"), new byte[] { '%' });
		write(download.resolve("download/broken.DDD"), new byte[] { 0x76, 0x01, 0 });
		EquipmentManager.init(listener -> {
			registry = (EquipmentRegistry) listener;
			for (DbType type : DbType.values()) {
				try {
					listener.onDatabaseOpened(DriverManager.getConnection("jdbc:derby:memory:eq" + type.ordinal() + ";create=true"), 1, type);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		OptionStore runtime = new OptionStore(ServiceType.RUNTIME, root.resolve("runtime.properties"));
		runtime.setString(PathConstants.ARCHIVE_PATH.name(), archive.toString());
		runtime.setString(PathConstants.DOWNLOAD_PATH.name(), download.toString());
		runtime.setString(PathConstants.SDCARD_PATH.name(), sdcard.toString());
		registry.onEvent(new WorkshopCardFileInfo(runtime, ServiceType.RUNTIME));
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end && (types(DbType.DB_TYPE_ARCHIVE).size() < 4
				|| Arrays.stream(DbType.values()).anyMatch(t -> EquipmentManager.getStatus(t) != DbStatus.ONLINE))) {
			Thread.sleep(100);
		}
	}

	@Test
	@Order(1)
	void scanStoresEachFileUnderItsNameAndCopiesItToTheArchive() throws Exception {
		assertEquals(List.of("DRIVER_CARD", "MASSMEMORY", "QUICKCKECK", "REP_PDF"), types(DbType.DB_TYPE_ARCHIVE));
		assertEquals(List.of("MASSMEMORY", "REP_PDF"), types(DbType.DB_TYPE_DOWNLOAD));
		String vu = "download/M_20240305_0815_" + VRN + "_" + VIN + ".DDD";
		assertTrue(Files.exists(download.resolve(vu)));
		assertTrue(Files.exists(archive.resolve(vu)));
		assertTrue(Files.exists(archive.resolve("quickcheck/M_20240305_1015_" + VRN + "_" + VIN + ".DDD")));
		assertTrue(Files.exists(archive.resolve("CardDownload/C_20240305_0815_J_Smith_DF000012345600.DDD")));
		assertTrue(Files.exists(archive.resolve("Reports/RPT_" + VRN + "_20240305_0930_" + VIN + ".PDF")));
		assertFalse(Files.exists(download.resolve("download/vu.DDD")));
		try (var quarantined = Files.list(download.resolve("quarantine"))) {
			assertEquals(List.of(true), quarantined.map(p -> p.toString().endsWith("broken.DDD")).collect(Collectors.toList()));
		}
	}

	@Test
	@Order(2)
	void queriesSelectByVehicleCardAndDay() {
		Collection<EquipmentBatch> found = EquipmentManager.findEquipmentList(
				new VehicleQuery(new TypeFilter(true, EquipmentType.MASSMEMORY), new PdfRecord(VIN, "", 0)));
		assertEquals(1, found.size());
		assertEquals(2, found.iterator().next().getBatches().get(0).getAllPaths().length);
		assertTrue(EquipmentManager.findEquipmentList(
				new VehicleQuery(new TypeFilter(EquipmentType.MASSMEMORY), new PdfRecord("OTHER", VRN, 0))).isEmpty());
		// per day, the vehicle's download, quick check and report form one group
		found = EquipmentManager.findEquipmentList(new SearchFilter(new NonCardFilter(), VRN, SearchFilter.SearchType.SEARCH_VRN));
		assertEquals(1, found.size());
		assertEquals(3, found.iterator().next().getChildren().size());
		CardInfo card = new CardInfo(EquipmentType.DRIVER_CARD, TIME + 60, "D", "John", "Smith", CARD, 0, 0);
		assertEquals(1, EquipmentManager.findEquipmentList(new ContainerEquipmentFilter(card.toRecord(true), true)).size());
		assertTrue(EquipmentManager.findEquipmentList(new ContainerEquipmentFilter(card.toRecord(false), false)).isEmpty());
		TreeSet<String> numbers = new TreeSet<>(), owners = new TreeSet<>();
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
		DownloadBatch stored = registry.lookupEquipment(vu);
		String eur = vu.buildFileName(FileNameScheme.FILENAME_SCHEME_EUR);
		for (FileNameScheme scheme : FileNameScheme.values()) {
			assertEquals(TIME, CardInfo.timestampFromFileName(Paths.get(card.buildFileName(scheme))), scheme.name());
			assertSame(stored, registry.findEquipment(DbType.DB_TYPE_SDCARD, root.resolve(vu.buildFileName(scheme))));
		}
		assertSame(stored, registry.findEquipment(DbType.DB_TYPE_SDCARD, root.resolve("err_" + eur.replace(".DDD", "_2.ddd"))));
		assertNull(registry.findEquipment(DbType.DB_TYPE_SDCARD, root.resolve("M_20240305_0816_" + VRN + "_" + VIN + ".DDD")));
	}

	@Test
	@Order(4)
	void aDuplicateIsRefusedUnlessReplaced() throws Exception {
		Path again = write(root.resolve("again.DDD"), vuDownload(VIN, TIME, true));
		FileParseException e = assertThrows(FileParseException.class,
				() -> EquipmentManager.addEquipmentSafe(EquipmentType.MASSMEMORY, again, 0, false));
		assertEquals("Entry already exist", e.getMessage());
		Path quickCheck = archive.resolve("quickcheck/M_20240305_1015_" + VRN + "_" + VIN + ".DDD");
		EquipmentManager.addEquipmentSafe(EquipmentType.MASSMEMORY, again, 0, true);
		// the vehicle's other equipment of that day was deleted, the new download stored everywhere
		assertFalse(Files.exists(quickCheck));
		for (Path base : List.of(archive, download, sdcard)) {
			assertTrue(Files.exists(base.resolve("download/M_20240305_0815_" + VRN + "_" + VIN + ".DDD")));
		}
	}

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
	static byte[] vuDownload(String vin, long time, boolean activity) {
		byte[] data = new byte[623 + (activity ? 144 : 0)];
		data[0] = 0x76;
		data[1] = 0x01;
		put(data, 390, vin.getBytes(StandardCharsets.ISO_8859_1));
		data[407] = 13;
		data[408] = 1;
		put(data, 409, String.format("%-13s", VRN).getBytes(StandardCharsets.ISO_8859_1));
		putInt(data, 422, time);
		if (activity) {
			data[623] = 0x76;
			data[624] = 0x02;
			putInt(data, 625, time - time % 86400);
		}
		return data;
	}

	/** EF Application_Identification and EF Identification of a driver card. */
	static byte[] cardImage() {
		byte[] data = new byte[5 + 10 + 5 + 143];
		put(data, 0, new byte[] { 0x05, 0x01, 0, 0, 10, 1 });
		put(data, 15, new byte[] { 0x05, 0x20, 0, 0, (byte) 143, 13 });
		put(data, 21, CARD.getBytes(StandardCharsets.ISO_8859_1));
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
			data[at + i] = (byte) (value >> (24 - 8 * i));
		}
	}
}
