package ui.usercard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.cache.EquipmentManager;
import app.equipment.CardInfo;
import calibration.CalibrationRecord;
import config.OptionStore;
import config.PathConstants;
import config.ServiceType;
import database.DbType;
import equipment.store.EquipmentRegistry;
import ident.Identification;
import listener.ReaderEvent;
import pcsc.CardImageTerminal;
import service.WorkshopCardFileInfo;
import valrotix.reader.CardReader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UserNameStoreTest {

    static Path root;

    /** Hands in-memory databases and a temporary storage folder to the store and the equipment manager. */
    @BeforeAll
    static void openDatabases(@TempDir Path dir) throws Exception {
        root = dir;
        UserNameStore.getInstance().onDatabaseOpened(DriverManager.getConnection("jdbc:derby:memory:usercard;create=true"), 0,
                DbType.DB_TYPE_DOWNLOAD);
        OptionStore runtime = new OptionStore(ServiceType.RUNTIME, root.resolve("runtime.properties"));
        for (PathConstants path : new PathConstants[] { PathConstants.ARCHIVE_PATH, PathConstants.DOWNLOAD_PATH, PathConstants.SDCARD_PATH }) {
            runtime.setString(path.name(), Files.createDirectories(root.resolve(path.name())).toString());
        }
        EquipmentManager.init(listener -> {
            try {
                for (DbType type : DbType.values()) {
                    listener.onDatabaseOpened(DriverManager.getConnection("jdbc:derby:memory:usercard" + type.ordinal() + ";create=true"), 1, type);
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            ((EquipmentRegistry) listener).onEvent(new WorkshopCardFileInfo(runtime, ServiceType.RUNTIME));
        });
    }

    static long count(String name) {
        return UserNameStore.getUserNames().stream().filter(n -> ((String) n).equalsIgnoreCase(name)).count();
    }

    @Test
    void namesAreStoredTrimmedAndOnceWhateverTheirCase() {
        UserNameStore.addUserName("  Bert, Meier ");
        UserNameStore.addUserName("BERT, MEIER");
        UserNameStore.addUserName("   ");
        assertEquals(1, count("Bert, Meier"));
        assertEquals(0, count(""));
        // read back from the table
        UserNameStore.userNames = null;
        assertTrue(UserNameStore.getUserNames().contains("Bert, Meier"));
        assertEquals(1, count("Bert, Meier"));
    }

    @Test
    void cardEventsReachTheListenersInOrderAndThePanelStoresTheHolder(@TempDir Path dir) throws Exception {
        List<String> events = new ArrayList<>();
        CardStatusListener recorder = new CardStatusListener() {
            public void onCardDetected() { events.add("detected"); }
            public void onReadingStarted() { events.add("reading"); }
            public void onCardLoaded(CardInfo cardInfo) { events.add("loaded " + cardInfo.getSureName()); }
            public void onIdentificationLoaded(Identification id) { events.add("identification " + id.getSureName()); }
            public void onCalibrationRecordLoaded(CalibrationRecord record, int pos) { events.add("record " + pos); }
            public void onError(String message) { events.add("error"); }
            public void onCardRemoved() { events.add("removed"); }
        };
        UserSelectPanel panel = UserSelectPanel.getInstance();
        UserNameStore.addListener(recorder);
        Path image = dir.resolve("card.ddd");
        Files.write(image, getClass().getResourceAsStream("/card/workshop_card.ddd").readAllBytes());
        ReaderEvent event = new ReaderEvent(new CardImageTerminal(image));
        CardReader reader = new CardReader();
        try {
            assertTrue(reader.onCardInserted(event));
            assertTrue(UserNameStore.isCardReady());
            assertEquals("W000012345678 1 00", panel.getSerialNumber());
            assertEquals("ANNA, SAMPLE", panel.getSelectedUserName());
            reader.onCardRemoved(event);
        } finally {
            UserNameStore.removeListener(recorder);
        }
        assertEquals(List.of("detected", "reading", "identification SAMPLE", "record 4", "record 3", "record 2",
                "loaded SAMPLE", "removed"), events);
        UserNameStore.userNames = null;
        assertEquals(1, count("ANNA, SAMPLE"));
        assertEquals(null, UserNameStore.getCardInfo());
        // the card image went to the archive through the equipment manager
        try (var stored = Files.list(root.resolve("ARCHIVE_PATH/CardDownload"))) {
            assertEquals(1, stored.count());
        }
    }
}
