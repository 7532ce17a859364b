package inspection;

import keys.KeyGenerator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The calibration reports made here, kept in the archive database: one row per report with the
 * calibration's stored text, under the key of the workshop card that made it, or "ANALOG" for
 * reports made without a card. The workshop module lists them in its report tab.
 */
public class ReportStore extends ArchiveTable {

    /**
     * Card key for reports made without a card. getCalibrations("ANALOG") lists them.
     */
    public static final String ANALOG = "ANALOG";

    private static final String TABLE_NAME = "TBL_CALIBRATION";
    private static final String INSERT_SQL = "INSERT INTO " + TABLE_NAME
            + " (CARD_KEY, VIN, CREATED, DATA) VALUES (?, ?, ?, ?)";
    /**
     * IDs grow with each insert, so descending ID puts the newest report first.
     */
    private static final String SELECT_SQL = "SELECT DATA FROM " + TABLE_NAME
            + " WHERE CARD_KEY = ? ORDER BY ID DESC";

    private static ReportStore instance;

    private ReportStore() {
        super(TABLE_NAME, "ID INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, "
                + "CARD_KEY VARCHAR(32) NOT NULL, VIN VARCHAR(25), CREATED BIGINT, DATA LONG VARCHAR");
    }

    /**
     * The store is made on first use. The method is synchronized so concurrent first calls share
     * one instance.
     */
    public static synchronized ReportStore getInstance() {
        if (instance == null) {
            instance = new ReportStore();
        }
        return instance;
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
            // A null card number gives the key "", which still satisfies NOT NULL.
            insert.setString(1, analog ? ANALOG : KeyGenerator.toKey(cardNo));
            insert.setString(2, vin);
            // Seconds since the epoch, not milliseconds.
            insert.setLong(3, System.currentTimeMillis() / 1000);
            insert.setString(4, values);
            insert.execute();
        } catch (SQLException e) {
            // A failed insert is only printed and the caller is not told.
            e.printStackTrace();
        }
    }

    /**
     * The stored texts of the reports under a key, newest first; null while the archive database
     * is not open.
     */
    public synchronized ArrayList<String> getCalibrations(String key) {
        if (connection == null) {
            // Null rather than an empty list, so a closed database can be told apart from a card
            // without reports.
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
            // On a read error the rows read so far are returned.
            e.printStackTrace();
        }
        return calibrations;
    }
}
