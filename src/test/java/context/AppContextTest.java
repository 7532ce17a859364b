/*
 * Starts the application through WorkshopReport.main and checks its main frame, one database
 * directory per DbType, and that a listener registered after start is still called once per
 * database. A second test saves a setting, drops the AppContext singleton by reflection, and
 * checks that a fresh context reads the setting back and has its archive directory.
 */
package context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import config.OptionStore;
import config.PathConstants;
import config.ServiceType;
import database.DbType;
import de.vdo.workshopreport.WorkshopReport;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class AppContextTest {

    @Test
    void startShowsTheMainFrameOverThreeDatabasesAndHandsThemToLateListeners() throws Exception {
        WorkshopReport.main(new String[0]);
        assertTrue(WorkshopReport.getMainFrame().isShowing());
        // Database directories are the lower-cased DbType names under the db folder of the
        // workshopreport.home system property.
        Path db = Paths.get(System.getProperty("workshopreport.home"), "db");
        for (DbType type : DbType.values()) {
            assertTrue(Files.isDirectory(db.resolve(type.name().toLowerCase(Locale.ROOT))));
        }

        List<DbType> opened = new ArrayList<>();
        // Although the databases are already open, onDatabaseOpened runs within register, once per
        // type in DbType order, with the version the listener reports.
        AppContext.getInstance().register(new DatabaseInitListener() {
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
        });
        assertEquals(List.of(DbType.values()), opened);
    }

    @Test
    void savedSettingIsReadBackAfterARestart() throws Exception {
        OptionStore store = AppContext.getInstance().getOptionStore(ServiceType.WORKSHOPREPORT);
        List<Object> events = new ArrayList<>();
        store.addListener(event -> events.add(event.getSource()));
        store.setString("workshop.lastcardid", "W123");
        store.save();
        // save notifies the listener exactly once, with the store as the event source.
        assertEquals(List.of(store), events);

        Field instance = AppContext.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes getInstance build a new context, which acts as a
        // restart that reloads the saved settings.
        instance.set(null, null);
        AppContext restarted = AppContext.getInstance();
        assertEquals("W123", restarted.getOptionStore(ServiceType.WORKSHOPREPORT).get("workshop.lastcardid"));
        assertTrue(Files.isDirectory(restarted.getOptionStore(ServiceType.RUNTIME).getPath(PathConstants.ARCHIVE_PATH)));
    }
}
