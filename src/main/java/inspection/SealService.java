package inspection;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The vehicles whose tachograph this workshop sealed, kept in the archive database: VIN, the
 * registration number and the time of the last sealing.
 */
public class SealService extends ArchiveTable {

    private static final String TABLE_NAME = "TBL_SEAL";
    private static final String UPDATE_SQL = "UPDATE " + TABLE_NAME + " SET VRN = ?, SEALED = ? WHERE VIN = ?";
    private static final String INSERT_SQL = "INSERT INTO " + TABLE_NAME + " (VRN, SEALED, VIN) VALUES (?, ?, ?)";

    private static SealService instance;

    private SealService() {
        super(TABLE_NAME, "VIN VARCHAR(25) NOT NULL PRIMARY KEY, VRN VARCHAR(20), SEALED BIGINT");
    }

    public static synchronized SealService getInstance() {
        if (instance == null) {
            instance = new SealService();
        }
        return instance;
    }

    /**
     * Records that the vehicle was sealed now; a vehicle sealed before keeps one row.
     */
    public synchronized void register(String vin, String vrn) {
        if (connection == null) {
            // Nothing is recorded before the archive database is open.
            return;
        }
        try {
            // Update first. Zero rows changed means the VIN is new, so it is inserted, and the VIN
            // key never gets a second row.
            if (execute(UPDATE_SQL, vin, vrn) == 0) {
                execute(INSERT_SQL, vin, vrn);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both statements list VRN, SEALED, VIN in that order, so one binder fills either. SEALED is
     * in seconds since the epoch.
     */
    private int execute(String sql, String vin, String vrn) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, vrn);
            statement.setLong(2, System.currentTimeMillis() / 1000);
            statement.setString(3, vin);
            return statement.executeUpdate();
        }
    }
}
