package context;

import config.OptionStore;
import config.ProxyConfiguration;
import config.ServiceType;
import database.DbType;
import database.StorageRegistry;
import license.LicenseManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The program's shared services: the option store of each service type, one embedded Derby
 * database per DbType and the licence manager. Everything lives below the program's home, the
 * folder named by the system property workshopreport.home (by default .workshopreport in the
 * user's home).
 */
public class AppContext implements StorageRegistry {

    /**
     * Created on the first getInstance call, then shared.
     */
    private static AppContext instance;

    private final Path home;
    private final Map<ServiceType, OptionStore> stores = new EnumMap<>(ServiceType.class);
    private final Map<DbType, Connection> connections = new EnumMap<>(DbType.class);
    private final List<DatabaseInitListener> databaseInitListeners = new CopyOnWriteArrayList<>();
    private final LicenseManager licenseManager = new LicenseManager();

    private AppContext(Path home) {
        this.home = home;
        try {
            Files.createDirectories(home);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Set before any Derby connection is opened, so Derby writes its log into the program's
        // home.
        System.setProperty("derby.stream.error.file", home.resolve("derby.log").toString());
    }

    public static synchronized AppContext getInstance() {
        if (instance == null) {
            // The home property must be set before the first call, or it has no effect.
            instance = new AppContext(Paths.get(System.getProperty("workshopreport.home",
                    Paths.get(System.getProperty("user.home"), ".workshopreport").toString())));
        }
        return instance;
    }

    public synchronized OptionStore getOptionStore(ServiceType type) {
        OptionStore store = stores.get(type);
        if (store == null) {
            Path file = home.resolve(type.name().toLowerCase(Locale.ROOT) + ".properties");
            // PROXY is the only store built as a ProxyConfiguration; callers cast it.
            store = type == ServiceType.PROXY ? new ProxyConfiguration(file) : new OptionStore(type, file);
            stores.put(type, store);
        }
        return store;
    }

    public LicenseManager getLicenseManager() {
        return licenseManager;
    }

    /**
     * Adds a table owner; one that comes after the databases are open is handed them at once.
     */
    public synchronized void addDatabaseInitListener(DatabaseInitListener listener) {
        databaseInitListeners.add(listener);
        // Only databases that are already open are handed over here; a listener added before start
        // gets them from start.
        for (Map.Entry<DbType, Connection> entry : connections.entrySet()) {
            initTable(listener, entry.getValue(), entry.getKey());
        }
    }

    @Override
    public void register(DatabaseInitListener listener) {
        addDatabaseInitListener(listener);
    }

    /**
     * Opens the databases, hands them to the table owners, then tells the listeners of the
     * option stores where the folders are.
     */
    public void start() throws SQLException {
        // Opening under the lock means a listener added meanwhile is handed each database exactly
        // once, either here or in addDatabaseInitListener.
        synchronized (this) {
            for (DbType type : DbType.values()) {
                Path folder = home.resolve("db").resolve(type.name().toLowerCase(Locale.ROOT));
                // create=true creates the database folder on the first run. An SQLException here
                // ends start, and the later databases stay closed.
                Connection connection = DriverManager.getConnection("jdbc:derby:" + folder + ";create=true");
                connections.put(type, connection);
                for (DatabaseInitListener listener : databaseInitListeners) {
                    initTable(listener, connection, type);
                }
            }
        }
        // Sent only after all databases are open.
        for (ServiceType type : ServiceType.values()) {
            getOptionStore(type).notifyListeners();
        }
    }

    private void initTable(DatabaseInitListener listener, Connection connection, DbType type) {
        try {
            // The listener gets its own version back. A failing table is printed, and the other
            // owners go on.
            listener.onDatabaseOpened(connection, listener.getVersion(), type);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the databases; the program ends after this.
     */
    public synchronized void shutdown() {
        // The connections are dropped, not closed one by one; the Derby system shutdown below ends
        // them all.
        connections.clear();
        try {
            DriverManager.getConnection("jdbc:derby:;shutdown=true");
        } catch (SQLException e) {
            // Derby reports a clean shutdown as an exception
        }
    }
}
