package massmemory;

import inspection.ArchiveTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The download and non-download certificates made here, kept in the archive database: one row
 * per certificate with its stored text, under the key of the workshop card that made it.
 */
public class DownloadCertStore extends ArchiveTable {

    private static DownloadCertStore instance;

    private final String tableName;

    /**
     * Protected so a subclass can keep another kind of certificate in its own table with these
     * columns.
     */
    protected DownloadCertStore(String tableName) {
        super(tableName, "ID INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, CARD_KEY VARCHAR(32) NOT NULL, "
                + "DATA LONG VARCHAR");
        // Kept because the statements name the table on each call.
        this.tableName = tableName;
    }

    public static synchronized DownloadCertStore getInstance() {
        if (instance == null) {
            // The shared instance always uses TBL_DOWNLOAD_CERT.
            instance = new DownloadCertStore("TBL_DOWNLOAD_CERT");
        }
        return instance;
    }

    /**
     * The stored texts of the card's certificates, newest first; null while the archive database
     * is not open or cannot be read.
     */
    public ArrayList<String> getCerts(String key) {
        return select(key);
    }

    /**
     * SQL errors reach the caller. Nothing is caught here.
     */
    public void addCert(String key, String data) throws SQLException {
        insert(key, data);
    }

    /**
     * @param key the card key, or null for the rows of every card
     */
    protected synchronized ArrayList<String> select(String key) {
        if (connection == null) {
            return null;
        }
        // A null key drops the WHERE clause and lists every card. The table name is joined into
        // the SQL, while the key is bound.
        String sql = "SELECT DATA FROM " + tableName + (key == null ? "" : " WHERE CARD_KEY = ?") + " ORDER BY ID DESC";
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            if (key != null) {
                statement.setString(1, key);
            }
            ArrayList<String> rows = new ArrayList<>();
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    rows.add(resultSet.getString(1));
                }
            }
            return rows;
        } catch (SQLException e) {
            e.printStackTrace();
            // A read error gives null, not the rows read so far.
            return null;
        }
    }

    protected synchronized void insert(String key, String data) throws SQLException {
        if (connection == null) {
            // Writing without an open database is an error the caller must handle. Reading only
            // returns null.
            throw new SQLException("The archive database is not open");
        }
        try (PreparedStatement statement = connection.prepareStatement(
                "INSERT INTO " + tableName + " (CARD_KEY, DATA) VALUES (?, ?)")) {
            statement.setString(1, key);
            statement.setString(2, data);
            statement.executeUpdate();
        }
    }
}
