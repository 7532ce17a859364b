/*
 * Keeps the imported workshops in the download database. The singleton registers itself for
 * database openings when it is first obtained. When the download database opens, onDatabaseOpened
 * keeps its connection and creates the table if it is missing. write and find use that connection
 * and throw SQLException until it has been set; all these methods synchronize on the one instance.
 */
package app.inspection;

import context.AppContext;
import context.DatabaseInitListener;
import database.DbType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import workshop.IdType;

/**
 * The workshops of the last KIPAS imports in the download database: one row per workshop id
 * number, one column per IdType. The table is created when the download database is opened.
 */
public class KipasTable implements DatabaseInitListener {

    private static final String TABLE_NAME = "TBL_KIPAS_WORKSHOP";
    private static final long VERSION = 0;

    private static KipasTable instance;

    private Connection connection = null;

    private KipasTable() {
        // The connection is set only when onDatabaseOpened later runs for the download database.
        AppContext.getInstance().addDatabaseInitListener(this);
    }

    public static synchronized KipasTable getInstance() {
        if (instance == null) {
            instance = new KipasTable();
        }
        return instance;
    }

    @Override
    public synchronized void onDatabaseOpened(Connection dbConnection, long version, DbType dbTypeId)
            throws SQLException {
        // Other database types are ignored, so the kept connection is always the download
        // database's.
        if (dbTypeId != DbType.DB_TYPE_DOWNLOAD) {
            return;
        }
        connection = dbConnection;
        try (PreparedStatement select = connection.prepareStatement(
                "SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = ?");
                Statement statement = connection.createStatement()) {
            select.setString(1, TABLE_NAME);
            // The table is created only when the catalog has no row of that name, so an existing
            // table and its rows are kept. The name is uppercase, the form in which unquoted names
            // are stored.
            if (!select.executeQuery().next()) {
                StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE_NAME + " (");
                // One column per IdType, in ordinal order. The id number is NOT NULL with 64
                // characters; the others are nullable with 256. write inserts by position and
                // relies on this order.
                for (IdType type : IdType.values()) {
                    sql.append(type.name()).append(type == IdType.WORKSHOP_ID_NUMBER ? " VARCHAR(64) NOT NULL, "
                            : " VARCHAR(256), ");
                }
                // The PRIMARY KEY clause follows the last column's trailing ", " and closes the
                // list.
                statement.execute(sql.append("PRIMARY KEY (WORKSHOP_ID_NUMBER))").toString());
            }
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public long getVersion() {
        return VERSION;
    }

    /**
     * Stores the rows (columns in the order of IdType); a row replaces the one of the same id
     * number.
     */
    public synchronized void write(List<String[]> rows) throws SQLException {
        StringBuilder insert = new StringBuilder("INSERT INTO " + TABLE_NAME + " VALUES (?");
        // One "?" per IdType: with 10 values, the first is written above and 9 more are added
        // here.
        for (int i = 1; i < IdType.values().length; i++) {
            insert.append(", ?");
        }
        // open() fails before any statement is prepared; once it succeeds, the connection field is
        // known to be set for the second statement.
        try (PreparedStatement delete = open().prepareStatement(
                "DELETE FROM " + TABLE_NAME + " WHERE WORKSHOP_ID_NUMBER = ?");
                PreparedStatement add = connection.prepareStatement(insert.append(")").toString())) {
            for (String[] row : rows) {
                // Deleting and then inserting replaces a stored row with the same trimmed id. When
                // a list holds one id twice, the later row wins. Each row needs at least one
                // non-null entry per IdType.
                delete.setString(1, row[0].trim());
                delete.executeUpdate();
                for (IdType type : IdType.values()) {
                    // JDBC parameters start at 1, hence ordinal + 1. Every value is trimmed, so
                    // empty fields are stored as empty strings.
                    add.setString(type.ordinal() + 1, row[type.ordinal()].trim());
                }
                add.executeUpdate();
            }
        }
    }

    /**
     * The row of a workshop id number, or null when no import brought it.
     */
    public synchronized String[] find(String workshopId) throws SQLException {
        try (PreparedStatement select = open().prepareStatement(
                "SELECT * FROM " + TABLE_NAME + " WHERE WORKSHOP_ID_NUMBER = ?")) {
            // The id is not trimmed here, so it must match the trimmed stored key exactly.
            select.setString(1, workshopId);
            try (ResultSet resultSet = select.executeQuery()) {
                if (!resultSet.next()) {
                    return null;
                }
                String[] row = new String[IdType.values().length];
                for (IdType type : IdType.values()) {
                    row[type.ordinal()] = resultSet.getString(type.name());
                }
                return row;
            }
        }
    }

    private Connection open() throws SQLException {
        // This happens until onDatabaseOpened has run for the download database.
        if (connection == null) {
            throw new SQLException("The download database is not open");
        }
        return connection;
    }
}
