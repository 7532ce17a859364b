package inspection;

import context.AppContext;
import context.DatabaseInitListener;
import database.DbType;
import keys.KeyGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * The calibration reports made here, kept in the archive database: one row per report with the
 * calibration's stored text, under the key of the workshop card that made it, or "ANALOG" for
 * reports made without a card. The workshop module lists them in its report tab.
 */
public class ReportStore implements DatabaseInitListener {

    public static final String ANALOG = "ANALOG";

    private static final String TABLE_NAME = "TBL_CALIBRATION";
    private static final long VERSION = 1;
    private static final String INSERT_SQL = "INSERT INTO " + TABLE_NAME
            + " (CARD_KEY, VIN, CREATED, DATA) VALUES (?, ?, ?, ?)";
    private static final String SELECT_SQL = "SELECT DATA FROM " + TABLE_NAME
            + " WHERE CARD_KEY = ? ORDER BY ID DESC";

    private static ReportStore instance;

    private Connection connection = null;

    private ReportStore() {
        AppContext.getInstance().addDatabaseInitListener(this);
    }

    public static synchronized ReportStore getInstance() {
        if (instance == null) {
            instance = new ReportStore();
        }
        return instance;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public long getVersion() {
        return VERSION;
    }

    @Override
    public synchronized void onDatabaseOpened(Connection dbConnection, long version, DbType dbTypeId)
            throws SQLException {
        if (dbTypeId != DbType.DB_TYPE_ARCHIVE) {
            return;
        }
        createTable(dbConnection, TABLE_NAME, "ID INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, "
                + "CARD_KEY VARCHAR(32) NOT NULL, VIN VARCHAR(25), CREATED BIGINT, DATA LONG VARCHAR");
        connection = dbConnection;
    }

    /**
     * Creates the table in the given database unless it is there already.
     */
    static void createTable(Connection connection, String tableName, String columns) throws SQLException {
        try (PreparedStatement query = connection.prepareStatement(
                "SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = ?")) {
            query.setString(1, tableName);
            try (ResultSet resultSet = query.executeQuery()) {
                if (resultSet.next()) {
                    return;
                }
            }
        }
        try (Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE " + tableName + " (" + columns + ")");
        }
    }

    /**
     * Stores a report under "ANALOG" for analog ones, else under the key of the card number.
     * Before the archive database is open nothing is stored.
     */
    public synchronized void addReport(boolean analog, String vin, String cardNo, String values) {
        if (connection == null) {
            System.err.println("Archive database not open, calibration report not stored");
            return;
        }
        try (PreparedStatement insert = connection.prepareStatement(INSERT_SQL)) {
            insert.setString(1, analog ? ANALOG : KeyGenerator.toKey(cardNo));
            insert.setString(2, vin);
            insert.setLong(3, System.currentTimeMillis() / 1000);
            insert.setString(4, values);
            insert.execute();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored texts of the reports under a key, newest first; null while the archive database
     * is not open.
     */
    public synchronized ArrayList<String> getCalibrations(String key) {
        if (connection == null) {
            return null;
        }
        ArrayList<String> calibrations = new ArrayList<>();
        try (PreparedStatement select = connection.prepareStatement(SELECT_SQL)) {
            select.setString(1, key);
            try (ResultSet resultSet = select.executeQuery()) {
                while (resultSet.next()) {
                    calibrations.add(resultSet.getString(1));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return calibrations;
    }
}
