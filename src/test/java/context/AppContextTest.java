package context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import config.OptionStore;
import config.PathConstants;
import config.ServiceType;
import database.DbType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AppContextTest {

    static class Recorder implements DatabaseInitListener {
        final List<DbType> opened = new ArrayList<>();

        public String getTableName() {
            return "TBL_TEST";
        }

        public long getVersion() {
            return 3;
        }

        public void onDatabaseOpened(Connection connection, long version, DbType type) {
            assertEquals(3, version);
            opened.add(type);
        }
    }

    @Test
    void startHandsEachDatabaseToEarlyAndLateListeners() throws Exception {
        AppContext context = AppContext.getInstance();
        Recorder early = new Recorder();
        context.addDatabaseInitListener(early);
        context.start();
        Recorder late = new Recorder();
        context.register(late);
        assertEquals(List.of(DbType.values()), early.opened);
        assertEquals(List.of(DbType.values()), late.opened);
    }

    @Test
    void optionStoreSavesTellsListenersAndGivesDefaultFolders() {
        OptionStore store = AppContext.getInstance().getOptionStore(ServiceType.WORKSHOPREPORT);
        List<Object> events = new ArrayList<>();
        store.addListener(event -> events.add(event.getSource()));
        store.setString("workshop.lastcardid", "W123");
        store.save();
        assertEquals(List.of(store), events);
        assertEquals("W123", new OptionStore(ServiceType.WORKSHOPREPORT,
                AppContext.getInstance().getOptionStore(ServiceType.RUNTIME).getPath(PathConstants.ARCHIVE_PATH)
                        .resolveSibling("workshopreport.properties")).get("workshop.lastcardid"));
        Path archive = AppContext.getInstance().getOptionStore(ServiceType.RUNTIME).getPath(PathConstants.ARCHIVE_PATH);
        assertTrue(Files.isDirectory(archive));
        assertEquals(null, store.getPath(PathConstants.LICENSE_KEY));
        assertFalse(AppContext.getInstance().getLicenseManager().hasLicense(21, 2));
    }
}
